/*
 * Entry activity that shows the activity_main layout when created; its restart hook just calls the
 * superclass and adds nothing.
 */
package com.lanveria.monitorcenter_v2;

import android.app.Activity;
import android.os.Bundle;

public class MyActivity extends Activity {
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

}

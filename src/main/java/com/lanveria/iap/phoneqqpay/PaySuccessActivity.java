package com.lanveria.iap.phoneqqpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PaySuccessActivity extends Activity {

    private static final String TAG = PaySuccessActivity.class.getSimpleName();    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if(intent != null){
            String data = intent.getDataString();
            try {
            	handlePayResult(data);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
        }
    }
    
    private void handlePayResult(String payResult) throws UnsupportedEncodingException  
    {  
        //初始化回调的json字符串  
        String data = "";  

        Log.d(TAG, "qqpay result = " + payResult);
          
        String mytext = URLDecoder.decode(payResult,"utf-8");  
          
        int my_begin_index = mytext.indexOf("{");  
          
        if (my_begin_index < 1) {  
            return;  
        }  
          
        String sub_str = mytext.substring(my_begin_index, mytext.length());  
		Log.d(TAG, "qqpay result = " + sub_str);
          
        try {  
            data = new JSONObject(sub_str).getString("data");  
          
            JSONObject jsonResult2 = new JSONObject(data);  
              
            //获取需要的内容  
            int resultCode = jsonResult2.getInt("resultCode");  
              
            String msg = jsonResult2.getString("retmsg");  
			Log.d(TAG, "qqpay result = " + resultCode + " " +msg);
            PhoneQQPay.instance().prosPayResult(resultCode, msg);
			Log.d(TAG, "qqpay result = " + resultCode + " " + msg);
        } catch (JSONException e) {  
            e.printStackTrace();  
        }  
        finish();
    }
}

/*
 * STAND-IN for the TV pay SDK's Application base class. The SDK is outside code that can't be had;
 * this plain Application lets the app's own OnlineApplication extend it as written.
 */
package com.youjoy.tvpay;

import android.app.Application;

public class OnlineApplication extends Application {
}

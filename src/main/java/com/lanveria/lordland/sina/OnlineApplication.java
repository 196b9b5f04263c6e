/*
 * Application subclass whose startup only runs the inherited base class onCreate.
 */
package com.lanveria.lordland.sina;

/**
 * 应用的自定义Application对象
 * 
 */
public class OnlineApplication extends com.youjoy.tvpay.OnlineApplication {
	@Override
	public void onCreate() {
		super.onCreate();
	}
}

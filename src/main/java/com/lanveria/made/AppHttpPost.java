package com.lanveria.made;

import com.lanveria.entity.core.HandMachine;
import com.lanveria.entity.images.UploadImage;

/**
 * Lua's HttpPost: the request is read from the "HttpPost" table ("url", and "data", the form body
 * as Lua built it) and posted off the Lua thread. The answer's body reaches Lua through
 * luaCallEvent("HttpPost"), a failure through luaCallEventFail("HttpPost").
 */
public class AppHttpPost {
	public static final String kHttpPost = "HttpPost";

	public void Execute() {
		final String url = AppActivity.dict_get_string(kHttpPost, "url");
		final String data = AppActivity.dict_get_string(kHttpPost, "data");
		new Thread(new Runnable() {
			public void run() {
				String result = UploadImage.post(url, "application/x-www-form-urlencoded", (data != null ? data : "").getBytes());
				if (result != null) {
					HandMachine.getHandMachine().luaCallEvent(kHttpPost, result);
				} else {
					HandMachine.getHandMachine().luaCallEventFail(kHttpPost, null);
				}
			}
		}).start();
	}
}

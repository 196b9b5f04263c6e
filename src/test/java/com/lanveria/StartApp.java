package com.lanveria;

import com.lanveria.made.LuaEvent;

import java.util.TreeMap;

import org.junit.Test;
import org.luahost.LuaHostActivity;

/**
 * The start command (README): AppGame launched on Robolectric's phone, then the engine stand-in
 * calls LuaEvent.InitAppInfo on the Lua thread as the Lua side does. Not part of the test run.
 */
public class StartApp extends AppTestBase {
	@Test
	public void start() {
		lua(LuaEvent::InitAppInfo);
		System.out.println("app_info: " + new TreeMap<String, Object>(LuaHostActivity.dict_get_table("app_info")));
		System.out.println("call_lua: " + LuaHostActivity.getLuaCalls());
	}
}

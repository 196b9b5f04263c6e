/*
 * STAND-IN for the Lua game engine's host activity (its C++ dictionary, Lua VM, GL view and audio).
 * The engine is a host program and is not rebuilt here: this plain stand-in keeps the dictionary in
 * memory, records every call into Lua in order, runs one "Lua" thread (its posts go to the UI thread),
 * and offers a plain view for the GL surface. It lets the project's own code run; it draws, plays and interprets nothing.
 */
package org.luahost;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LuaHostActivity extends Activity {
	private static final Map<String, Map<String, Object>> sDict = new HashMap<String, Map<String, Object>>();
	private static final List<String> sLuaCalls = new ArrayList<String>();
	private static Handler sLuaThread;
	private static float sMusicVolume = 1.0f;
	private static float sEffectsVolume = 1.0f;

	/** Stands for the engine's GL surface. */
	public LuaGLView mGLView;

	public static class LuaGLView extends View {
		private boolean mCanTouch = true;

		public LuaGLView(Context context) {
			super(context);
			setFocusable(true);
			setFocusableInTouchMode(true);
		}

		public void setCanTouch(boolean canTouch) {
			mCanTouch = canTouch;
		}

		public boolean getCanTouch() {
			return mCanTouch;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			return mCanTouch;
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			return ((Activity) getContext()).onKeyDown(keyCode, event);
		}
	}

	private static Object get(String table, String key) {
		synchronized (sDict) {
			Map<String, Object> t = sDict.get(table);
			return t == null ? null : t.get(key);
		}
	}

	private static void set(String table, String key, Object value) {
		synchronized (sDict) {
			Map<String, Object> t = sDict.get(table);
			if (t == null) {
				t = new HashMap<String, Object>();
				sDict.put(table, t);
			}
			t.put(key, value);
		}
	}

	public static String dict_get_string(String table, String key) {
		Object v = get(table, key);
		return v == null ? null : String.valueOf(v);
	}

	public static int dict_get_int(String table, String key, int def) {
		Object v = get(table, key);
		if (v instanceof Number) {
			return ((Number) v).intValue();
		}
		try {
			return v == null ? def : Integer.parseInt(v.toString().trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static double dict_get_double(String table, String key, double def) {
		Object v = get(table, key);
		if (v instanceof Number) {
			return ((Number) v).doubleValue();
		}
		try {
			return v == null ? def : Double.parseDouble(v.toString().trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static void dict_set_string(String table, String key, String value) {
		set(table, key, value);
	}

	public static void dict_set_int(String table, String key, int value) {
		set(table, key, value);
	}

	public static void dict_set_double(String table, String key, double value) {
		set(table, key, value);
	}

	/** The whole table as the engine holds it, or null. */
	public static Map<String, Object> dict_get_table(String table) {
		synchronized (sDict) {
			Map<String, Object> t = sDict.get(table);
			return t == null ? null : new HashMap<String, Object>(t);
		}
	}

	public static void dict_clear() {
		synchronized (sDict) {
			sDict.clear();
		}
	}

	public static void call_lua(String function) {
		synchronized (sLuaCalls) {
			sLuaCalls.add(function);
		}
	}

	public static void cCall(String name) {
		synchronized (sLuaCalls) {
			sLuaCalls.add("cCall:" + name);
		}
	}

	/** The calls into Lua so far, in order. */
	public static List<String> getLuaCalls() {
		synchronized (sLuaCalls) {
			return new ArrayList<String>(sLuaCalls);
		}
	}

	public static void clearLuaCalls() {
		synchronized (sLuaCalls) {
			sLuaCalls.clear();
		}
	}

	public void runOnLuaThread(Runnable r) {
		runOnLua(r);
	}

	/** Posts from the engine to the UI thread, where views may be touched. */
	public void runOnLuaThreadPost(Runnable r) {
		runOnUiThread(r);
	}

	/** The engine's side: runs a call of the Lua script on the Lua thread. */
	public static synchronized void runOnLua(Runnable r) {
		if (sLuaThread == null || !sLuaThread.getLooper().getThread().isAlive()) {
			HandlerThread thread = new HandlerThread("Lua");
			thread.setDaemon(true);
			thread.start();
			sLuaThread = new Handler(thread.getLooper());
		}
		sLuaThread.post(r);
	}

	public static void setBackgroundMusicVolume(float volume) {
		sMusicVolume = volume;
	}

	public static void setEffectsVolume(float volume) {
		sEffectsVolume = volume;
	}

	public static float getBackgroundMusicVolume() {
		return sMusicVolume;
	}

	public static float getEffectsVolume() {
		return sEffectsVolume;
	}
}

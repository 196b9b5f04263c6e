package com.lanveria;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lanveria.entity.core.HandMachine;
import com.lanveria.entity.core.KeyDispose;
import com.lanveria.made.AppActivity;
import com.lanveria.made.AppGame;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.luahost.LuaHostActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as Android would (a phone's battery state first) and plays the Lua engine's part:
 * Lua calls run on the Lua thread, answers are read from the dictionary and the call_lua record.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected ActivityController<AppGame> controller;
	protected AppGame activity;

	@Before
	public void startApp() throws Exception {
		// HandMachine is a process-wide singleton: a fresh process starts with no listeners, and the
		// first activity registers them.
		Field f = HandMachine.class.getDeclaredField("handMachine");
		f.setAccessible(true);
		f.set(null, null);
		f = AppActivity.class.getDeclaredField("mListening");
		f.setAccessible(true);
		f.set(null, false);
		KeyDispose.mInstance = null;
		LuaHostActivity.dict_clear();
		LuaHostActivity.clearLuaCalls();
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra("level", 80);
		battery.putExtra("scale", 100);
		RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
		controller = Robolectric.buildActivity(AppGame.class).setup();
		activity = controller.get();
		idle();
	}

	/** Runs r on the Lua thread, as the engine calls a LuaEvent method, and waits for it to end. */
	protected void lua(final Runnable r) {
		final AtomicBoolean done = new AtomicBoolean();
		final AtomicReference<Throwable> error = new AtomicReference<Throwable>();
		LuaHostActivity.runOnLua(new Runnable() {
			public void run() {
				try {
					r.run();
				} catch (Throwable t) {
					error.set(t);
				}
				done.set(true);
			}
		});
		waitFor(done::get);
		if (error.get() != null) {
			throw new AssertionError(error.get());
		}
		idle();
	}

	/** Lua sets table.key to value, then calls the LuaEvent method. */
	protected void call(final String table, final String key, final String value, final Runnable event) {
		lua(() -> {
			LuaHostActivity.dict_set_string(table, key, value);
			event.run();
		});
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, 10 s at most. */
	protected void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until Lua's function has been called. */
	protected void waitCall(final String function) {
		waitFor(() -> LuaHostActivity.getLuaCalls().contains(function));
	}

	protected static String dict(String table, String key) {
		return LuaHostActivity.dict_get_string(table, key);
	}
}

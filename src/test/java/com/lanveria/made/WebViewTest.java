/*
 * Tests the web views that Lua creates, moves, scrolls and closes, and the back button it adds,
 * through LuaEvent calls keyed by integer handles in Utility.instance.mViews. newWebView creates a
 * view from a 100,50 400x300 rect and loads a page, and handle() writes a view's handle into the
 * table the next call reads. Each view sits in a holder whose padding pins the scaled rect on
 * screen. Answers back to Lua are awaited with waitCall or waitFor. Link routing, page scrolling
 * and the layout of the windowed and full-screen views in a landscape 800x480 screen are each
 * checked in their own test.
 */
package com.lanveria.made;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanveria.AppTestBase;

import java.lang.reflect.Field;
import java.time.Duration;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.luahost.LuaHostActivity;
import org.robolectric.annotation.Config;

public class WebViewTest extends AppTestBase {

	/**
	 * Writes a rect in design units into a Lua table; the assertions below scale it by
	 * Utility.mViewScale.
	 */
	private static void rect(String table, int x, int y, int width, int height) {
		LuaHostActivity.dict_set_int(table, "x", x);
		LuaHostActivity.dict_set_int(table, "y", y);
		LuaHostActivity.dict_set_int(table, "width", width);
		LuaHostActivity.dict_set_int(table, "height", height);
	}

	/**
	 * Creates a view with the given call and points it at a page; the page's finish callback
	 * arrives later, so callers that need it wait for it.
	 */
	private WebView newWebView(Runnable call) {
		rect("NewWebView", 100, 50, 400, 300);
		lua(call);
		int handle = LuaHostActivity.dict_get_int("NewWebView", "handle", 0);
		WebView view = (WebView) Utility.instance.mViews.get(handle);
		// Pages at this address load and finish.
		shadowOf(view).performSuccessfulPageLoadClientCallbacks();
		LuaHostActivity.dict_set_int("SetWebViewUrl", "handle", handle);
		LuaHostActivity.dict_set_string("SetWebViewUrl", "url", "http://127.0.0.1/page");
		// Clearing here means a later wait for the finish-load answer can only match this load.
		LuaHostActivity.clearLuaCalls();
		lua(LuaEvent::SetWebViewUrl);
		return view;
	}

	private void handle(String table, WebView view) {
		// Matches by identity and writes the matching key; if the view is no longer registered,
		// the table keeps its old handle.
		for (java.util.Map.Entry<Integer, View> e : Utility.instance.mViews.entrySet()) {
			if (e.getValue() == view) {
				LuaHostActivity.dict_set_int(table, "handle", e.getKey());
			}
		}
	}

	@Test
	public void webViewShownLoadedAndClosed() {
		WebView view = newWebView(LuaEvent::NewWebView);
		// A new view stays invisible until ShowView.
		assertEquals(View.INVISIBLE, view.getVisibility());
		assertEquals("http://127.0.0.1/page", shadowOf(view).getLastLoadedUrl());
		handle("ShowView", view);
		lua(LuaEvent::ShowView);
		assertEquals(View.VISIBLE, view.getVisibility());
		waitCall("NativeEvent.onWebViewDidFinishLoad");
		assertEquals(1, LuaHostActivity.dict_get_int("WebViewDidFinishLoad", "result", 0));
		// The rect is pinned by padding on all sides, also after a move and resize.
		View inner = (View) view.getParent();
		// Right padding is the screen width minus the scaled x, the left margin and the scaled
		// width: with a scale of 1 and no margin on an 800 px screen, 800 - 100 - 400 = 300.
		int right = Utility.mScreenWidth - (int) (100 * Utility.mViewScale) - Utility.mViewLeft - (int) (400 * Utility.mViewScale);
		assertEquals(right, inner.getPaddingRight());
		WebView other = newWebView(LuaEvent::NewWebView);
		handle("changeWebViewPosAndSize", view);
		rect("changeWebViewPosAndSize", 0, 0, 200, 100);
		lua(LuaEvent::changeWebViewPosAndSize);
		// The second view's holder keeps its padding, so moving one view leaves the others where
		// they are.
		assertEquals(right, ((View) other.getParent()).getPaddingRight());
		assertEquals(Utility.mViewLeft, inner.getPaddingLeft());
		// After the move to 0,0 200x100, the left padding is only the margin, and the right and
		// bottom paddings are what the scaled 200x100 box leaves of the screen.
		assertEquals(Utility.mScreenWidth - Utility.mViewLeft - (int) (200 * Utility.mViewScale), inner.getPaddingRight());
		assertEquals(Utility.mScreenHeight - Utility.mViewTop - (int) (100 * Utility.mViewScale), inner.getPaddingBottom());
		handle("GoBackWebView", view);
		// Allowing a back step lets GoBackWebView go back, and the result is 1 with one recorded
		// goBack.
		shadowOf(view).setCanGoBack(true);
		LuaHostActivity.clearLuaCalls();
		lua(LuaEvent::GoBackWebView);
		waitCall("NativeEvent.onWebViewGoBack");
		assertEquals(1, LuaHostActivity.dict_get_int("GoBackWebView", "result", 0));
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		handle("webviewPayResponseCallback", view);
		LuaHostActivity.dict_set_string("webviewPayResponseCallback", "result", "1");
		LuaHostActivity.dict_set_string("webviewPayResponseCallback", "orderid", "o\"1");
		LuaHostActivity.dict_set_string("webviewPayResponseCallback", "msg", "ok");
		lua(LuaEvent::webviewPayResponseCallback);
		// Each value is passed as a quoted JavaScript string argument, and the quote inside the
		// order id arrives escaped as \".
		assertEquals("javascript:payResponseCallback(\"1\", \"o\\\"1\", \"ok\")", shadowOf(view).getLastLoadedUrl());
		handle("HideView", view);
		lua(LuaEvent::HideView);
		assertEquals(View.GONE, view.getVisibility());
		handle("DelView", view);
		lua(LuaEvent::DelView);
		assertFalse(Utility.instance.mViews.containsValue(view));
		// A handle DelView removed moves no view and raises nothing.
		LuaHostActivity.dict_set_int("changeWebViewPosAndSize", "handle", LuaHostActivity.dict_get_int("DelView", "handle", 0));
		rect("changeWebViewPosAndSize", 50, 50, 100, 100);
		lua(LuaEvent::changeWebViewPosAndSize);
		assertEquals(right, ((View) other.getParent()).getPaddingRight());
		assertEquals(Utility.mViewLeft, inner.getPaddingLeft());
		WebView full = newWebView(LuaEvent::NewFullScreenWebView);
		assertEquals("http://127.0.0.1/page", shadowOf(full).getLastLoadedUrl());
	}

	@Test
	public void backButtonClickReachesLua() {
		rect("newBackButton", 10, 10, 60, 60);
		lua(LuaEvent::newBackButton);
		// The button is requested twice; after hideBackButton no Button is left in the window at
		// all.
		lua(LuaEvent::newBackButton);
		ViewFinder finder = new ViewFinder();
		finder.find(activity.getWindow().getDecorView());
		LuaHostActivity.clearLuaCalls();
		finder.button.performClick();
		waitCall("NativeEvent.onBackButtonClick");
		lua(LuaEvent::hideBackButton);
		ViewFinder after = new ViewFinder();
		after.find(activity.getWindow().getDecorView());
		assertNull(after.button);
	}

	/** Where the new web view's page goes on the screen (its holder's padded box), as "x,y widthxheight". */
	private String page(Runnable call) {
		lua(call);
		// A frame passes: the screen is laid out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View in = (View) Utility.instance.mViews.get(LuaHostActivity.dict_get_int("NewWebView", "handle", 0)).getParent();
		int[] at = new int[2];
		in.getLocationOnScreen(at);
		// The page box is the holder's screen position plus its left and top padding, and its size
		// less the padding on each side.
		return (at[0] + in.getPaddingLeft()) + "," + (at[1] + in.getPaddingTop()) + " " + (in.getWidth() - in.getPaddingLeft() - in.getPaddingRight())
				+ "x" + (in.getHeight() - in.getPaddingTop() - in.getPaddingBottom());
	}

	@Test
	@Config(qualifiers = "w800dp-h480dp-land-mdpi")
	public void canvasWebViewFillsLandscapeScreen() {
		rect("NewWebView", 0, 0, 1280, 720);
		// Worked example: 1280x720 scales by 800/1280 = 0.625 to 800x450, centred in 480 px of
		// height, so it sits (480 - 450) / 2 = 15 px down.
		assertEquals("0,15 800x450", page(LuaEvent::NewWebView));
	}

	@Test
	@Config(qualifiers = "w800dp-h480dp-land-mdpi")
	public void fullScreenWebViewTakesItsRect() {
		rect("NewWebView", 200, 100, 640, 360);
		// With the same 0.625 scale and 15 px offset, the rect becomes x 125, y 62.5 + 15 = 77
		// after truncation, and 400x225.
		assertEquals("125,77 400x225", page(LuaEvent::NewFullScreenWebView));
	}

	private static class ViewFinder {
		android.widget.Button button;

		/**
		 * Walks the tree depth first; if several Buttons exist, the last one visited is kept.
		 */
		void find(View v) {
			if (v instanceof android.widget.Button) {
				button = (android.widget.Button) v;
			} else if (v instanceof android.view.ViewGroup) {
				for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
					find(((android.view.ViewGroup) v).getChildAt(i));
				}
			}
		}
	}

	@Test
	public void linksGoToLuaByScheme() {
		WebView view = newWebView(LuaEvent::NewWebView);
		WebViewClient client = shadowOf(view).getWebViewClient();
		LuaHostActivity.clearLuaCalls();
		// A link in the app's own scheme is not taken over (false) and sends Lua only the part
		// after the host, here shop?id=3.
		assertFalse(client.shouldOverrideUrlLoading(view, "lanveria://ddz/shop?id=3"));
		waitCall("NativeEvent.onWebViewShouldStartLoad");
		assertEquals("shop?id=3", LuaHostActivity.dict_get_string("WebViewShouldStartLoad", "request"));
		assertTrue(client.shouldOverrideUrlLoading(view, "http://127.0.0.1/jump?to=hall"));
		waitCall("NativeEvent.shouldOverrideUrlLoading");
		assertEquals("http://127.0.0.1/jump?to=hall", LuaHostActivity.dict_get_string("shouldOverrideUrlLoading", "request"));
		// The jump link was handed to Lua and not loaded, so the last loaded page is still the
		// first one.
		assertEquals("http://127.0.0.1/page", shadowOf(view).getLastLoadedUrl());
		assertTrue(client.shouldOverrideUrlLoading(view, "http://127.0.0.1/other"));
		// Unlike the jump link, this link is loaded into the view.
		assertEquals("http://127.0.0.1/other", shadowOf(view).getLastLoadedUrl());
		// The Lua answer for the loaded link arrives later, so the test polls for it instead of
		// waiting for a named call.
		waitFor(() -> "http://127.0.0.1/other".equals(LuaHostActivity.dict_get_string("shouldOverrideUrlLoading", "request")));
		// An alipays:// link with no app to take it starts nothing and is not loaded.
		assertTrue(client.shouldOverrideUrlLoading(view, "alipays://platformapi/startApp"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("http://127.0.0.1/other", shadowOf(view).getLastLoadedUrl());
	}

	/** The page in the view is contentHeight px tall (the web engine's answer). */
	private static void pageHeight(WebView view, final int contentHeight) throws Exception {
		// Replaces WebView's private mProvider with a proxy that answers getContentHeight and
		// getScale itself and forwards every other method to the original engine.
		Field f = WebView.class.getDeclaredField("mProvider");
		f.setAccessible(true);
		final Object engine = f.get(view);
		Class<?> type = f.getType();
		f.set(view, Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, args) -> {
			if (m.getName().equals("getContentHeight")) {
				return contentHeight;
			}
			if (m.getName().equals("getScale")) {
				return 1f;
			}
			return m.invoke(engine, args);
		}));
	}

	@Test
	public void moveUpAndDownScrollByPage() throws Exception {
		WebView view = newWebView(LuaEvent::NewWebView);
		// The web engine gives the view a 400x300 frame and a page 1000 px tall.
		view.new PrivateAccess().super_setFrame(0, 0, 400, 300);
		pageHeight(view, 1000);
		// The handle goes into the HideView table, where the scroll calls below are expected to
		// find the view.
		handle("HideView", view);
		// Each step is 270 px, which is 90% of the 300 px frame; the fourth move down stays at
		// 810, and moving up returns to 0 and stays there.
		int[] down = { 270, 540, 810, 810 };
		for (int y : down) {
			lua(LuaEvent::moveDownView);
			assertEquals(y, view.getScrollY());
		}
		int[] up = { 540, 270, 0, 0 };
		for (int y : up) {
			lua(LuaEvent::moveUpView);
			assertEquals(y, view.getScrollY());
		}
	}
}

/*
 * Robolectric tests of the two overlay services, the floating icon and the floating web window.
 * Each test starts a service with the game URL and drives its views by touch. It then checks the
 * window-manager views, the LayoutParams, the started and stopped services, and what the page's
 * bridge and WebViewClient do.
 */
package com.ralrivia.web.floating.service;

import static com.test.yuanshen.MainActivityTest.assertOpened;
import static com.test.yuanshen.MainActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebViewClient;

import app.floating.bridge.JsBridge;
import game.cc.sdk.account.session.UserSession;
import com.ralrivia.web.App;
import com.test.yuanshen.MainActivityTest;
import com.yzzfxnc2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatingServicesTest {
    static final String URL = "https://www.example.com/game/";

    Application app;
    ShadowApplication shadowApp;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        // Without this reset, the UserSession singleton and the icon service's running flag would
        // carry over from earlier tests.
        MainActivityTest.newProcess();
    }

    static <T extends android.app.Service> ServiceController<T> start(Class<T> cls) {
        // Runs create() and then startCommand with flags 0 and startId 1, as the system would,
        // passing the url extra the services read.
        return Robolectric.buildService(cls, new Intent().putExtra("url", URL)).create().startCommand(0, 1);
    }

    static List<View> windows(WindowManager windowManager) {
        // Returns the views currently added through this window manager, so a removed overlay
        // leaves the list empty.
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    void assertStarted(Class<?> service) {
        // Takes the next entry from the queue of started services, so each call checks one start,
        // in order.
        Intent intent = shadowApp.getNextStartedService();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        assertEquals(URL, intent.getStringExtra("url"));
    }

    @Test
    public void iconDragsTapsIntoWebWindowAndCloses() {
        ServiceController<FloatingIconService> controller = start(FloatingIconService.class);
        FloatingIconService icon = controller.get();
        assertTrue(FloatingIconService.Companion.getRunning());
        assertEquals(List.of(icon.root), windows(icon.windowManager));

        touch(icon.root, MotionEvent.ACTION_DOWN, 10, 10);
        // A move of (50, 80) from the down point is well past the touch slop, so the window's
        // params shift by that move and the release starts nothing.
        touch(icon.root, MotionEvent.ACTION_MOVE, 60, 90);
        touch(icon.root, MotionEvent.ACTION_UP, 60, 90);
        assertEquals(50, icon.params.x);
        assertEquals(180, icon.params.y);
        assertNull(shadowApp.getNextStartedService());

        touch(icon.root, MotionEvent.ACTION_DOWN, 60, 90);
        // A 1-px move stays within the slop, so this counts as a tap: the icon opens the web
        // window and stops itself.
        touch(icon.root, MotionEvent.ACTION_UP, 61, 90);
        assertStarted(FloatingWebViewService.class);
        assertTrue(shadowOf(icon).isStoppedBySelf());

        controller.destroy();
        // Destroying the service clears the running flag, sends the SERVICE_STOPPED broadcast and
        // removes the overlay view.
        assertFalse(FloatingIconService.Companion.getRunning());
        assertEquals("SERVICE_STOPPED", shadowApp.getBroadcastIntents().get(0).getAction());
        assertTrue(windows(icon.windowManager).isEmpty());
    }

    @Test
    public void iconCloseButtonStopsIt() {
        FloatingIconService icon = start(FloatingIconService.class).get();
        // The close button only stops the icon; unlike a tap, it opens no web window.
        icon.close.performClick();
        assertTrue(shadowOf(icon).isStoppedBySelf());
        assertNull(shadowApp.getNextStartedService());
    }

    @Test
    public void webWindowMovesResizesRecentresAndCloses() {
        FloatingWebViewService web = start(FloatingWebViewService.class).get();
        DisplayMetrics screen = web.getResources().getDisplayMetrics();
        int w = screen.widthPixels;
        int h = screen.heightPixels;
        WindowManager.LayoutParams params = web.params;
        // The window opens at half the screen size, centred. On a 320-px-wide screen the width is
        // 160 and x is (320 - 160) / 2 = 80.
        assertEquals(w / 2, params.width);
        assertEquals(h / 2, params.height);
        assertEquals((w - w / 2) / 2, params.x);
        assertEquals((h - h / 2) / 2, params.y);
        assertEquals(URL, shadowOf(web.webView).getLastLoadedUrl());
        MainActivityTest.assertSafeSettings(web.webView.getSettings());
        assertEquals(List.of(web.root), windows(web.windowManager));

        touch(web.moveBall, MotionEvent.ACTION_DOWN, 100, 100);
        // Dragging the move ball from (100,100) to (80,90) shifts the window by (-20,-10).
        touch(web.moveBall, MotionEvent.ACTION_MOVE, 80, 90);
        assertEquals((w - w / 2) / 2 - 20, params.x);
        assertEquals((h - h / 2) / 2 - 10, params.y);

        // This is the aspect ratio of the whole screen, which resizing keeps.
        float aspect = (float) w / h;
        touch(web.resizeBall, MotionEvent.ACTION_DOWN, 0, 0);
        touch(web.resizeBall, MotionEvent.ACTION_MOVE, 40, 0);
        assertEquals(w / 2 + 40, params.width);
        // Width grows by the 40-px drag, and height follows as width divided by the aspect,
        // truncated to an int.
        assertEquals((int) (params.width / aspect), params.height);
        // a resize past the screen stops at its edge, keeping the aspect
        touch(web.resizeBall, MotionEvent.ACTION_MOVE, 10000, 0);
        assertEquals(h, params.y + params.height);
        assertTrue(params.x + params.width <= w);
        // The aspect check allows 1 px because both sides were rounded to ints.
        assertEquals(params.height * aspect, params.width, 1);

        // A configuration change puts the window back at its centred, half-screen default.
        web.onConfigurationChanged(web.getResources().getConfiguration());
        assertEquals((w - w / 2) / 2, web.params.x);
        assertEquals(w / 2, web.params.width);

        // Only an up event is sent to the close ball; it reopens the icon service and stops the
        // web window.
        touch(web.closeBall, MotionEvent.ACTION_UP, 0, 0);
        assertStarted(FloatingIconService.class);
        assertTrue(shadowOf(web).isStoppedBySelf());
    }

    @Test
    public void webWindowPageActsAsInMainActivity() {
        FloatingWebViewService web = start(FloatingWebViewService.class).get();
        // The bridge is looked up by the name it is registered under on the WebView.
        JsBridge bridge = (JsBridge) shadowOf(web.webView).getJavascriptInterface("CcplayActivityJs");
        bridge.openUrl("https://www.example.com/open");
        assertOpened("https://www.example.com/open");
        bridge.searchCC("https://www.ccplay.cc/search");
        assertOpened("https://www.ccplay.cc/search");
        // The ftp URL is not kept; only the https one ends up in DEFAULT_URL.
        bridge.setUrl("ftp://www.example.com/");
        bridge.setUrl("https://www.example.com/home");
        assertEquals("https://www.example.com/home", App.instance.preferences.getString("DEFAULT_URL", null));
        assertFalse(bridge.isInstallCC());
        assertFalse(bridge.isLogin());
        assertEquals("", bridge.getUserToken());
        // This writes into the in-memory session. getUserToken returns the value while the game
        // origin is showing, and returns an empty string once a page of another origin starts.
        UserSession.get().token = "tk";
        WebViewClient client = shadowOf(web.webView).getWebViewClient();
        assertEquals("tk", bridge.getUserToken());
        client.onPageStarted(web.webView, "https://other.example.org/", null);
        assertEquals("", bridge.getUserToken());

        bridge.toast("long", 1);
        // The toast is posted to the main looper, so it appears only once the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("long", ShadowToast.getTextOfLatestToast());
        bridge.copyText("CODE");
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CODE", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.text_copy, "CODE"), ShadowToast.getTextOfLatestToast());
        bridge.share("Title", "come and play");
        // The chooser is started from the main looper, so the clock is moved 100 ms ahead first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent chooser = shadowApp.getNextStartedActivity();
        assertEquals("come and play", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        // A link in the game origin loads inside the window; an ftp link is handed to an outside
        // app.
        assertFalse(client.shouldOverrideUrlLoading(web.webView, "https://www.example.com/other"));
        assertTrue(client.shouldOverrideUrlLoading(web.webView, "ftp://files.example.com/a"));
        assertOpened("ftp://files.example.com/a");
        client.onPageFinished(web.webView, URL);
        // When a page finishes loading, a script runs in it to hide its #share element.
        assertEquals("javascript:$('#share').hide()", shadowOf(web.webView).getLastLoadedUrl());
        shadowOf(web.webView).getDownloadListener().onDownloadStart("https://dl.example.com/a.apk", "", "", "", 1);
        assertOpened("https://dl.example.com/a.apk");
    }
}

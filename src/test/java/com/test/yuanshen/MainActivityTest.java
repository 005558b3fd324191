/*
 * Robolectric tests of MainActivity, launched as the manifest's launcher activity. They cover the
 * game page and its bridge, how links and downloads go to outside apps, the action button, back
 * navigation, the saved home page, sharing, toasts and the clipboard, the login round trip, avatar
 * picking and cropping, image saving and the floating ball. Manifest meta-data is edited through
 * meta() before launch() so the new activity reads it. Most results are read from the queues of
 * started activities and services, and FloatingServicesTest reuses the static helpers.
 */
package com.test.yuanshen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralrivia.web.floating.service.FloatingIconService;
import com.yzzfxnc2.R;

import game.cc.sdk.account.session.UserSession;
import game.web.helper.AvatarHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String GAME_URL = "https://www.example.com/game/";

    Application app;
    ShadowApplication shadowApp;
    ShadowPackageManager packages;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        packages = shadowOf(app.getPackageManager());
        newProcess();
    }

    /** Robolectric keeps the app's statics between tests: a new process has no session in memory, no overlay running. */
    public static void newProcess() throws Exception {
        // Reflection is needed because the singleton field is private. Setting it to null makes
        // the next UserSession.get() reload from preferences.
        Field session = UserSession.class.getDeclaredField("instance");
        session.setAccessible(true);
        session.set(null, null);
        FloatingIconService.Companion.setRunning(false);
    }

    /** Starts the manifest's launcher activity, as the host does, and prints the URL that it loaded. */
    static MainActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Going through the launch intent tests the activity class the manifest names, which may
        // be a subclass of MainActivity.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends MainActivity> cls = Class.forName(launcher.getComponent().getClassName()).asSubclass(MainActivity.class);
        // setup() runs create, start and resume and makes the activity visible, so the page is
        // already loaded when this returns.
        MainActivity activity = Robolectric.buildActivity(cls, launcher).setup().get();
        System.out.println("loaded: " + shadowOf(activity.webView).getLastLoadedUrl());
        return activity;
    }

    void meta(String name, String value) {
        // Writes straight into the package info that the shadow package manager serves, so only
        // activities launched afterwards see the value.
        packages.getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString(name, value);
    }

    static Object js(MainActivity activity, String name, Object... args) throws Exception {
        Object bridge = shadowOf(activity.webView).getJavascriptInterface("CcplayActivityJs");
        // getMethods lists only public methods, and the first one with a matching name is called.
        // Overloads are not told apart, so args must fit that method's parameters.
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method.invoke(bridge, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    public static void touch(View view, int action, float x, float y) {
        // downTime, eventTime and metaState are all 0. The event goes straight to the view rather
        // than through its parents.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    static void idle(long millis) {
        // Runs the main-looper tasks that fall due within the given time, moving the looper clock
        // forward; idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void assertOpened(String url) {
        // Pops the next started activity, so calls must follow the order in which activities were
        // started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    static int imageOf(ImageView view) {
        // Returns the resource id the drawable was created from, which tells the open and close
        // icons apart.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startLoadsGameUrlWithBridge() throws Exception {
        MainActivity activity = launch();
        // With no saved home page, the first load is GAME_URL.
        assertEquals(GAME_URL, shadowOf(activity.webView).getLastLoadedUrl());
        assertNotNull(shadowOf(activity.webView).getJavascriptInterface("CcplayActivityJs"));
        assertSafeSettings(activity.webView.getSettings());
    }

    /** No file page may read files or other origins, and an https page loads no http script. */
    public static void assertSafeSettings(WebSettings settings) {
        assertFalse(settings.getAllowFileAccess() || settings.getAllowFileAccessFromFileURLs()
                || settings.getAllowUniversalAccessFromFileURLs());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
    }

    @Test
    public void pageLinksStayInAppOrGoToTheirApp() throws Exception {
        MainActivity activity = launch();
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // false means the WebView loads the same-origin link itself and nothing is started
        // outside.
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, "https://www.example.com/other"));
        assertNull(shadowApp.getNextStartedActivity());

        // Registers an activity that accepts VIEW intents for a custom scheme, so the next link
        // has an app to go to.
        ComponentName weixin = new ComponentName("com.tencent.mm", "com.tencent.mm.Main");
        packages.addActivityIfNotPresent(weixin);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("weixin");
        packages.addIntentFilterForActivity(weixin, filter);
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "weixin://dl/chat"));
        assertOpened("weixin://dl/chat");
        // a scheme that no app handles is swallowed
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "nobody://x"));
        assertNull(shadowApp.getNextStartedActivity());

        // When the game page finishes, it gets the script that hides #share.
        client.onPageFinished(activity.webView, GAME_URL);
        assertEquals("javascript:$('#share').hide()", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void outModeSendsOtherHttpLinksOutside() throws Exception {
        // This must come before launch(), because the activity reads the meta-data when it starts.
        // With OUT, http links outside the game origin go to an outside app.
        meta("game_model", "OUT");
        MainActivity activity = launch();
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // The game URL itself still loads in place.
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, GAME_URL));
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "http://www.example.com/news"));
        assertOpened("http://www.example.com/news");
    }

    @Test
    public void downloadOpenUrlAndSearchCCGoOutside() throws Exception {
        MainActivity activity = launch();
        // Downloads are not fetched in the app; the URL is handed to an outside app.
        shadowOf(activity.webView).getDownloadListener().onDownloadStart("https://dl.example.com/a.apk", "", "", "", 1);
        assertOpened("https://dl.example.com/a.apk");
        js(activity, "openUrl", "https://www.example.com/open");
        assertOpened("https://www.example.com/open");
        js(activity, "searchCC", "https://www.ccplay.cc/search");
        assertOpened("https://www.ccplay.cc/search");
        // with nothing to open it the app goes on
        shadowApp.checkActivities(true);
        // The assertion is that this call returns without throwing, even though Robolectric now
        // fails any start that has no matching activity.
        js(activity, "openUrl", "https://www.example.com/none");
    }

    @Test
    public void actionButtonIsPlacedAndOpensItsUrl() throws Exception {
        View none = launch().findViewById(R.id.activity_main_action);
        // Without action_url, the button stays hidden.
        assertEquals(View.GONE, none.getVisibility());

        meta("action_url", "https://act.example.com/");
        meta("action_position", "RIGHT_BOTTOM");
        // A fresh launch picks up the new meta-data, and RIGHT_BOTTOM becomes the two ALIGN_PARENT
        // rules.
        View action = launch().findViewById(R.id.activity_main_action);
        assertEquals(View.VISIBLE, action.getVisibility());
        int[] rules = ((RelativeLayout.LayoutParams) action.getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_RIGHT]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        action.performClick();
        assertOpened("https://act.example.com/");
    }

    @Test
    public void backGoesBackThenExits() throws Exception {
        MainActivity activity = launch();
        // With two history entries, the first back press returns to the game page, leaving nothing
        // further back.
        shadowOf(activity.webView).pushEntryToHistory(GAME_URL);
        shadowOf(activity.webView).pushEntryToHistory("https://www.example.com/page2");
        activity.onBackPressed();
        assertFalse(activity.webView.canGoBack());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        activity.onBackPressed();
        // With no history left, back kills the process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void setUrlKeepsHttpHomePageForNextStart() throws Exception {
        MainActivity activity = launch();
        // A non-http URL is ignored, so the next launch still loads GAME_URL. An https one is
        // saved and becomes the start page.
        js(activity, "setUrl", "ftp://www.example.com/");
        assertEquals(GAME_URL, shadowOf(launch().webView).getLastLoadedUrl());
        js(activity, "setUrl", "https://www.example.com/home");
        assertEquals("https://www.example.com/home", shadowOf(launch().webView).getLastLoadedUrl());
    }

    @Test
    public void shareOpensChooserWithText() throws Exception {
        MainActivity activity = launch();
        js(activity, "share", "Title", "come and play");
        // The chooser is started through the main looper, hence the 100-ms idle before reading it.
        idle(100);
        Intent chooser = shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the intent that carries the text in EXTRA_TEXT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("come and play", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void toastAndCopyText() throws Exception {
        MainActivity activity = launch();
        // Duration 0 is the short toast length, and idle(0) lets the posted toast appear.
        js(activity, "toast", "short", 0);
        idle(0);
        assertEquals("short", ShadowToast.getTextOfLatestToast());
        js(activity, "copyText", "CODE123");
        idle(0);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CODE123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying also shows the text_copy message, formatted with the copied text.
        assertEquals(app.getString(R.string.text_copy, "CODE123"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ccLoginFillsSessionAndSurvivesRestart() throws Exception {
        MainActivity activity = launch();
        // With activity checking on and no auth activity for the package, login cannot start and
        // shows the failure toast.
        shadowApp.checkActivities(true);
        assertFalse((Boolean) js(activity, "isInstallCC"));
        js(activity, "login");
        assertEquals(app.getString(R.string.toast_login_fail), ShadowToast.getTextOfLatestToast());
        shadowApp.checkActivities(false);

        // Registering this activity also makes the package count as installed, which flips
        // isInstallCC to true.
        packages.addActivityIfNotPresent(new ComponentName("com.lion.market",
                "com.lion.market.app.login.auth.AuthAccountAuthorizationActivity"));
        assertTrue((Boolean) js(activity, "isInstallCC"));
        assertFalse((Boolean) js(activity, "isLogin"));
        js(activity, "login");
        Intent auth = shadowApp.getNextStartedActivity();
        assertEquals("com.lion.market", auth.getComponent().getPackageName());
        // A RESULT_OK carrying userId and token logs the user in: a success toast appears, and
        // once 250 ms have run the page gets a reloadPage() call.
        shadowOf(activity).receiveResult(auth, Activity.RESULT_OK,
                new Intent().putExtra("userId", "42").putExtra("token", "tk"));
        assertEquals(app.getString(R.string.toast_login_success), ShadowToast.getTextOfLatestToast());
        idle(250);
        assertEquals("javascript:reloadPage()", shadowOf(activity.webView).getLastLoadedUrl());
        assertTrue((Boolean) js(activity, "isLogin"));
        assertEquals("tk", js(activity, "getUserToken"));
        // a page of another origin gets no token
        shadowOf(activity.webView).getWebViewClient().onPageStarted(activity.webView, "https://other.example.org/", null);
        assertEquals("", js(activity, "getUserToken"));

        // After the in-memory session is dropped, a new launch still reports the login, so it was
        // kept in preferences.
        newProcess();
        MainActivity again = launch();
        assertTrue((Boolean) js(again, "isLogin"));
        assertEquals("tk", js(again, "getUserToken"));
    }

    @Test
    public void avatarIsPickedCroppedAndHandedToPage() throws Exception {
        MainActivity activity = launch();
        // The arguments 3 and 2 become the crop's aspectX and aspectY.
        js(activity, "uploadPic", 3, 2);
        Intent pick = shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        Uri photo = Uri.parse("content://com.google.android.apps.photos.contentprovider/0/1");
        // The shadow content resolver serves these 2 bytes for the picked URI, and the crop
        // request's data must read back the same 2 bytes.
        shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[] {1, 2}));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        Intent crop = shadowApp.getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(2, app.getContentResolver().openInputStream(crop.getData()).readAllBytes().length);
        assertEquals(3, crop.getIntExtra("aspectX", 0));
        assertEquals(2, crop.getIntExtra("aspectY", 0));
        File cropped = AvatarHelper.getImageFile(activity, "avatar");
        // The cropper is told to write to avatar.jpg in the external files directory, the file
        // whose bytes end up in uploadPicCallback.
        assertEquals(Uri.fromFile(cropped), crop.getParcelableExtra("output"));

        // the cropper has not written yet: retried until it has
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
        // One second passes with the file still empty, so no callback reaches the page yet.
        idle(1000);
        assertFalse(shadowOf(activity.webView).getLastLoadedUrl().startsWith("javascript:uploadPicCallback"));
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            out.write(new byte[] {7, 8, 9});
        }
        // After the next one-second retry, the written bytes reach the page as NO_WRAP Base64.
        idle(1000);
        assertEquals("javascript:uploadPicCallback('" + Base64.encodeToString(new byte[] {7, 8, 9}, Base64.NO_WRAP) + "')",
                shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void noCropperShowsToast() throws Exception {
        MainActivity activity = launch();
        js(activity, "uploadPic", 1, 1);
        Intent pick = shadowApp.getNextStartedActivity();
        // With activity checking on, no crop activity resolves, and the activity reports this with
        // a toast instead of failing.
        shadowApp.checkActivities(true);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals("未找到剪切程序，自动剪切", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveImageStoresInMediaStore() throws Exception {
        MainActivity activity = launch();
        byte[] png = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0);
        // The decoded bytes are passed to qiuhongzb as one-line Base64.
        js(activity, "qiuhongzb", Base64.encodeToString(png, Base64.NO_WRAP));
        idle(0);
        // The first insert goes to the external images collection, and the toast names the new
        // content URI.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("图片已保存至content://media/"));
    }

    @Test
    public void floatingBallTogglesOverlay() throws Exception {
        MainActivity activity = launch();
        ImageView ball = activity.floatingIcon;
        assertEquals(R.drawable.ic_action_open_floting, imageOf(ball));

        // no overlay permission: the system's permission screen
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowApp.getNextStartedActivity().getAction());

        ShadowSettings.setCanDrawOverlays(true);
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball, MotionEvent.ACTION_UP, 10, 10);
        Intent start = shadowApp.getNextStartedService();
        assertEquals(FloatingIconService.class.getName(), start.getComponent().getClassName());
        assertEquals(GAME_URL, start.getStringExtra("url"));
        // Starting the icon service also swaps the ball to the close icon.
        assertEquals(R.drawable.ic_action_close_floating, imageOf(ball));

        // Building the service from the same intent marks it as running, so the next tap stops it.
        ServiceController<FloatingIconService> icon = Robolectric.buildService(FloatingIconService.class, start).create().startCommand(0, 1);
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(FloatingIconService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
        icon.destroy();
        // Destroying the service and running the main looper brings the open icon back.
        idle(0);
        assertEquals(R.drawable.ic_action_open_floting, imageOf(ball));
    }

    @Test
    public void floatingBallDragMovesWithoutToggling() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        ImageView ball = launch().floatingIcon;
        float x = ball.getX();
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        // The move of 100 by 50, about 112 px, is past the touch slop, so the ball moves 100 in x
        // and the release starts nothing.
        touch(ball, MotionEvent.ACTION_MOVE, 110, 60);
        touch(ball, MotionEvent.ACTION_UP, 110, 60);
        assertEquals(x + 100, ball.getX(), 0.01);
        assertNull(shadowApp.getNextStartedService());

        // Setting floating_ball to close means the next launch creates no ball.
        meta("floating_ball", "close");
        assertNull(launch().floatingIcon);
    }
}

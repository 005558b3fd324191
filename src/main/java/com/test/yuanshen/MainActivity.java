/*
 * Hosts a WebView-based game portal and bridges page JavaScript to native account login, avatar
 * picking and cropping, sharing, clipboard and image saving. onCreate configures the WebView,
 * reads launch options from the app's manifest metadata and a saved home URL, loads the page and
 * registers the "CcplayActivityJs" bridge. Bridge calls start activities whose results return to
 * onActivityResult: request 1001 carries login credentials, 2000 a picked image that is then sent
 * to a cropper, and 2001 the finished crop, which is uploaded. pageUrl is shared between the
 * WebView client, which writes it, and the bridge, which reads it to decide whether the page may
 * receive the token. The floating ball and its broadcast receiver are set up only when the
 * metadata enables them.
 */
package com.test.yuanshen;

import androidx.appcompat.app.AppCompatActivity;

import app.support.util.Shared;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import game.cc.sdk.account.session.UserSession;

import game.web.helper.AvatarHelper;
import game.web.helper.AvatarTasks;
import game.web.helper.FloatingBallTouchListener;
import game.web.helper.ServiceStoppedTask;
import game.web.helper.UploadPicTask;

import com.ralrivia.web.App;
import com.ralrivia.web.floating.service.FloatingIconService;
import com.unity.sx.Bootstrap;
import com.yzzfxnc2.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Request codes used across this class: 1001 login, 2000 image picked, 2001 crop finished.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate; the delayed reload after login still checks it for null before use.
     */
    public WebView webView;
    public WebSettings webSettings;

    /**
     * Created only when the floating_ball metadata is "open"; otherwise it stays null.
     */
    public ImageView floatingIcon;  // 悬浮球图标

    public AvatarHelper avatarHelper;        // 头像选择与剪切

    /**
     * True when the game_model metadata equals "OUT"; then every http(s) link except gameUrl is
     * handed to Shared.Helpers.startDownload instead of loading in the WebView.
     */
    public boolean outMode;  // 是否跳转外部浏览器打开
    /**
     * The saved DEFAULT_URL when it is non-empty, otherwise the game_url metadata; fixed for the
     * life of this activity.
     */
    public String gameUrl;
    /**
     * Volatile because onPageStarted writes it on the UI thread while getUserToken reads it on the
     * JavaScript bridge thread.
     */
    public volatile String pageUrl;  // 当前页面地址，只有游戏页面可以取得token

    /**
     * Written by uploadPic and used twice in the crop request, as both the aspect ratio and the
     * output size, so uploadPic(200, 200) asks for a 200 by 200 image.
     */
    public int cropAspectX, cropAspectY;   //剪切蒙板比例

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The login result is checked before the generic RESULT_OK test and returns early, so its
        // extras never reach the avatar branches below.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK && data != null) {
            UserSession session = UserSession.get();
            Bundle extras = data.getExtras();
            // Missing keys fall back to an empty string, so an empty userId means no account came
            // back.
            session.userId = extras.getString("userId", "");
            session.token = extras.getString("token", "");

            // 如果账号不为空，则代表登录成功，
            if (!TextUtils.isEmpty(session.userId)) {
                // The toast appears only for a non-empty userId, but the credentials that follow
                // are saved to preferences either way, replacing any earlier values.
                Toast.makeText(App.instance, R.string.toast_login_success, Toast.LENGTH_SHORT)
                        .show();
            }

            // 保存到本地
            App.instance.preferences.edit()
                    .putString("userId", session.userId)
                    .putString("token", session.token)
                    .apply();

            //  如果是已登录状态，则当前页刷新
            if (UserSession.get().isLoggedIn()) {   // 已登录，刷新
                // Waits 250 ms and then calls the page's reloadPage() function; nothing happens if
                // the page does not define it.
                App.instance.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null) {
                            webView.loadUrl("javascript:reloadPage()");
                        }
                    }
                }, 250);
            }

            return;
        }

        // Cancelled picks and crops end here without side effects.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 2001) {
            // 剪切完成，延时上传头像
            File file = AvatarHelper.getImageFile(this, "avatar");
            // Uploads only when the cropper actually wrote the file; retryCount is reset so each
            // new crop starts its upload attempts from zero.
            if (file != null && file.exists()) {
                avatarHelper.retryCount = 0;
                // The upload task runs one second later on the helper's own handler, with an empty
                // callback.
                avatarHelper.handler.postDelayed(new AvatarTasks(avatarHelper, file, this, new AvatarHelper.Callback() {
                }), 1000L);
            }
        } else if (requestCode == 2000) {
            // The picked image's URI, which becomes the crop source unless it is replaced just
            // below.
            Uri imageUri = data.getData();
            // Google相册返回的图片先复制到缓存目录再剪切
            if (imageUri.toString().startsWith("content://com.google.android.apps.photos.contentprovider")) {
                // Uses the external cache directory when external storage is mounted, otherwise
                // the internal cache directory.
                String cacheDir = (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                        ? getExternalCacheDir() : getCacheDir()).getAbsolutePath();
                String avatarPath = cacheDir + File.separator + "avatar.jpg";
                // Copies the picked image in 1 KB chunks into avatar.jpg in the cache; any
                // exception during the copy is ignored and the flow still continues with the cache
                // file's URI.
                try {
                    InputStream in = getContentResolver().openInputStream(imageUri);
                    FileOutputStream out = new FileOutputStream(avatarPath);
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                    out.close();
                    in.close();
                } catch (Exception e) {
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    String authority = getPackageName() + ".fileProvider";
                    imageUri = FileProvider.getUriForFile(this, authority, new File(cacheDir, "avatar.jpg"));
                } else {
                    imageUri = Uri.fromFile(new File(avatarPath));
                }
            }
            // The target file is deleted and recreated so the cropper writes into a fresh, empty
            // file.
            File cropFile = AvatarHelper.getImageFile(this, "avatar");
            if (cropFile != null) {
                cropFile.delete();
                try {
                    cropFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Without a target file no crop is started and the pick is dropped.
                    return;
                }
                Intent cropIntent = new Intent("com.android.camera.action.CROP");
                // The grant flags let the cropping app read the content URI produced above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                Uri outputUri = Uri.fromFile(cropFile);
                cropIntent.setDataAndType(imageUri, "image/*");
                cropIntent.putExtra("crop", "true");
                cropIntent.putExtra("aspectX", cropAspectX);
                cropIntent.putExtra("aspectY", cropAspectY);
                cropIntent.putExtra("outputX", cropAspectX);
                cropIntent.putExtra("outputY", cropAspectY);
                cropIntent.putExtra("scale", true);
                // With return-data false the cropper writes into the output URI instead of
                // returning the bitmap inside the result intent.
                cropIntent.putExtra("return-data", false);
                cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                cropIntent.putExtra("noFaceDetection", true);
                cropIntent.putExtra("output", outputUri);
                try {
                    // The result returns to the 2001 branch, which uploads the file.
                    startActivityForResult(cropIntent, 2001);
                } catch (Exception e) {
                    e.printStackTrace();
                    // When no cropping app answers, only a toast is shown and no upload is
                    // scheduled.
                    AvatarHelper.showToast(this, "未找到剪切程序，自动剪切");
                }
            }
        }
    }

    //退出方式
    @Override
    public void onBackPressed() {
        // Walks back through the WebView history first; only when it is empty does
        // AvatarTasks.exitOnBack run.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            AvatarTasks.exitOnBack();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bootstrap.attach(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        webView = findViewById(R.id.activity_main_webview);
        // Shown or hidden at the end of onCreate, depending on the action_url metadata.
        final ImageView actionView = findViewById(R.id.activity_main_action);   // 推广入口

        webSettings = webView.getSettings();
        // Must exist before any 2001 result arrives, because that branch uses its handler and
        // retry counter.
        avatarHelper = new AvatarHelper();
        //允许在WebView中访问内容URL（Content Url），默认允许访问。
        webSettings.setAllowContentAccess(true);
        //设置是否允许WebView使用File协议，默认允许访问
        webSettings.setAllowFileAccess(false);
        //设置是否允许通过file url加载的Javascript读取本地文件，默认禁用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
        }
        //设置是否允许通过file url加载的Javascript读取全部资源(包括文件,http,https)，默认禁用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        //设置是否启用应用程序缓存API，默认为false。
        webSettings.setAppCacheEnabled(false);
        //设置WebView是否自动加载图片，默认true。
        webSettings.setLoadsImagesAutomatically(true);
        //设置WebView是否阻止网络图像，默认false。
        //如果WebView是应用程序向用户显示内容之前显示的第一个网页，
        //或者如果应用程序想要更紧密地控制网络连接的使用，
        //那么禁用网络图像的加载可能是有用的。阻止网络和缓存图像将显示替换图像。
        webSettings.setBlockNetworkImage(false);
        //设置WebView是否阻止加载网络资源，默认false。
        webSettings.setBlockNetworkLoads(false);
        //是否启用DOM存储API。默认情况下，关闭。续：
        // 当为WebView启用了JavaScript时，
        // 应用程序可以使用各种DOM存储API来存储数据，
        // 以便稍后在用户关闭应用程序并稍后重新访问它的情况下检索。
        // 例如，这允许JavaScript应用程序缓存用户的文档以供下次使用。
        webSettings.setDomStorageEnabled(true);
        //设置WebView是否支持Javascript交互
        webSettings.setJavaScriptEnabled(true);
        //设置是否允许JavaScript打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置WebView是否以概览模式加载页面，默认false。
        webSettings.setLoadWithOverviewMode(true);
        //设置WebView是否使用视图端口虚拟宽度，默认false。
        //当值为true时
        //WebView在加载不包含视图端口标记的内容或标记定义宽度大于WebView布局宽度的视图端口时使用较宽的虚拟视图端口。
        webSettings.setUseWideViewPort(true);
        //控制WebKit如何处理插件，支持的状态如下：
        //ON：始终加载插件。
        //ON_DEMAND：按需加载插件。
        //OFF：不加载插件。这是默认设置。
        webSettings.setPluginState(WebSettings.PluginState.ON);
        //设置WebView内的文本缩放百分比。默认情况下，该值为100，表示不缩放。
        webSettings.setTextZoom(100);
        //设置WebView的缓存模式，不使用缓存。
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //设置WebView在HTTPS页面中加载HTTP资源的方式。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //不允许在HTTPS URL中加载HTTP资源。
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Only the URL is passed on; the user agent, MIME type and length from the page are
        // ignored.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // 处理下载链接
                Shared.Helpers.startDownload(MainActivity.this, url);
            }
        });

        // Routes every navigation through UAWebViewClient, which also keeps pageUrl current.
        webView.setWebViewClient(new UAWebViewClient());

        //webView与js交互代码
        webView.addJavascriptInterface(new Object() {

            /***打开链接**/
            @JavascriptInterface
            public void openUrl(final String url) {
                // Links opened from the page follow the same path as downloads.
                Shared.Helpers.startDownload(MainActivity.this, url);
            }

            /***设置主页**/
            @JavascriptInterface
            public void setUrl(String url) {
                if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                    App.instance.preferences.edit().putString("DEFAULT_URL", url).apply();
                }
            }

            /***查看详情**/
            @JavascriptInterface
            public void searchCC(String url) {
                // The returned session is not used.
                UserSession.get();
                Shared.Helpers.startDownload(MainActivity.this, url);
            }

            /***调起分享**/
            @JavascriptInterface
            public void share(String title, final String text) {
                // The chooser is posted to the app handler with a 100 ms delay rather than started
                // directly on the bridge thread.
                App.instance.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent textIntent = new Intent(Intent.ACTION_SEND);
                        textIntent.setType("text/plain");
                        textIntent.putExtra(Intent.EXTRA_TEXT, text);
                        startActivity(Intent.createChooser(textIntent, title));
                    }
                }, 100);
            }

            /**判断是否安装了CC**/
            @JavascriptInterface
            public boolean isInstallCC() {
                return UserSession.get().isInstalled();
            }

            /**判断是否登录了CC**/
            @JavascriptInterface
            public boolean isLogin() {
                return UserSession.get().isLoggedIn();
            }

            /**获取usertoken**/
            @JavascriptInterface
            public String getUserToken() {
                // The token goes only to pages that Shared.Helpers.isGamePage accepts for the
                // current pageUrl; any other page gets an empty string.
                return Shared.Helpers.isGamePage(MainActivity.this, pageUrl) ? UserSession.get().token : "";
            }

            /**调起CC登录**/
            @JavascriptInterface
            public void login() {
                // Any failure, including the target app not being installed, ends in the login
                // failure toast.
                try {
                    Intent intent = new Intent();
                    intent.setClassName("com.lion.market",
                            "com.lion.market.app.login.auth.AuthAccountAuthorizationActivity");
                    // The authorization URI carries this app's label and package name; the answer
                    // comes back as request 1001.
                    intent.setData(Uri.parse("ccplayauth://ccplay.cc/accountAuthorization?appId=YOUR_CCPLAY_APP_ID&gameName="
                            + MainActivity.this.getString(R.string.app_name) + "&packageName=" + MainActivity.this.getPackageName()
                            + "&sdkVersionCode=1102"));
                    MainActivity.this.startActivityForResult(intent, 1001);
                } catch (Exception e) {
                    Toast.makeText(App.instance, R.string.toast_login_fail, Toast.LENGTH_SHORT).show();
                }
            }

            /***调起图片上传***/
            @JavascriptInterface
            public void uploadPic(final int aspectX, final int aspectY) {
                Log.i("MainActivity", "uploadPic: " + aspectX + " ; " + aspectY);
                // Set on the bridge thread and read later in onActivityResult once the picked
                // image returns.
                cropAspectX = aspectX;
                cropAspectY = aspectY;
                runOnUiThread(new UploadPicTask(MainActivity.this));
            }

            /***调起app内部提示**/
            @JavascriptInterface
            public void toast(final String text, final int type) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Type 0 gives a short toast; every other value gives a long one.
                        if (type == 0) {
                            Shared.Helpers.showShortToast(text);
                        } else {
                            Shared.Helpers.showLongToast(text);
                        }
                    }
                });
            }

            /*一键复制文本*/
            @JavascriptInterface
            public void copyText(final String text) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ClipboardManager cmb = (ClipboardManager) MainActivity.this.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setPrimaryClip(ClipData.newPlainText("", text));
                        // The copied text is echoed back to the user in the confirmation toast.
                        Shared.Helpers.showLongToast(getString(R.string.text_copy, text));
                    }
                });
            }

            /*保存图片*/
            @JavascriptInterface
            public void qiuhongzb(String base64Image) {
                // Both decoding steps run on the bridge thread, outside the try block further
                // down.
                final byte[] bytes = Base64.decode(base64Image, Base64.NO_WRAP);
                final Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String path = "";
                            PackageManager packageManager = getPackageManager();
                            String name;

                            try {
                                // The app's visible label becomes the file name prefix, or an
                                // empty string if the lookup fails.
                                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getApplicationInfo().packageName, 0);
                                name = (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "");
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                                name = "";
                            }

                            SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            // The title becomes the label, an underscore, the current time in the
                            // pattern above and ".jpg".
                            name += "_" + dfs.format(new Date(System.currentTimeMillis())) + ".jpg";
                            // insertImage returns the new media row's URI as a string, which is
                            // then parsed so its date columns can be set.
                            path = MediaStore.Images.Media.insertImage(getContentResolver(), image, name, "");
                            Uri uri = Uri.parse(path);
                            ContentValues values = new ContentValues();
                            long time = System.currentTimeMillis();
                            // DATE_ADDED and DATE_MODIFIED are stored in seconds and DATE_TAKEN in
                            // milliseconds, so 12,345 ms is stored as 12 in the first two columns
                            // and as 12345 in the last.
                            values.put(MediaStore.MediaColumns.DATE_ADDED, time / 1000);
                            values.put(MediaStore.MediaColumns.DATE_MODIFIED, time / 1000);
                            values.put(MediaStore.Images.Media.DATE_TAKEN, time);
                            MainActivity.this.getContentResolver().update(uri, values, null, null);
                            // The toast shows the content URI string returned by the media store.
                            Shared.Helpers.showLongToast(String.format("图片已保存至%s~", path));
                        } catch (Exception e) {
                            // Any failure while saving is only logged and the page gets no result.
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, "CcplayActivityJs");

        // 获取当前版本渠道信息
        ApplicationInfo appInfo = null;
        try {
            // GET_META_DATA is required, or the returned ApplicationInfo has no metaData bundle to
            // read below.
            appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Written by the bridge's setUrl; it takes precedence over the game_url metadata.
        String defaultUrl = App.instance.preferences.getString("DEFAULT_URL", null);   // 检查是否有上次的url记录

        // Any value other than exactly "OUT" keeps links inside the WebView.
        outMode = "OUT".equals(appInfo.metaData.getString("game_model"));

        // 跳转的链接地址
        this.gameUrl = TextUtils.isEmpty(defaultUrl) ? appInfo.metaData.getString("game_url") : defaultUrl;

        // 加载主页链接
        pageUrl = this.gameUrl;
        // pageUrl is set before loading so getUserToken already has a URL to check before the
        // first onPageStarted.
        webView.loadUrl(this.gameUrl);
        //拉起悬浮球
        String floating_ball = appInfo.metaData.getString("floating_ball", "close");
        // The ball appears only for "open"; when the key is missing it defaults to "close".
        if (TextUtils.equals(floating_ball, "open")) {
            FrameLayout topContainer = getWindow().getDecorView().findViewById(android.R.id.content);
            floatingIcon = new ImageView(this);
            // The icon reflects whether FloatingIconService is running at this moment.
            floatingIcon.setImageResource(isFloatingShown() ? R.drawable.ic_action_close_floating : R.drawable.ic_action_open_floting);
            floatingIcon.setContentDescription(getString(R.string.floating_ball));
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.TOP | Gravity.START;
            // LayoutParams margins are in pixels, not density-independent units.
            layoutParams.leftMargin = 69;
            layoutParams.bottomMargin = 72;
            topContainer.addView(floatingIcon, layoutParams);
            //绑定点击事件
            final String act = gameUrl;
            // The touch listener receives the home URL.
            View.OnTouchListener ballOntouch = new FloatingBallTouchListener(MainActivity.this, act);
            floatingIcon.setOnTouchListener(ballOntouch);
            IntentFilter filter = new IntentFilter("SERVICE_STOPPED");
            // The receiver is registered only in this branch; onDestroy tolerates the case where
            // it never was.
            registerReceiver(serviceStoppedReceiver, filter);
        }
        // action 按钮
        final String actionUrl = appInfo.metaData.getString("action_url");
        final String actionPosition = appInfo.metaData.getString("action_position");
        // The button stays hidden when action_url is empty or still equals the literal
        // "ACTION_URL_VALUE".
        if (!TextUtils.isEmpty(actionUrl) && !"ACTION_URL_VALUE".equals(actionUrl)) {
            actionView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) actionView.getLayoutParams();
            if (layoutParams != null) {
                // LEFT_TOP adds no rule and keeps the layout's default position, as does any value
                // not listed here.
                if ("LEFT_TOP".equals(actionPosition)) {   // 左上
                } else if ("LEFT_BOTTOM".equals(actionPosition)) {// 左下
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                } else if ("RIGHT_TOP".equals(actionPosition)) {   // 右上
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                } else if ("RIGHT_BOTTOM".equals(actionPosition)) {  // 右下
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }
            }
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking routes the configured action URL through the same helper used for
                    // downloads.
                    Shared.Helpers.startDownload(MainActivity.this, actionUrl);
                }
            });
        } else {
            actionView.setVisibility(View.GONE);
        }
    }

    //重写 onPageFinished 方法
    //重写 shouldOverrideUrlLoading 方法
    private class UAWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Runs for every page start, redirects included, so the token check follows the page
            // actually being loaded.
            pageUrl = url;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs after every page load and hides the #share element; it depends on the page
            // providing the $ function.
            webView.loadUrl("javascript:$('#share').hide()");

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("MainActivity", "shouldOverrideUrlLoading " + url);
            // 如果加载的url是http|https则不拦截，否则尝试交给本机应用打开
            if (url.startsWith("http") || url.startsWith("https")) {
                // The comparison with gameUrl is an exact string match, so the home URL with an
                // extra query string also leaves the WebView in out mode.
                if (outMode && !url.equals(gameUrl)) {
                    Shared.Helpers.startDownload(MainActivity.this, url);
                    return true;
                }
                // The default client returns false, so the WebView loads the URL itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

            if (url.startsWith("http") || url.startsWith("https") || url.startsWith("ftp")) {
                //如果是默认打开方式包含在下列表中的话 就不做操作
                if (url.startsWith("tbopen:")//淘宝
                        || url.startsWith("zhihu:")//知乎
                        || url.startsWith("vipshop:")//唯品会
                        || url.startsWith("youku:")//优酷
                        || url.startsWith("uclink:")//UC浏览器
                        || url.startsWith("ucbrowser:")//UC浏览器
                        || url.startsWith("newsapp:")//今日头条
                        || url.startsWith("sinaweibo:")//新浪微博
                        || url.startsWith("suning:")//苏宁易购
                        || url.startsWith("pinduoduo:")//拼多多
                        || url.startsWith("baiduboxapp:")//百度
                        || url.startsWith("qtt:")//趣头条
                ) {
                    return true;
                }
            } else {
                // For other schemes the link is started only when some installed activity can
                // handle it.
                try {
                    Uri localUri = Uri.parse(url);
                    Intent localIntent = new Intent(Intent.ACTION_VIEW, localUri);
                    List<ResolveInfo> resolveInfoList = getApplication().getPackageManager()
                            .queryIntentActivities(localIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (resolveInfoList.size() > 0) {
                        //表示本机有能处理这个url的应用，也就是说URL格式都是默认支持的
                        localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(localIntent);
                    }
                } catch (Exception e) {
                    // If parsing or starting fails, returning false lets the WebView try to load
                    // the URL itself.
                    return false;
                }
                // Returns true even when no app matched, so the WebView never tries to load a
                // custom scheme.
                return true;
            }

            // When no activity handles the intent, the exception is ignored and the URL is still
            // reported as handled.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
            return true;
        }

        /**
         * Used from Lollipop on; it only logs, and the default WebViewClient implementation
         * forwards to the String overload above, so the same routing rules still apply.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Log.i("MainActivity", "shouldOverrideUrlLoading " + request.getUrl());
            return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that was never
            // registered, which happens whenever the floating ball was off.
            unregisterReceiver(serviceStoppedReceiver);
        } catch (IllegalArgumentException e) {
            // 悬浮球未开启时广播接收器未注册
        }
    }

    /**
     * A final field created with the activity, so registerReceiver and unregisterReceiver always
     * refer to the same instance.
     */
    public final BroadcastReceiver serviceStoppedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 检查接收到的广播是否是服务停止的广播
            if (intent.getAction() != null && intent.getAction().equals("SERVICE_STOPPED")) {
                // ServiceStoppedTask runs on the UI thread.
                runOnUiThread(new ServiceStoppedTask(MainActivity.this));
            }

        }

    };

    /**
     * The state comes from a flag kept by FloatingIconService rather than from this activity's own
     * fields.
     */
    public final boolean isFloatingShown() {
        // 读取悬浮球服务记录的显示状态
        return FloatingIconService.Companion.getRunning();
    }


    public float downX = 0, downY = 0, lastX = 0, lastY = 0;
    public boolean dragging = false;
}

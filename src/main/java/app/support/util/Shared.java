/*
 * Static helpers for the web-game screens. They hand a URL to whatever outside app handles it,
 * test whether a URL has the same scheme, host and port as the game_url manifest meta-data, clamp
 * an int, and show toasts from any thread by posting to the main-looper handler that App creates.
 * The toast helpers need App.onCreate to have run first.
 */
package app.support.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.ralrivia.web.App;

public final class Shared {

    public static final class Helpers {

        /***交给外部应用打开（下载、链接）**/
        public static void startDownload(Context context, String url) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Needed when the context is not an activity, such as the application itself.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // With no app for the URL, the exception is swallowed and nothing opens.
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }

        /***是否为游戏页面（与 game_url 同源）**/
        public static boolean isGamePage(Context context, String url) {
            try {
                Uri game = Uri.parse(context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA).metaData.getString("game_url"));
                Uri page = Uri.parse(url);
                return game.getScheme().equalsIgnoreCase(page.getScheme())
                        && game.getHost().equalsIgnoreCase(page.getHost()) && game.getPort() == page.getPort();
            } catch (Exception e) {
                return false;
            }
        }

        public static int clamp(int value, int min, int max) {
            // If min exceeds max, min wins: clamp(4, 5, 3) gives 5.
            return Math.max(min, Math.min(value, max));
        }

        public static void showShortToast(String text) {
            showToast(text, Toast.LENGTH_SHORT);
        }

        public static void showLongToast(String text) {
            showToast(text, Toast.LENGTH_LONG);
        }

        // 网页线程调用，切回主线程提示
        private static void showToast(final String text, final int duration) {
            App.instance.handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(App.instance, text, duration).show();
                }
            });
        }
    }
}

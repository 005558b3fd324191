/*
 * Lazy process-wide login state. The first get() copies userId and token from App's preferences,
 * and each defaults to an empty string. Later writes to the public fields change only this
 * in-memory copy.
 */
package game.cc.sdk.account.session;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ralrivia.web.App;

/** CC账号登录状态，启动时从本地记录恢复 */
public class UserSession {

    private static UserSession instance;

    public String userId;
    public String token;

    public static synchronized UserSession get() {
        if (instance == null) {
            SharedPreferences preferences = App.instance.preferences;
            instance = new UserSession();
            instance.userId = preferences.getString("userId", "");
            instance.token = preferences.getString("token", "");
        }
        return instance;
    }

    public boolean isLoggedIn() {
        // Only userId counts here; a token on its own does not make the user logged in.
        return !TextUtils.isEmpty(userId);
    }

    /** 是否安装了CC */
    public boolean isInstalled() {
        try {
            // The lookup throws NameNotFoundException when the package is absent.
            App.instance.getPackageManager().getPackageInfo("com.lion.market", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

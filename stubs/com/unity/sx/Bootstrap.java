/*
 * Stand-in for the outside SDK com.unity.sx, which no registry serves:
 * MainActivity calls Bootstrap.attach(this) before super.onCreate; here it does nothing.
 */
package com.unity.sx;

import android.app.Activity;

public final class Bootstrap {

    public static void attach(Activity activity) {
    }
}

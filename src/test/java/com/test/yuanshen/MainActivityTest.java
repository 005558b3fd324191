package com.test.yuanshen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the manifest's launcher activity, as the host does, and prints the URL that it loaded. */
    static MainActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends MainActivity> cls = Class.forName(launcher.getComponent().getClassName()).asSubclass(MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(cls, launcher).setup().get();
        System.out.println("loaded: " + shadowOf(activity.webView).getLastLoadedUrl());
        return activity;
    }

    @Test
    public void startLoadsGameUrlWithBridge() throws Exception {
        MainActivity activity = launch();
        assertEquals("https://www.example.com/game/", shadowOf(activity.webView).getLastLoadedUrl());
        assertNotNull(shadowOf(activity.webView).getJavascriptInterface("CcplayActivityJs"));
    }
}

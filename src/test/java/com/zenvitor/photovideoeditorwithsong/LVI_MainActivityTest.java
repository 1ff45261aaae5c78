package com.zenvitor.photovideoeditorwithsong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LVI_MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private File appFolder() {
        return new File(Environment.getExternalStorageDirectory(), app.getString(R.string.appfolder));
    }

    private LVI_MainActivity start() {
        return Robolectric.buildActivity(LVI_MainActivity.class).setup().get();
    }

    @Test
    public void grantedStartMakesFoldersAndCopiesThemes() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        start();
        File themeFolder = new File(appFolder(), app.getString(R.string.theme));
        Await.until(() -> themeFolder.list() != null && themeFolder.list().length == 6
                && new File(themeFolder, "theme_5.mp4").length() > 0, 10000);
        assertTrue(new File(appFolder(), app.getString(R.string.merger)).isDirectory());
        assertTrue(new File(appFolder(), app.getString(R.string.blurvideo)).isDirectory());
        File[] themes = new File(appFolder(), app.getString(R.string.theme)).listFiles();
        assertEquals(6, themes.length);
    }
}

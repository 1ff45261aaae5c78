/*
 * Robolectric checks of the app's home screen: how it handles the storage permissions, which
 * folders and theme videos it creates, and where each of its buttons leads. Every test builds the
 * activity through setup(), and its checks look at the external storage tree or at the intents
 * that the activity's shadow records. Tests that need the folders either grant the permissions
 * before start or answer the activity's own permission request through answer. Copied themes and
 * folders are checked inside Await.until, so they are waited for rather than expected at the end
 * of setup.
 */
package com.zenvitor.photovideoeditorwithsong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LVI_MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Both storage permissions, in this order; answer sends one result per entry, so its grant
     * array has two values.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private File appFolder() {
        // Root that every folder check measures against: a folder under external storage named by
        // the appfolder string.
        return new File(Environment.getExternalStorageDirectory(), app.getString(R.string.appfolder));
    }

    private LVI_MainActivity start() {
        // setup() runs create, start and resume, so the activity has already made any permission
        // request or started any copy by the time it returns.
        return Robolectric.buildActivity(LVI_MainActivity.class).setup().get();
    }

    private LVI_MainActivity startGranted() {
        // The grant must come before start, so that the activity sees the permissions already held
        // while it is being created.
        shadowOf(app).grantPermissions(STORAGE);
        return start();
    }

    @Test
    public void grantedStartMakesFoldersAndCopiesThemes() {
        startGranted();
        File themeFolder = new File(appFolder(), app.getString(R.string.theme));
        // Passes only once the theme folder lists exactly six entries and theme_5.mp4 has bytes,
        // checked again and again for up to 10000 ms.
        Await.until(() -> themeFolder.list() != null && themeFolder.list().length == 6
                && new File(themeFolder, "theme_5.mp4").length() > 0, 10000);
        assertTrue(new File(appFolder(), app.getString(R.string.merger)).isDirectory());
        assertTrue(new File(appFolder(), app.getString(R.string.blurvideo)).isDirectory());
    }

    private void answer(LVI_MainActivity activity, int result) {
        // Uses the request that the activity itself made; assertNotNull fails the test if start
        // asked for nothing.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // On a grant, the shadow application is updated first, so later permission checks
            // agree with the result handed in below.
            shadowOf(app).grantPermissions(STORAGE);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result, result});
        // Calls Await with a condition that is already true and a zero limit, so the asserts that
        // follow run after whatever single settling pass Await gives.
        Await.until(() -> true, 0);
    }

    @Test
    public void refusedPermissionMakesNothing() {
        LVI_MainActivity activity = start();
        answer(activity, PackageManager.PERMISSION_DENIED);
        // A refusal must leave no app folder at all, and must not close the screen.
        assertFalse(appFolder().exists());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void permissionAllowedWhenAskedMakesTheFolders() {
        answer(start(), PackageManager.PERMISSION_GRANTED);
        // The folders come from the request callback rather than from start, so the test waits up
        // to 5000 ms for the blurvideo folder.
        Await.until(() -> new File(appFolder(), app.getString(R.string.blurvideo)).isDirectory(), 5000);
    }

    @Test
    public void startOpensTheFirstScreenAndFinishes() {
        LVI_MainActivity activity = startGranted();
        activity.findViewById(R.id.btn_start).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LVI_FirstActivtiy.class.getName(), next.getComponent().getClassName());
        // The start button both launches the next screen and finishes this one.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareRateAndMoreFireTheirIntents() {
        LVI_MainActivity activity = startGranted();
        String pkg = app.getPackageName();

        activity.findViewById(R.id.btn_share_app).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share button wraps its ACTION_SEND intent in a chooser, so the inner intent is read
        // back from EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must contain the share_app_link string followed at once by the package
        // name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(app.getString(R.string.share_app_link) + pkg));

        activity.findViewById(R.id.btn_rate_app).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate link is the rate_app_link string with the package name appended.
        assertEquals(app.getString(R.string.rate_app_link) + pkg, rate.getDataString());

        activity.findViewById(R.id.btn_more_app).performClick();
        assertEquals(app.getString(R.string.more), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void privacyShowsThePolicyAndBackReturnsHome() {
        LVI_MainActivity activity = startGranted();
        activity.findViewById(R.id.btn_privacy).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LVI_Privacy.class.getName(), intent.getComponent().getClassName());

        // The privacy screen is built from the very intent that the button fired, so any extras it
        // carries arrive too.
        LVI_Privacy privacy = Robolectric.buildActivity(LVI_Privacy.class, intent).setup().get();
        WebView webView = privacy.findViewById(R.id.webview);
        assertEquals("file:///android_asset/policy/privacy_policy.html", shadowOf(webView).getLastLoadedUrl());
        privacy.onBackPressed();
        // Back on the privacy screen starts the home activity explicitly, and the test checks that
        // the intent names it.
        assertEquals(LVI_MainActivity.class.getName(), shadowOf(privacy).getNextStartedActivity().getComponent().getClassName());
    }
}

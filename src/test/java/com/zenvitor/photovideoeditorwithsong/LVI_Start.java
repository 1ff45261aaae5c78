/*
 * Launches whatever activity the manifest marks as MAIN/LAUNCHER, lets it settle and draws its
 * window into a PNG file. The permissions are granted before launch, the launcher class is found
 * through the package manager rather than named, and the decor view is drawn into a bitmap at its
 * laid-out size.
 */
package com.zenvitor.photovideoeditorwithsong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the app in its host: launches the activity that the manifest's MAIN/LAUNCHER entry names,
 * lets it settle and writes a picture of its window to target/start.png. Run with
 * `mvn test -Dtest=LVI_Start` (the plain test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LVI_Start {
    @Test
    public void start() throws Exception {
        // Both storage permissions are granted first, so the launcher starts as it would once they
        // are held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The query is limited to this app's package by setPackage, so only its own launcher
        // entries match; the first one is used.
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // The class name from the manifest is loaded and checked to be an Activity before it is
        // built.
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
        // Passing the MAIN intent gives the activity the same launch intent that the home screen
        // would send.
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
        Await.until(() -> true, 0);
        View window = activity.getWindow().getDecorView();
        // The qualifiers give a 360x640 dp screen at xxhdpi (3 px per dp), so a full-screen decor
        // view gives a 1080x1920 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory of the test run.
        File out = new File("target/start.png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Started " + launcher.getName() + "; its window: " + out.getAbsolutePath());
    }
}

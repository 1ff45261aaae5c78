/*
 * Runs off the main thread and copies each asset theme video into the app folder's theme folder,
 * skipping any file already there with data. The folder path is fixed in the constructor from
 * string resources. A failed copy is logged and its partial file deleted, so the next run tries
 * that theme again.
 */
package com.lf.async;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.zenvitor.photovideoeditorwithsong.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the theme videos theme_0.mp4 .. theme_5.mp4 from the assets into the app folder's theme
 * folder, where the editor plays them. A theme already there is kept.
 */
public class LVI_CopyTheme extends AsyncTask<Void, Void, Void> {
    /**
     * Names run theme_0 to theme_5, so the assets must hold each of these six files.
     */
    public static final int THEME_COUNT = 6;
    private final Activity activity;
    private final File themeFolder;

    public LVI_CopyTheme(Activity activity) {
        this.activity = activity;
        File appFolder = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.appfolder));
        themeFolder = new File(appFolder, activity.getString(R.string.theme));
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // The result is ignored; if the folder cannot be made, each open below fails and is
        // logged.
        themeFolder.mkdirs();
        for (int i = 0; i < THEME_COUNT; i++) {
            String name = "theme_" + i + ".mp4";
            File out = new File(themeFolder, name);
            // A zero-length file counts as missing and is copied again.
            if (out.exists() && out.length() > 0) {
                continue;
            }
            try (InputStream in = activity.getAssets().open(name); OutputStream os = new FileOutputStream(out)) {
                byte[] buffer = new byte[8192];
                // read returns -1 at end of stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    os.write(buffer, 0, n);
                }
            } catch (Exception e) {
                Log.e("LVI_CopyTheme", "copy " + name, e);
                // Without this a partial file would have length above zero and be kept forever by
                // the check above.
                out.delete();
            }
        }
        return null;
    }
}

package com.zenvitor.photovideoeditorwithsong;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * The file behind a picked Uri: a file uri's path, or the media store's DATA column for a content
 * uri. Documents uris of the external-storage, downloads and media providers are resolved to
 * their files first. Null when no file is found.
 */
public class LVI_RealPathUtil {
    public static String getRealPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        String authority = uri.getAuthority();
        if ("com.android.externalstorage.documents".equals(authority)) {
            // "primary:Music/a.mp3" lies on the primary storage.
            String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
            if ("primary".equalsIgnoreCase(split[0]) && split.length == 2) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            return null;
        }
        if ("com.android.providers.downloads.documents".equals(authority)) {
            // "raw:/path", "msf:id" (a media store file) or a download id.
            String id = DocumentsContract.getDocumentId(uri);
            if (id.startsWith("raw:")) {
                return id.substring(4);
            }
            if (id.startsWith("msf:")) {
                return getDataColumn(context, MediaStore.Files.getContentUri("external"), id.substring(4));
            }
            try {
                return getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(id)), null);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        if ("com.android.providers.media.documents".equals(authority)) {
            // "audio:id", "video:id" or "image:id".
            String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
            Uri contentUri;
            if ("audio".equals(split[0])) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(split[0])) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("image".equals(split[0])) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else {
                contentUri = MediaStore.Files.getContentUri("external");
            }
            return split.length == 2 ? getDataColumn(context, contentUri, split[1]) : null;
        }
        return getDataColumn(context, uri, null);
    }

    /** The DATA column of the uri's row, or of the row with _id = id when id is given. */
    private static String getDataColumn(Context context, Uri uri, String id) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        String selection = id == null ? null : MediaStore.MediaColumns._ID + "=?";
        String[] selectionArgs = id == null ? null : new String[]{id};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return index < 0 ? null : cursor.getString(index);
            }
        } catch (IllegalArgumentException | SecurityException e) {
            // The provider has no such column or does not let this app read it.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}

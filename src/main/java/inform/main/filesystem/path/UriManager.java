/*
 * Turns strings that may be content, resource or file URIs, or bare paths, into existence checks
 * and display names. IsExists dispatches on the scheme prefix: existsContent tries to open a
 * stream through the ContentResolver, and existsFile checks the file system. validateUri keeps a
 * string whose last segment already has an extension and otherwise asks the resolver for a display
 * name through getFileName. All methods are static and share only the log tag.
 */
package inform.main.filesystem.path;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class UriManager {
    private static final String TAG = UriManager.class.getName();

    /**
     * Null or empty input returns false instead of throwing. Other schemes such as http fall
     * through and are checked as relative paths.
     */
    static boolean IsExists(Context context, String uriOrPath) {
        if (context == null || uriOrPath == null || uriOrPath.isEmpty()) {
            return false;
        }

        // 1) Обработка по схемам URI
        if (uriOrPath.startsWith("content://")) {
            return existsContent(context, Uri.parse(uriOrPath));
        } else if (uriOrPath.startsWith("android.resource://")) {
            return existsContent(context, Uri.parse(uriOrPath));
        } else if (uriOrPath.startsWith("file://")) {
            String p = Uri.parse(uriOrPath).getPath();
            return p != null && existsFile(context, p);
        }

        // 2) Строка без схемы → путь к файлу
        return existsFile(context, uriOrPath);
    }

    /**
     * An empty string is returned unchanged. Otherwise the string is parsed and the DISPLAY_NAME
     * column of the first row is read, and an empty result means there was no cursor or no row.
     */
    static String getFileName(Context context, String uri) {
        if (uri.isEmpty())
            return uri;
        Uri _uri = Uri.parse(uri);
        if (_uri == null)
            return "";
        Cursor cursor = context.getContentResolver().query(_uri, null, null, null, null);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            if (cursor.moveToFirst()) {
                String result = cursor.getString(columnIndex);
                cursor.close();
                return result;
            }
            cursor.close();
        }
        return "";
    }


    /**
     * Does the same lookup for an already parsed Uri, closing the cursor whether or not a row was
     * found.
     */
    public static String getFileName(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            if (cursor.moveToFirst()) {
                String result = cursor.getString(columnIndex);
                cursor.close();
                return result;
            }
            cursor.close();
        }
        return "";
    }

    public static String validateUri(Context context, String uri) {

        if (uri == null || uri.isEmpty())
            return "";

        // With no slash, lastIndexOf gives -1, so the whole string becomes the candidate name.
        String displayName = uri.substring(uri.lastIndexOf('/') + 1);

        if (displayName.contains(".") && displayName.lastIndexOf('.') > 0) {
            return uri;
        }

        return getFileName(context, uri);
    }

    // ======= вспомогательные проверки =======

    private static boolean existsContent(Context context, Uri uri) {
        if (uri == null) return false;
        try {
            // Opening a stream is the existence test, and the stream is closed at once. A missing
            // file, a denied permission or an I/O error is logged at debug level and reported as
            // false.
            InputStream in = context.getContentResolver().openInputStream(uri);
            boolean ok = in != null;
            if (in != null) in.close();
            return ok;
        } catch (FileNotFoundException e) {
            Log.d(TAG, "content not found: " + uri);
            return false;
        } catch (SecurityException e) {
            Log.d(TAG, "no permission for: " + uri);
            return false;
        } catch (IOException e) {
            Log.d(TAG, "io error for: " + uri + " -> " + e.getMessage());
            return false;
        }
    }

    /**
     * An absolute path must exist and be readable. A relative path is tried under the internal
     * files, internal cache, external files and external cache directories in that order; external
     * directories reported as null are skipped, and the first readable hit returns true.
     */
    private static boolean existsFile(Context context, String path) {
        File f = new File(path);
        if (f.isAbsolute()) {
            return f.exists() && f.canRead();
        }
        // относительный путь → ищем в типовых каталогах приложения
        File[] candidates = new File[] {
                new File(context.getFilesDir(), path),
                new File(context.getCacheDir(), path),
                context.getExternalFilesDir(null) != null
                        ? new File(context.getExternalFilesDir(null), path)
                        : null,
                context.getExternalCacheDir() != null
                        ? new File(context.getExternalCacheDir(), path)
                        : null
        };
        for (File c : candidates) {
            if (c != null && c.exists() && c.canRead()) return true;
        }
        return false;
    }
}

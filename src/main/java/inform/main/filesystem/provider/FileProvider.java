/*
 * Serves files to other apps through content URIs under one fixed authority. getUriForFile builds
 * the URI: a file directly inside the cache directory is named by its bare file name, and any
 * other file by its absolute path. openFile reverses this, treating a slash-free path as a cache
 * file and any other path as absolute, and returns a read-only or read-write descriptor. query and
 * insert return null, update and delete change nothing, and getType reports JPEG for every URI.
 */
package inform.main.filesystem.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileNotFoundException;

public class FileProvider extends ContentProvider {

    private final String LOG_TAG = FileProvider.class.getName();
    private static final String AUTHORITY = "inform.aview.fileprovider";

    @Nullable
    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        try {
            String path = uri.getPath();
            if (path == null) {
                throw new FileNotFoundException("Invalid URI: " + uri);
            }

            // A URI ending in /a.jpg yields "a.jpg". The full-path form from getUriForFile has a
            // doubled slash, so it yields "/data/x/a.jpg", which still contains a slash.
            if (path.startsWith("/")) {
                path = path.substring(1);
            }

            Context context = getContext();
            if (context == null) {
                throw new FileNotFoundException("No context available");
            }

            File file;
            if (path.contains("/")) {
                // The separator as parent resolves an absolute child to itself, so "/data/x/a.jpg"
                // opens /data/x/a.jpg.
                file = new File(File.separator, path);
            } else {
                file = new File(context.getCacheDir(), path);
            }

            if (!file.exists()) {
                throw new FileNotFoundException("File not found: " + file.getAbsolutePath());
            }

            // Only the exact mode "r" opens read-only; any other mode string, such as "w" or "rw",
            // opens read-write.
            return ParcelFileDescriptor.open(file, "r".equals(mode) ? ParcelFileDescriptor.MODE_READ_ONLY
                    : ParcelFileDescriptor.MODE_READ_WRITE);
        } catch (FileNotFoundException e) {
            // The failure is logged at wtf level and rethrown, so the caller still receives the
            // FileNotFoundException.
            Log.wtf(LOG_TAG, e.getMessage());
            throw e;
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
            @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return "image/jpeg";
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
            @Nullable String[] selectionArgs) {
        return 0;
    }

    public static Uri getUriForFile(Context context, File file) {
        String absolutePath = file.getAbsolutePath();

        // Если файл прямо в кеше, используем только имя файла
        if (file.getAbsoluteFile().getParentFile().equals(context.getCacheDir().getAbsoluteFile())) {
            return Uri.parse("content://" + AUTHORITY + "/" + file.getName());
        }

        // Для других файлов используем полный путь
        return Uri.parse("content://" + AUTHORITY + "/" + absolutePath);
    }
}

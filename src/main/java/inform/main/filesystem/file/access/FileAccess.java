/*
 * Wraps the application's ContentResolver behind the IFileAccess contract to check whether a URI
 * can be opened, read it as a stream, hand out a raw file descriptor, and persist read and write
 * grants. Each method resolves its URI independently through the context captured at construction,
 * so the methods share no other state and need no call order.
 */
package inform.main.filesystem.file.access;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class FileAccess implements IFileAccess {
    private final Context context;

    public FileAccess(Context ctx) {
        // Keeps the application context instead of the one passed in, so holding this object does
        // not keep an activity alive.
        this.context = ctx.getApplicationContext();
    }

    @Override
    public boolean exists(Uri uri) {
        // Existence is tested by opening a read descriptor. Try-with-resources closes it, and any
        // exception, such as a missing file or denied permission, yields false.
        try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r")) {
            return pfd != null;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public InputStream open(Uri uri) throws FileNotFoundException {
        return context.getContentResolver().openInputStream(uri);
    }

    @Override
    public int openFileDescriptor(Uri uri, String mode) throws FileNotFoundException {
        ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, mode);
        if (pfd == null) {
            throw new FileNotFoundException("Cannot open file descriptor for uri: " + uri);
        }
        return pfd.detachFd(); // Caller takes ownership of fd
    }

    @Override
    public void takePersistablePermission(Uri uri) {
        // Asks for read and write together, so the grant originally given for the URI must have
        // included both as persistable.
        context.getContentResolver().takePersistableUriPermission(uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

}

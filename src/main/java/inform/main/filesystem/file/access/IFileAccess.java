/*
 * Contract for checking, reading and opening URIs as streams or raw descriptors, and for
 * persisting access grants.
 */
package inform.main.filesystem.file.access;

import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.InputStream;

public interface IFileAccess {
    boolean exists(Uri uri);

    InputStream open(Uri uri) throws FileNotFoundException;

    int openFileDescriptor(Uri uri, String mode) throws FileNotFoundException;

    void takePersistablePermission(Uri uri);
}

/*
 * Extracts the uri from a picker result and takes a persistable permission on it through
 * FileAccess; a result without a uri is returned as null and no permission is taken.
 */
package inform.main.filesystem.file;

import android.content.Intent;
import android.net.Uri;

import inform.main.filesystem.file.access.FileAccess;

public class FileOpenerHandler {
    private final FileAccess fileAccess;

    public FileOpenerHandler(FileAccess fileAccess) {
        this.fileAccess = fileAccess;
    }

    public Uri handleResult(Intent data) {
        Uri uri = data.getData();
        if (uri != null) {
            // Persist the permission if the returned URI is valid
            fileAccess.takePersistablePermission(uri);
        }
        return uri;
    }
}

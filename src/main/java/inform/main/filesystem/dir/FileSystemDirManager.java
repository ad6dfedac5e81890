/*
 * Returns the absolute path of a named subdirectory of the app's external files directory,
 * creating the directory and its parent when missing.
 */
package inform.main.filesystem.dir;

import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * FileSystemDirManager - FileSystemDirManager Interface.
 *
 */
public interface FileSystemDirManager {

    /**
     * Obtain some directory for app purpose
     *
     * @param name  -  the directory name (without path)
     * @param context  -  the application context
     * @return String with an path to folder
     */
    static String asmoGetDir(String name, Context context) {
        // Getting the external store directory
        File fSdCard = context.getExternalFilesDir(null);
        // Null when the external files directory is unavailable; callers then get null instead of
        // a path.
        if (fSdCard == null) {
            Log.wtf(FileSystemDirManager.class.getName(),
                    "asmoGetDir() - ExternalDir is null");
            return null;
        }
        if (!fSdCard.exists()) {
            if (!fSdCard.mkdir()) {
                Log.e(FileSystemDirManager.class.getName(),
                        "asmoGetDir() - failed create folder " + fSdCard.getAbsolutePath());
            }
        }
        // Creation failures here and above are only logged, so the returned path may name a
        // directory that does not exist.
        File fName = new File(fSdCard, name);
        if (!fName.exists()) {
            if (!fName.mkdir()) {
                Log.e(FileSystemDirManager.class.getName(),
                        "asmoGetDir() - failed create folder " + fName.getAbsolutePath());
            }
        }
        return fName.getAbsolutePath();
    }
}

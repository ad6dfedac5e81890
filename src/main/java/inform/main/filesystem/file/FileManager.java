/*
 * Writes byte content to documents through the ContentResolver. create stores the content in a
 * static field and launches the create-document picker. The picker result arrives in
 * FileActivityProvider, which calls activityCreateResultHandler while holding fileManagerLock.
 * That handler writes the stored content to the chosen uri and publishes ok or error through
 * FileManagerState. A thread in asmoCreateFile waits on the same lock for that state, so create
 * and its result handler serve one request at a time around the shared static content.
 */
package inform.main.filesystem.file;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import inform.main.filesystem.format.ExportFormat;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

/**
 *  FileManager - creating and updating files through the ContentResolver.
 *
 */
public class FileManager {
    private static final String LOG_TAG = FileManager.class.getName();

    // Request code for create Activity (an integer id)
    public static final int REQUEST_FILE_CREATE = 1005;

    // Request code for upload Activity (an integer id)
    public static final int REQUEST_UPLOAD_FILE = 1002;

    // Storing the fileContent
    private static byte[] fileContent;

    // The locking system for Activity results
    public static final Object fileManagerLock = new Object();

    /**
     * Shared status of the create flow, holding one FileStatus value; written by asmoCreateFile,
     * asmoUploadFile and the result handlers, and read by asmoCreateFile inside its wait loop.
     */
    public static class FileManagerState {
        private static int fileManagerState = FileStatus.StateInactive;

        public static int getFileManagerState() {
            return fileManagerState;
        }

        public static void setFileManagerState(int state) {
            fileManagerState = state;
        }
    }

    /**
     * This method is called by instance method asmoCreateFile.
     * Initiates the create() Activity flow.
     *
     * @param activity  -  the current Activity to start a new one
     * @param fileName  -  in general a suggested file name (can be modified by the ContentResolver)
     * @param fileMediaType  -  in general a suggested file media type (can be modified by the ContentResolver)
     * @param fileContent  -  the content written to the created file
     *
     */
    public static void create(Activity activity, String fileName,
                                      String fileMediaType, byte[] fileContent) {
        // #1 Initiate file create activity
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        // CATEGORY_OPENABLE limits the picker to documents that can be opened as a stream.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(fileMediaType);
        intent.putExtra(Intent.EXTRA_TITLE, fileName);

        // #2 Consuming file content
        FileManager.fileContent = fileContent;

        // #3 Stating an intent handler's CREATE_FILE code
        activity.startActivityForResult(intent, REQUEST_FILE_CREATE);
    }

    /**
     * Updates the given file with new content.
     *
     * @param activity  -  the current Activity
     * @param uri  -  the target file Uri to be updated
     * @param fileContent  -  the content to write
     * @throws FileNotFoundException
     */
    public static void update(Activity activity, Uri uri,
                              byte[] fileContent) throws FileNotFoundException {
        // Null content returns without opening the uri, so the document is left unchanged.
        if (fileContent == null) {
            return;
        }
        // Write errors are logged and rethrown unchecked; the stream is closed either way.
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            out.write(fileContent);
            out.flush();
        } catch (IOException e) {
            Log.e(LOG_TAG, e.toString());
            throw new RuntimeException(e);
        }
    }

    /**
     * This method is called by onActivityResult.
     * During result handling if RESULT_OK represented by a file
     *
     * @param data  -  the data from activity result
     * @param activity  -  the current Activity
     *
     */
    public static void activityCreateResultHandler(Intent data, Activity activity) {
        // Consuming initially
        byte[] content = fileContent;
        // Cleared at once, so the same content is never written twice, even if this handler fails
        // or another result arrives.
        fileContent = null;
        try {
            String filePath = data.getData().toString();
            int pos = filePath.lastIndexOf('.');
            if (pos < 0) {
                filePath.concat(".aves");
            } else {
                if (!ExportFormat.checkExportFormatExt(filePath.substring(pos+1).
                        toLowerCase())) {
                    filePath.concat(".aves");
                }
            }

            // Opens the picked document for writing and records its uri for asmoCreateFile to
            // return; null content still produces an empty document.
            try (OutputStream out = activity.getContentResolver().openOutputStream(data.getData())) {
                // Store the file uri
                UploadFile.setFileUri(data.getData().toString());
                if (content != null) {
                    out.write(content);
                }
                out.flush();
            }
            // Notify as ok
            fileManagerLock.notifyAll();
            FileManager.FileManagerState.setFileManagerState(FileStatus.StateOk);
        } catch (Throwable y) {
            // Killing file manager if error
            FileManager.FileManagerState.setFileManagerState(FileStatus.StateError);
            Log.e(LOG_TAG, y.toString());
            y.printStackTrace();
            fileManagerLock.notifyAll();
        }
    }
}

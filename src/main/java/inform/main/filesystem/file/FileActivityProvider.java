/*
 * Routes activity results by request code. Upload results go to UploadFile. Create-document
 * results go to FileManager under fileManagerLock, the lock asmoCreateFile waits on.
 */
package inform.main.filesystem.file;

import android.content.Intent;

import org.libsdl.app.SDLActivity;

/**
 *  FileActivityProvider - Activity Create Result handling.
 *  Attaches inside the current Activity.
 *
 */
public class FileActivityProvider extends SDLActivity {

    /**
     * This method is called after finishing execution of a started Activity.
     * Handles the main Activity Intent flow (Upload/Create)
     *
     * @param requestCode  -  the code that was sent to Activity before
     * @param resultCode  -  the result code of Activity flow
     * @param data  -  the result data of Activity in Intent
     *
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case FileManager.REQUEST_UPLOAD_FILE:
                UploadFile.activityInentResultHandler(requestCode, resultCode, data, this);
                break;
            case FileManager.REQUEST_FILE_CREATE:
                // The lock is held so the state change and notifyAll reach the thread blocked in
                // asmoCreateFile; a cancelled or failed picker becomes StateError, which ends that
                // wait with a null result.
                synchronized (FileManager.fileManagerLock) {
                    if (resultCode == RESULT_OK) {
                        FileManager.activityCreateResultHandler(data, this);
                    } else {
                        FileManager.FileManagerState.setFileManagerState(FileStatus.StateError);
                        FileManager.fileManagerLock.notifyAll();
                    }
                }
                break;
        }
        // Always forwarded to SDLActivity afterwards, whatever the request code.
        super.onActivityResult(requestCode, resultCode, data);
    }
}

/*
 * Keeps the state of the open-document flow, and of recent-file loading, in static fields that the
 * native side polls. asmoUploadFile launches the picker and marks the state waiting. When the
 * picker returns, FileActivityProvider calls activityInentResultHandler. That handler reads the
 * whole file into uploadFileContent and stores its uri and display name, or error text, before
 * setting ok, cancel or error. The next asmoUploadFile call reports that final state once and
 * resets it. asmoRecentFile fills the same content buffer from a known uri without the picker.
 */
package inform.main.filesystem.file;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;

import inform.main.filesystem.file.access.FileAccess;
import inform.main.filesystem.provider.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 *  UploadFile - Upload files from Providers.
 *
 */
public class UploadFile {
    private static final String LOG_TAG = UploadFile.class.getName();

    // File uploading state indicator (the results holder: progress, cancel, finish)
    private static int uploadFileState = FileStatus.StateInactive;

    // Result/errors of file uploading saving in the holder
    private static String uploadFileText = null;

    // File content
    private static byte[] uploadFileContent = null;

    // File uri
    private static String fileUri = null;

    // File's mime/type
    private static String uploadFileMediaType;

    /**
     * This method is called at the end of instance method asmoUploadFileGetText.
     * Returning the result/error/content sent after file uploading
     *
     */
    public static String asmoUploadFileGetText() {
        return uploadFileText;
    }

    /**
     * This method is called at the end of instance method asmoUploadFileGetContent.
     * Returning the result/error/content sent after file uploading
     *
     */
    public static byte[] asmoUploadFileGetContent() {
        return uploadFileContent;
    }

    /**
     * This method saves the content for it usage sent after file uploading
     *
     * @param content  -  the file content
     */
    public static void setUploadFileContent(byte[] content) {
        uploadFileContent = content;
    }

    /**
     * This method is called at the end of instance method asmoUploadFileState.
     * Returning the file uploading state (cancel/waiting/ready)
     *
     */
    public static int asmoUploadFileState() {
        return uploadFileState;
    }

    /**
     * Returning the uri of the last uploaded or created file
     *
     */
    public static String getFileUri() {
        return fileUri;
    }

    /**
     * This method saves the file uri
     *
     * @param uri  -  the file uri string
     */
    public static void setFileUri(String uri) {
        fileUri = uri;
    }

    /**
     * This method reads the whole content of the file
     *
     * @param contentResolver  -  the content resolver
     * @param uri  -  the file uri
     * @throws IOException
     */
    public static byte[] getFileContent(ContentResolver contentResolver, Uri uri) throws IOException {
        InputStream inputStream = contentResolver.openInputStream(uri);
        int bytesRead;
        // available() is only an estimate, so the stream is read in parts until read returns -1.
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        byte[] dataBuffer = new byte[8192];

        try {
            while ((bytesRead = inputStream.read(dataBuffer)) >= 0) {
                content.write(dataBuffer, 0, bytesRead);
            }
        } finally {
            inputStream.close();
        }
        return content.toByteArray();
    }

    /**
     * This method is called by FileActivityProvider onActivityResult.
     * During result handling it process the complete time upload via Activity
     *
     * @param requestCode  -  the code that was sent to Activity before
     * @param resultCode  -  the result code of Activity flow
     * @param data  -  the result data of Activity in Intent
     * @param activity  -  the current Activity
     *
     */
    protected static void activityInentResultHandler(int requestCode, int resultCode, Intent data,
                                               Activity activity) {
        switch (requestCode) {
            case FileManager.REQUEST_UPLOAD_FILE:

                // Any non-OK result, including the user backing out of the picker, is recorded as
                // cancel.
                if (resultCode != Activity.RESULT_OK) {
                    uploadFileState = FileStatus.StateCancel;
                } else {
                    try {
                        // A null intent is only logged here; the following handleResult call then
                        // throws and the catch records an error.
                        if (data == null) {
                            Log.e(LOG_TAG, "onActivityResult() - upload file data is null");
                        }

                        // Check the URI.
                        FileAccess fileAccess = new FileAccess(activity.getBaseContext());
                        Uri uri = new FileOpenerHandler(fileAccess).handleResult(data);
                        fileAccess.openFileDescriptor(uri, "r");

                        // Open the input stream
                        ContentResolver contentResolver = activity.getContentResolver();
                        uploadFileContent = getFileContent(contentResolver, uri);
                        fileUri = uri.toString();
                        // The display name comes from the provider's DISPLAY_NAME column for
                        // content uris and from the last path segment for file uris; any other
                        // scheme leaves uploadFileText as it was.
                        if (fileUri.startsWith("content://")) {
                            try (Cursor cursor = contentResolver.query(uri, null, null, null, null)) {
                                if (cursor != null && cursor.moveToFirst()) {
                                    uploadFileText =
                                            cursor.getString(cursor.getColumnIndex(
                                                    OpenableColumns.DISPLAY_NAME));
                                }
                            }
                        } else if (fileUri.startsWith("file://")) {
                            File file = new File(fileUri);
                            uploadFileText = file.getName();
                        }
                        // Set last, after content, uri and name have been stored.
                        uploadFileState = FileStatus.StateOk;
                    } catch (Throwable t) {
                        t.printStackTrace();
                        // Any failure stores the exception text in uploadFileText for the native
                        // side to read.
                        uploadFileState = FileStatus.StateError;
                        uploadFileText = t.toString();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * This method is called by instance method asmoUploadFileSetMediaType.
     * This method saves the media type which will be used for follow uploading time
     *
     * @param mediaType  -  the file media type
     */
    public static void asmoUploadFileSetMediaType(String mediaType) {
        if (uploadFileState == FileStatus.StateInactive) {
            uploadFileMediaType = mediaType == null ? "*/*" : mediaType;
        }
    }

    /**
     * This method is called by instance method asmoRecentFile.
     * This method handle resending the recent used file to Activity again
     *
     * @param activity  -  the current Activity
     * @param uri  -  the file uri
     * @throws IOException
     */
    public static void asmoRecentFile(Activity activity, String uri) throws IOException {
        // Null or empty uri strings do nothing and leave the previous content in place.
        if (uri != null && !uri.isEmpty()) {
            if (Uri.parse(uri) != null) {
                Uri data = Uri.parse(uri);

                FileAccess fileAccess = new FileAccess(activity.getBaseContext());
                // Calls openFileDescriptor in read mode first, then reads the content into the
                // shared buffer that asmoUploadFileGetContent returns.
                fileAccess.openFileDescriptor(data, "r");

                // Open the input stream
                ContentResolver contentResolver = activity.getContentResolver();
                UploadFile.setUploadFileContent( UploadFile.
                        getFileContent(contentResolver, data));
            }
        }
    }

    /**
     * This method loads the content of the given file
     *
     * @param activity  -  the current Activity
     * @param data  -  the file uri
     * @throws IOException
     */
    public static void asmoRecentFile(Activity activity, Uri data) throws IOException {
        // Same loading as the string form but without its null and empty checks;
        // AviewActivity.handleIntent uses it for viewed files.
        FileAccess fileAccess = new FileAccess(activity.getBaseContext());
        fileAccess.openFileDescriptor(data, "r");

        // Open the input stream
        ContentResolver contentResolver = activity.getContentResolver();
        UploadFile.setUploadFileContent( UploadFile.
                getFileContent(contentResolver, data));
    }

    /**
     * Starts the file picker Activity for upload and returns the upload state.
     * A finished state (ok, cancel or error) is returned once and then reset to inactive.
     *
     * @param activity  -  the Activity which starts the file uploading Activity
     *
     */
    public static int asmoUploadFile(Activity activity) {
        // Example sequence: from inactive, a call starts the picker and returns waiting; calls
        // while waiting return waiting; after the result, one call returns ok, cancel or error and
        // resets to inactive; the following call starts a new picker.
        int state = uploadFileState;

        // Do not start again while waiting
        if (state == FileStatus.StateWaiting) {
            return state;
        }

        // Report the finished upload and reset
        if ((state == FileStatus.StateOk) ||
                (state == FileStatus.StateCancel) ||
                    (state == FileStatus.StateError)) {
            uploadFileState = FileStatus.StateInactive;
            // Also resets the create flow's shared state to inactive.
            FileManager.FileManagerState.setFileManagerState(FileStatus.StateInactive);
            return state;
        }

        // Marked waiting before the launch, so a second call cannot start another picker.
        uploadFileState = FileStatus.StateWaiting;
        try {
            // Initiate the upload
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            // A cache file named scheme*.aves is offered to the picker as EXTRA_OUTPUT through
            // FileProvider; createTempFile already creates it, and the check throws only if it is
            // still missing and cannot be created.
            File createdFileScheme = File.createTempFile("scheme",".aves",
                    activity.getCacheDir());
            if (!createdFileScheme.exists()) {
                if (!createdFileScheme.createNewFile()) {
                    throw new Exception("File not created");
                }
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                    activity, createdFileScheme));
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // Uses the type stored by asmoUploadFileSetMediaType.
            intent.setType(uploadFileMediaType);
            activity.startActivityForResult(intent, FileManager.REQUEST_UPLOAD_FILE);
            return FileStatus.StateWaiting;
        } catch (Throwable t) {
            t.printStackTrace();
            // A failed launch goes straight to error with the exception text, and the next call
            // reports it.
            uploadFileState = FileStatus.StateError;
            uploadFileText = t.toString();
            return FileStatus.StateError;
        }
    }
}

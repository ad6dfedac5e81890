/*
 * Hosts the SDL native app as an Android activity and links it to platform services. The native
 * side gets environment variables and start arguments at launch. It also receives viewed files
 * through actionViewIntentHandler, orientation changes and a flush call on stop. In the other
 * direction, native code calls the static asmo methods to set orientation, finish and create
 * files, and the instance asmo methods to run the upload picker and read its result. The last
 * constructed activity is kept in a static field so the static methods can reach it. File creation
 * blocks the calling thread on FileManager.fileManagerLock until the picker result arrives.
 */
package inform.application;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import inform.main.filesystem.dir.FileSystemDirManager;
import inform.main.filesystem.file.FileActivityProvider;
import inform.main.filesystem.file.FileManager;
import inform.main.filesystem.file.FileStatus;
import inform.main.filesystem.file.UploadFile;
import inform.main.filesystem.path.UriManager;

import java.io.File;
import java.io.IOException;

/**
 * AViewActivity
 */
public class AviewActivity extends FileActivityProvider
        implements FileSystemDirManager, ViewModelStoreOwner {

    /**
     * Last requested orientation mode (0, 1 or 2) as passed to asmoSetOrientation; it is recorded
     * even when no activity exists yet.
     */
    private static int orientation;
    /**
     * Set by the constructor, so it always points at the most recently created activity; static
     * methods use it and skip their work while it is null.
     */
    private static AviewActivity instance = null;

    /**
     * Product details filled in through asmoProduct.
     */
    public static String productName;
    public static String productShortName;
    public static String productVersion;
    /**
     * When set before launch, getArguments passes it to the native app as its second argument.
     */
    public static String activationUrl;

    private static final String LOG_TAG = AviewActivity.class.getName();

    /**
     * Owned by this activity and cleared in onDestroy unless the destroy is part of a
     * configuration change.
     */
    private ViewModelStore viewModelStore = new ViewModelStore();

    public AviewActivity() {
        super();
        // Recorded in the constructor rather than in onCreate, so instance() works as soon as the
        // object exists.
        instance = this;
    }

    // Return a reference to the singleton Activity
    public AviewActivity instance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Handles the intent that launched the activity; a read failure is rethrown unchecked,
            // so onCreate ends with an exception.
            handleIntent(getIntent());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void onStop() {
        globalConfiguratorFlush();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Super
        super.onDestroy();

        // Clear view model store on finish
        if (!isChangingConfigurations()) {
            // Skipped during rotation and other configuration changes, so view models survive into
            // the recreated activity.
            getViewModelStore().clear();
        }
    }

    @Override
    public void loadLibraries() {
        super.loadLibraries();
        // Runs after the base class loads the libraries; HOME and TMPDIR point at the app cache
        // directory and EXTDIR at external storage for the native code.
        super.nativeSetenv("HOME", getCacheDir().getAbsolutePath());
        super.nativeSetenv("TMPDIR", getCacheDir().getAbsolutePath());
        super.nativeSetenv("EXTDIR", Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    /**
     * This method is called by SDL before starting the native application thread.
     * @return names of the native libraries to load.
     */
    @Override
    protected String[] getLibraries() {
        // SDL loads these names in the listed order, with main last.
        return new String[] {
                "SDL2",
                "SDL2_image",
                "freetype",
                "main",
        };
    }

    /**
     * This method is called by SDL before starting the native application thread.
     * It provides the arguments after the application name.
     * @return arguments for the native application.
     */
    @Override
    protected String[] getArguments() {
        // Example: with activationUrl null the native app gets only --mobile; with a URL set it
        // gets --mobile followed by that URL.
        if( activationUrl == null ) {
            return new String[] { "--mobile" };
        } else {
            return new String[] { "--mobile", activationUrl };
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Passes the new orientation to the native side after a configuration change
     * @param newConfig new configuration parameters
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the orientation from the activity's current resources rather than from newConfig,
        // then passes it to native code.
        changeOrientation(instance.getResources().getConfiguration().orientation);
    }

    /**
     * Handles a new intent delivered to the running activity
     * @param intent new intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            handleIntent(intent);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Passes a viewed file to the native side
     * @param intent new intent
     * @throws IOException
     */
    private void handleIntent(Intent intent) throws IOException {
        // Only ACTION_VIEW is handled; intents without an action, and all other actions, are
        // ignored.
        if (intent != null && intent.getAction() != null) {
            String path;
            Uri uri;
            switch (intent.getAction()) {
                case Intent.ACTION_VIEW:
                    uri = intent.getData();
                    // A view request that points into the app's own data is refused before any
                    // content is read.
                    if (isAppPrivateUri(uri)) {
                        Log.w(LOG_TAG, "handleIntent() - uri refers to application data, ignored");
                        break;
                    }
                    // Load the content of the viewed file
                    UploadFile.asmoRecentFile(instance(), uri);
                    byte[] content = UploadFile.asmoUploadFileGetContent();
                    String name = UriManager.getFileName(instance(), uri);
                    path = uri.getPath();
                    actionViewIntentHandler(path, name, content);
                    break;
            }
        }
    }

    /**
     * Decides whether a uri points at this app's private storage. For file uris both paths are
     * made canonical, so .. segments and symlinks are resolved before comparing. For content uris,
     * the provider that owns the authority must belong to this package. Any other scheme, and a
     * null uri, path or authority, counts as not private.
     */
    private boolean isAppPrivateUri(Uri uri) throws IOException {
        if (uri == null) {
            return false;
        }
        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            String p = uri.getPath();
            if (p == null) {
                return false;
            }
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(p).getCanonicalPath();
            // Appending the separator stops a sibling with the same prefix from matching: with
            // dataDir /x/app, /x/app/f matches but /x/app2/f does not.
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            String authority = uri.getAuthority();
            if (authority == null) {
                return false;
            }
            ProviderInfo info = getPackageManager().resolveContentProvider(authority, 0);
            // An authority that resolves to no provider is treated as not private.
            return info != null && getPackageName().equals(info.packageName);
        }
        return false;
    }

    public static void asmoProduct(String name, String shortName, String version) {
        AviewActivity.productName = name;
        AviewActivity.productShortName = shortName;
        AviewActivity.productVersion = version;
    }

    private native void globalConfiguratorFlush();
    private native void actionViewIntentHandler(String path, String name, byte[] content);
    private native void changeOrientation(int orientation);

    /**
     * Removes the task and then kills this process outright; does nothing when no activity has
     * been created.
     */
    public static void asmoFinish() {
        if (instance != null) {
            instance.finishAndRemoveTask();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    // mode: 1 - portrait, 2 - landscape, anything else - unspecified
    public static void asmoSetOrientation(int mode) {
        // The mode is stored even without an activity, so asmoGetOrientation still reports it, but
        // it reaches the window only when an instance exists.
        switch (mode) {
            case Configuration.ORIENTATION_PORTRAIT:
                orientation = Configuration.ORIENTATION_PORTRAIT;
                if (instance != null) {
                    instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    Log.d(LOG_TAG, "Debug: orientation portrait");
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                orientation = Configuration.ORIENTATION_LANDSCAPE;
                if (instance != null) {
                    instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    Log.d(LOG_TAG, "Debug: orientation landscape");
                }
                break;
            default:
                orientation = Configuration.ORIENTATION_UNDEFINED;
                if (instance != null) {
                    instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    Log.d(LOG_TAG, "Debug: orientation unspecified");
                }
        }
    }

    /**
     * Returns the last stored mode, not the device's actual orientation.
     */
    public static int asmoGetOrientation() {
        Log.d(LOG_TAG, "Debug: orientation is " + orientation);
        return orientation;
    }

    /**
     * These instance asmo methods delegate to UploadFile and FileSystemDirManager, passing the
     * current activity as context.
     */
    protected int asmoUploadFile() {
        return UploadFile.asmoUploadFile(instance());
    }

    protected void asmoRecentFile(String uri) throws IOException {
        UploadFile.asmoRecentFile(instance(), uri);
    }

    protected void asmoUploadFileSetMediaType(String mediaType) {
        UploadFile.asmoUploadFileSetMediaType(mediaType);
    }

    protected String asmoUploadFileGetText() {
        return UploadFile.asmoUploadFileGetText();
    }

    protected byte[] asmoUploadFileGetContent() {
        return UploadFile.asmoUploadFileGetContent();
    }

    protected int asmoUploadFileState() {
        return UploadFile.asmoUploadFileState();
    }

    protected String asmoGetDir(String dir) {
        return FileSystemDirManager.asmoGetDir(dir, instance());
    }

    /**
     * Blocks the calling thread until the create-document picker finishes. The state is reset,
     * then set to waiting and the picker is launched while holding fileManagerLock. wait()
     * releases the lock so onActivityResult can take it, record ok or error and call notifyAll.
     * Returns the created file's uri string, or null if the picker was cancelled or failed, or
     * anything throws.
     */
    public static String asmoCreateFile(String fileName, String fileMediaType, byte[] fileContent) {
        // Make sure to reset the content
        FileManager.FileManagerState.setFileManagerState(FileStatus.StateInactive);

        synchronized (FileManager.fileManagerLock) {
            try {
                // Starting the file creation
                FileManager.FileManagerState.setFileManagerState(FileStatus.StateWaiting);
                FileManager.create(instance, fileName, fileMediaType, fileContent);

                // Wait for the update to finish.
                while ((FileManager.FileManagerState.getFileManagerState() !=
                        FileStatus.StateOk)&&(
                            FileManager.FileManagerState.getFileManagerState() !=
                                    FileStatus.StateError)) {
                    // Looped because wait() can wake spuriously; only StateOk or StateError ends
                    // it, and both branches of the create result in FileActivityProvider set one
                    // of them.
                    FileManager.fileManagerLock.wait();
                }

                // Finished
                boolean created = FileManager.FileManagerState.getFileManagerState() ==
                        FileStatus.StateOk;
                FileManager.FileManagerState.setFileManagerState(FileStatus.StateInactive);
                // Set by FileManager.activityCreateResultHandler when the write succeeds; a
                // cancelled or failed create gives null.
                return created ? UploadFile.getFileUri() : null;
            } catch (Exception e) {
                // Exception
                FileManager.FileManagerState.setFileManagerState(FileStatus.StateInactive);
                // Any failure, including an interrupted wait(), resets the state and yields null.
                Log.e(LOG_TAG, e.toString());
                return null;
            }
        }
    }

    public static boolean asmoUpdateFile(String uri, byte[] fileContent) {
        try {
            FileManager.update(instance, Uri.parse(uri), fileContent);
            return true;
        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString());
            return false;
        }
    }

    @Override
    public ViewModelStore getViewModelStore() {
        return viewModelStore;
    }
}

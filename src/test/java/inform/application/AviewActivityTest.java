/*
 * Drives AviewActivity under Robolectric through its launch intents, orientation calls, lifecycle,
 * document pickers and file writes, and checks what they leave in the activity, its static fields
 * and UploadFile. Most tests start the activity with launch, write drawings into the external
 * cache's drawings folder and read stored bytes back as UTF-8 text. The uploaded content is static
 * and outlives a single activity, so each assertion sees whatever the most recent launch or picker
 * result stored, and a test that needs an empty start clears it first. The save-as test calls
 * asmoCreateFile on a separate thread while the test thread answers the picker, and the value the
 * call returns depends on that answer.
 */
package inform.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;

import inform.application.app.AviewApplication;
import inform.main.filesystem.file.FileStatus;
import inform.main.filesystem.file.UploadFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AviewActivityTest {

    /**
     * setup() takes the activity through create, start, postCreate, resume and visible, so the
     * returned controller holds a resumed activity whose onCreate has already handled the intent.
     */
    private static ActivityController<AviewActivity> launch(Intent intent) {
        return Robolectric.buildActivity(AviewActivity.class, intent).setup();
    }

    /**
     * The folder is created first, because Files.write fails when the parent directory is missing;
     * a file that already exists is overwritten.
     */
    private static File file(File dir, String name, String content) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Files placed under this folder of the external cache are read when an ACTION_VIEW intent
     * names them, as the first viewing test shows, so most tests put their drawings here.
     */
    private static File outside() {
        return new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "drawings");
    }

    /**
     * A null array stays null, so assertNull can detect content that was never set.
     */
    private static String text(byte[] content) {
        return content == null ? null : new String(content, StandardCharsets.UTF_8);
    }

    @Test
    public void startPassesMobileAndActivationUrlToNativeMain() {
        // activationUrl is static, so the finally block resets it to keep it out of every later
        // launch, including the one checked right after.
        AviewActivity.activationUrl = "https://example.org/activate";
        try {
            AviewActivity activity = launch(new Intent(Intent.ACTION_MAIN)).get();
            assertTrue(RuntimeEnvironment.getApplication() instanceof AviewApplication);
            // With a URL set, the arguments are "--mobile" followed by the URL; once it is reset,
            // only "--mobile" remains.
            assertArrayEquals(new String[] {"--mobile", "https://example.org/activate"},
                    activity.getArguments());
        } finally {
            AviewActivity.activationUrl = null;
        }
        assertArrayEquals(new String[] {"--mobile"},
                launch(new Intent(Intent.ACTION_MAIN)).get().getArguments());
    }

    @Test
    public void viewedFileIsReadAtLaunchAndAsNewIntent() throws Exception {
        File first = file(outside(), "first.aves", "first drawing");
        ActivityController<AviewActivity> controller =
                launch(new Intent(Intent.ACTION_VIEW, Uri.fromFile(first)));
        // The file named by the launch intent has already been read by the time setup() returns.
        assertEquals("first drawing", text(UploadFile.asmoUploadFileGetContent()));

        File second = file(outside(), "second.aves", "second drawing");
        // A second VIEW intent delivered to the running activity replaces the content, so a new
        // file can be viewed without starting the activity again.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(second)));
        assertEquals("second drawing", text(UploadFile.asmoUploadFileGetContent()));
    }

    @Test
    public void viewRefusesAppDataAndIgnoresOtherActions() throws Exception {
        String dataDir = RuntimeEnvironment.getApplication().getApplicationInfo().dataDir;
        // This file and the next are refused: one sits in the data directory's files folder, and
        // the other is offered through the app's own provider authority.
        File appData = file(new File(dataDir, "files"), "private.aves", "private");
        File ownCache = file(RuntimeEnvironment.getApplication().getCacheDir(), "c.aves", "cache");
        // The path of this directory begins with the data directory's path as text but is a
        // separate directory, and the final assertion expects a file there to be read.
        File sibling = file(new File(dataDir + "2"), "sibling.aves", "sibling");

        // The static content is cleared so that the null check reflects only the three launches
        // below.
        UploadFile.setUploadFileContent(null);
        launch(new Intent(Intent.ACTION_VIEW, Uri.fromFile(appData)));
        launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse("content://inform.aview.fileprovider/" + ownCache.getName())));
        // The file is acceptable, but ACTION_SEND is not a view request, so nothing is read; the
        // VIEW launch of the same file below is read.
        launch(new Intent(Intent.ACTION_SEND, Uri.fromFile(sibling)));
        assertNull(UploadFile.asmoUploadFileGetContent());

        launch(new Intent(Intent.ACTION_VIEW, Uri.fromFile(sibling)));
        assertEquals("sibling", text(UploadFile.asmoUploadFileGetContent()));
    }

    @Test
    public void orientationIsRequestedStoredAndRotationKeepsTheActivity() {
        ActivityController<AviewActivity> controller = launch(new Intent(Intent.ACTION_MAIN));
        AviewActivity activity = controller.get();

        // Requests are mapped as follows: 2 becomes landscape, 1 becomes portrait, and an unknown
        // value such as 5 becomes unspecified, with 0 stored as the current orientation.
        AviewActivity.asmoSetOrientation(2);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(2, AviewActivity.asmoGetOrientation());
        AviewActivity.asmoSetOrientation(1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(1, AviewActivity.asmoGetOrientation());
        AviewActivity.asmoSetOrientation(5);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED,
                activity.getRequestedOrientation());
        assertEquals(0, AviewActivity.asmoGetOrientation());

        // After the switch to landscape, the controller still holds the same instance, so the
        // activity handles the change itself instead of being recreated.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertSame(activity, controller.get());
    }

    @Test
    public void stopReachesTheNativeFlush() {
        ActivityController<AviewActivity> controller = launch(new Intent(Intent.ACTION_MAIN));
        // The flush is native: a stop whose call finds no native side fails here.
        controller.pause().stop();
    }

    @Test
    public void finishEndsTheTaskAndTheProcess() {
        AviewActivity activity = launch(new Intent(Intent.ACTION_MAIN)).get();

        // The call is static and acts on the running activity: it finishes the activity and also
        // kills the process, which ShadowProcess records.
        AviewActivity.asmoFinish();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void productDetailsAreStored() {
        // The three strings are stored as given in static fields.
        AviewActivity.asmoProduct("Aview drawing", "Aview", "6.1111r22");
        assertEquals("Aview drawing", AviewActivity.productName);
        assertEquals("Aview", AviewActivity.productShortName);
        assertEquals("6.1111r22", AviewActivity.productVersion);
    }

    @Test
    public void openDocumentStoresContentUriAndNameAndReportsOkOnce() throws Exception {
        AviewActivity activity = launch(new Intent(Intent.ACTION_MAIN)).get();
        ShadowActivity shadow = shadowOf(activity);
        File picked = file(outside(), "picked.aves", "picked drawing");

        // The media type set here becomes the picker intent's type.
        activity.asmoUploadFileSetMediaType("application/octet-stream");
        // The first call starts an ACTION_OPEN_DOCUMENT picker and reports Waiting until a result
        // comes back.
        assertEquals(FileStatus.StateWaiting, activity.asmoUploadFile());
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertEquals("application/octet-stream", picker.getType());
        // EXTRA_OUTPUT names a file that already exists in the cache dir and is served under the
        // provider authority.
        Uri output = picker.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        assertEquals("inform.aview.fileprovider", output.getAuthority());
        assertTrue(new File(activity.getCacheDir(), output.getLastPathSegment()).exists());

        // A call made while the picker is still open reports Waiting again and starts no second
        // picker.
        assertEquals(FileStatus.StateWaiting, activity.asmoUploadFile());
        assertNull(shadow.getNextStartedActivityForResult());

        // An OK result stores the file's bytes, its last path segment as the text, and the full
        // URI string.
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(FileStatus.StateOk, activity.asmoUploadFileState());
        assertEquals("picked drawing", text(activity.asmoUploadFileGetContent()));
        assertEquals("picked.aves", activity.asmoUploadFileGetText());
        assertEquals(Uri.fromFile(picked).toString(), UploadFile.getFileUri());

        // Ok is reported once; after that the state falls back to Inactive until a new picker is
        // started.
        assertEquals(FileStatus.StateOk, activity.asmoUploadFile());
        assertEquals(FileStatus.StateInactive, activity.asmoUploadFileState());
    }

    @Test
    public void openDocumentReportsCancelAndErrorWithItsText() {
        AviewActivity activity = launch(new Intent(Intent.ACTION_MAIN)).get();
        ShadowActivity shadow = shadowOf(activity);

        activity.asmoUploadFile();
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        // After the cancel, the next call reports Cancel instead of opening a picker.
        assertEquals(FileStatus.StateCancel, activity.asmoUploadFile());

        // The call after that starts a fresh picker, so a cancelled pick can be retried.
        assertEquals(FileStatus.StateWaiting, activity.asmoUploadFile());
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, null);
        // An OK result with no data intent is reported as Error, with the text naming the
        // NullPointerException; the state then returns to Inactive.
        assertEquals(FileStatus.StateError, activity.asmoUploadFile());
        assertTrue(activity.asmoUploadFileGetText().contains("NullPointerException"));
        assertEquals(FileStatus.StateInactive, activity.asmoUploadFileState());
    }

    @Test
    public void recentFileIsReadIntoTheContent() throws Exception {
        AviewActivity activity = launch(new Intent(Intent.ACTION_MAIN)).get();
        File recent = file(outside(), "recent.aves", "recent drawing");

        // A recent file is given as a URI string and its bytes become the upload content directly,
        // without any picker.
        activity.asmoRecentFile(Uri.fromFile(recent).toString());
        assertEquals("recent drawing", text(activity.asmoUploadFileGetContent()));
    }

    /** Runs asmoCreateFile as the native side does, on a thread of its own, and answers its picker. */
    private static String saveAs(AviewActivity activity, int resultCode, Intent result)
            throws Exception {
        // The result crosses threads, so it is held in an AtomicReference rather than a plain
        // local.
        AtomicReference<String> created = new AtomicReference<>();
        Thread nativeThread = new Thread(() -> created.set(AviewActivity.asmoCreateFile(
                "drawing.aves", "application/octet-stream",
                "saved drawing".getBytes(StandardCharsets.UTF_8))));
        nativeThread.start();
        ShadowActivity shadow = shadowOf(activity);
        // The picker is started from the other thread, so the test polls up to 500 times at 10 ms
        // each, about 5 s, until it appears.
        for (int i = 0; i < 500 && shadow.peekNextStartedActivityForResult() == null; i++) {
            Thread.sleep(10);
        }
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        assertEquals("drawing.aves", picker.getStringExtra(Intent.EXTRA_TITLE));
        shadow.receiveResult(picker, resultCode, result);
        // The join waits at most 5000 ms, and the check that follows makes a call that never
        // returns fail here instead of hanging the run.
        nativeThread.join(5000);
        assertFalse(nativeThread.isAlive());
        return created.get();
    }

    @Test
    public void saveAsWritesTheChosenFileAndACancelGivesNull() throws Exception {
        AviewActivity activity = launch(new Intent(Intent.ACTION_MAIN)).get();
        File chosen = new File(outside(), "first.aves");
        // Only the folder is created; the chosen file does not exist yet and is written by
        // asmoCreateFile itself.
        outside().mkdirs();

        String uri = saveAs(activity, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        assertEquals(Uri.fromFile(chosen).toString(), uri);
        assertEquals("saved drawing", text(Files.readAllBytes(chosen.toPath())));

        // A cancelled picker makes the call return null and leaves no file behind.
        assertNull(saveAs(activity, Activity.RESULT_CANCELED, null));
    }

    @Test
    public void saveWritesTheContentToTheUriOrFails() throws Exception {
        launch(new Intent(Intent.ACTION_MAIN));
        File saved = file(outside(), "saved.aves", "old drawing");

        assertTrue(AviewActivity.asmoUpdateFile(Uri.fromFile(saved).toString(),
                "new drawing".getBytes(StandardCharsets.UTF_8)));
        assertEquals("new drawing", text(Files.readAllBytes(saved.toPath())));

        // The parent folder "missing" is never created, so the write fails and the call returns
        // false.
        File missing = new File(new File(outside(), "missing"), "saved.aves");
        assertFalse(AviewActivity.asmoUpdateFile(Uri.fromFile(missing).toString(),
                "new drawing".getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void appFolderIsCreatedUnderExternalFiles() {
        AviewActivity activity = launch(new Intent(Intent.ACTION_MAIN)).get();

        // The named folder is created under the external files dir, and its absolute path is
        // returned.
        String dir = activity.asmoGetDir("templates");
        assertEquals(new File(activity.getExternalFilesDir(null), "templates").getAbsolutePath(), dir);
        assertTrue(new File(dir).isDirectory());
    }
}

/*
 * Exercises the path helpers against Robolectric's content resolver. UriManager is checked for
 * existence across content URIs, file URIs, absolute paths and bare names, and for how it resolves
 * display names; FileAccess for checking, opening, descriptors and persisted permissions;
 * UploadFile for reading a stream to its end; and the format classes for their extension lists.
 * The cached helper writes into the app cache dir, which the provider URIs and the bare names
 * below resolve against.
 */
package inform.main.filesystem.path;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import inform.main.filesystem.file.UploadFile;
import inform.main.filesystem.file.access.FileAccess;
import inform.main.filesystem.format.ExportFormat;
import inform.main.filesystem.format.ImportFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UriHelpersTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    /**
     * Each file holds its own name as content, so "access.aves" starts with the byte 'a' that the
     * FileAccess test reads.
     */
    private File cached(String name) throws Exception {
        File file = new File(context.getCacheDir(), name);
        Files.write(file.toPath(), name.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void existsBySchemeAndForRelativePaths() throws Exception {
        File here = cached("here.aves");

        // A provider URI's last segment names a file in the cache dir, so the presence or absence
        // of that file decides the answer.
        assertTrue(UriManager.IsExists(context, "content://inform.aview.fileprovider/here.aves"));
        assertFalse(UriManager.IsExists(context, "content://inform.aview.fileprovider/gone.aves"));
        assertTrue(UriManager.IsExists(context, Uri.fromFile(here).toString()));
        assertFalse(UriManager.IsExists(context, "file:///gone/here.aves"));
        assertTrue(UriManager.IsExists(context, here.getAbsolutePath()));
        // A bare name is found in the cache dir, while an empty string counts as missing.
        assertTrue(UriManager.IsExists(context, "here.aves"));
        assertFalse(UriManager.IsExists(context, "gone.aves"));
        assertFalse(UriManager.IsExists(context, ""));
    }

    @Test
    public void namesComeFromTheProviderUnlessTheUriEndsInOne() {
        // This URI ends in "12" with no extension, so its name has to come from a provider query.
        Uri document = Uri.parse("content://documents/document/12");
        // The fake cursor returns index 0 for any column, has a first row, and gives "named.aves"
        // as every string.
        shadowOf(resolver).setCursor(document, new BaseCursor() {
            @Override
            public int getColumnIndex(String columnName) {
                return 0;
            }

            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public String getString(int columnIndex) {
                return "named.aves";
            }

            @Override
            public void close() {
            }
        });

        assertEquals("named.aves", UriManager.getFileName(context, document));
        // validateUri replaces an extensionless URI with the name from the provider, returns a URI
        // that ends in a file name unchanged, and turns null into "".
        assertEquals("named.aves", UriManager.validateUri(context, document.toString()));
        assertEquals("content://documents/document/a.aves",
                UriManager.validateUri(context, "content://documents/document/a.aves"));
        assertEquals("", UriManager.validateUri(context, null));
    }

    @Test
    public void fileAccessChecksOpensAndPersistsUris() throws Exception {
        FileAccess access = new FileAccess(context);
        Uri here = Uri.fromFile(cached("access.aves"));
        Uri gone = Uri.fromFile(new File(context.getCacheDir(), "gone.aves"));

        assertTrue(access.exists(here));
        assertFalse(access.exists(gone));
        assertEquals('a', access.open(here).read());
        // Opening a descriptor gives a non-negative number for an existing file and throws
        // FileNotFoundException for a missing one.
        assertTrue(access.openFileDescriptor(here, "r") >= 0);
        assertThrows(FileNotFoundException.class, () -> access.openFileDescriptor(gone, "r"));

        access.takePersistablePermission(here);
        // The persisted permission shows up as the first entry in the resolver's list.
        assertEquals(here, resolver.getPersistedUriPermissions().get(0).getUri());
    }

    @Test
    public void contentIsReadWholeWhenTheStreamGivesItInPartsAndAvailableFallsShort()
            throws Exception {
        byte[] drawing = "a drawing read in parts".getBytes(StandardCharsets.UTF_8);
        Uri uri = Uri.parse("content://documents/document/parts.aves");
        // The stream gives at most 5 bytes per read and reports at most 3 available. The 23-byte
        // drawing therefore comes in reads of 5, 5, 5, 5 and 3 bytes, so only a reader that
        // continues to end of stream returns all of it.
        shadowOf(resolver).registerInputStream(uri, new ByteArrayInputStream(drawing) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 5));
            }

            @Override
            public synchronized int available() {
                return Math.min(super.available(), 3);
            }
        });

        assertArrayEquals(drawing, UploadFile.getFileContent(resolver, uri));
    }

    @Test
    public void formatsKnowTheirExtensions() {
        // pdf is only an export extension and tif only an import one.
        assertTrue(ExportFormat.checkExportFormatExt("pdf"));
        assertFalse(ExportFormat.checkExportFormatExt("tif"));
        assertTrue(ImportFormat.checkImportFormatExt("tif"));
        assertFalse(ImportFormat.checkImportFormatExt("pdf"));
    }
}

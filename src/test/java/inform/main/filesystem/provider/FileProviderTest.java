/*
 * Checks that FileProvider.getUriForFile maps a file at the top of the cache dir to its bare name
 * under the provider authority, and any other file to its absolute path. It also checks that the
 * resolver serves each such URI back through UploadFile.getFileContent, and that a URI built for a
 * missing file fails to open.
 */
package inform.main.filesystem.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import inform.main.filesystem.file.UploadFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileProviderTest {

    @Test
    public void servesCacheNamesAndAbsolutePathsAndNoMissingFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        File cached = new File(context.getCacheDir(), "scheme.aves");
        Files.write(cached.toPath(), "cached".getBytes(StandardCharsets.UTF_8));
        // This file lives in the files dir, outside the cache, so its URI has to carry the full
        // path.
        File other = new File(context.getFilesDir(), "other.aves");
        other.getParentFile().mkdirs();
        Files.write(other.toPath(), "other".getBytes(StandardCharsets.UTF_8));

        Uri cachedUri = FileProvider.getUriForFile(context, cached);
        assertEquals("content://inform.aview.fileprovider/scheme.aves", cachedUri.toString());
        assertEquals("cached", new String(UploadFile.getFileContent(resolver, cachedUri),
                StandardCharsets.UTF_8));

        Uri otherUri = FileProvider.getUriForFile(context, other);
        // The absolute path is appended directly after the authority and its slash.
        assertEquals("content://inform.aview.fileprovider/" + other.getAbsolutePath(),
                otherUri.toString());
        assertEquals("other", new String(UploadFile.getFileContent(resolver, otherUri),
                StandardCharsets.UTF_8));

        // A file in a subfolder of the cache is still served through whichever URI form
        // getUriForFile returns.
        File nested = new File(new File(context.getCacheDir(), "sub"), "nested.aves");
        nested.getParentFile().mkdirs();
        Files.write(nested.toPath(), "nested".getBytes(StandardCharsets.UTF_8));
        assertEquals("nested", new String(UploadFile.getFileContent(resolver,
                FileProvider.getUriForFile(context, nested)), StandardCharsets.UTF_8));

        // getUriForFile builds a URI without checking that the file exists; opening it throws
        // FileNotFoundException instead of returning empty content.
        Uri missing = FileProvider.getUriForFile(context, new File(context.getCacheDir(), "x.aves"));
        assertThrows(FileNotFoundException.class, () -> resolver.openInputStream(missing));
    }
}

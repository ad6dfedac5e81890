/*
 * The start: Android is the host here, and Robolectric serves it. Launches AviewActivity as Android
 * would, with an ACTION_VIEW intent on the file that -Daview.file names (a plain MAIN launch
 * without one), then takes it through pause, stop and destroy. The README's start command runs it;
 * its name keeps it out of surefire's default test run.
 */
package inform;

import android.content.Intent;
import android.net.Uri;

import inform.application.AviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AviewStart {

    @Test
    public void start() {
        String file = System.getProperty("aview.file", "");
        Intent intent = file.isEmpty() ? new Intent(Intent.ACTION_MAIN)
                : new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(file).getAbsoluteFile()));
        Robolectric.buildActivity(AviewActivity.class, intent)
                .create().start().resume().pause().stop().destroy();
    }
}

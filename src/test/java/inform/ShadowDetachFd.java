/*
 * Fills a host gap: under Robolectric 4.18.1, ParcelFileDescriptor.detachFd() throws
 * NoSuchMethodError (FileDescriptor.getOwnerId$), and FileAccess.openFileDescriptor calls it.
 * This shadow keeps Robolectric's own one for the rest; detachFd hands the descriptor's number on
 * and, as Android does, stops the ParcelFileDescriptor's close guard from reporting it.
 */
package inform;

import android.os.ParcelFileDescriptor;
import android.util.CloseGuard;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.robolectric.util.ReflectionHelpers;

@Implements(ParcelFileDescriptor.class)
public class ShadowDetachFd extends ShadowParcelFileDescriptor {
    @RealObject
    private ParcelFileDescriptor parcelFileDescriptor;

    @Implementation
    protected int detachFd() {
        ReflectionHelpers.<CloseGuard>getField(parcelFileDescriptor, "mGuard").close();
        return getFd();
    }
}

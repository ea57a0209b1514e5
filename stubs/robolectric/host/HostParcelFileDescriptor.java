package host;

import android.os.Handler;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.InaccessibleObjectException;

/**
 * Stand-in for the phone's file descriptors behind ParcelFileDescriptor (the files the app opens
 * through its ContentResolver). Closing one closes its file, as on the phone. Robolectric closes
 * the file too, but then releases the descriptor object by reflection into java.io, which Java 17
 * refuses unless java.io is opened to it; here that refusal no longer fails the close.
 */
@Implements(ParcelFileDescriptor.class)
public class HostParcelFileDescriptor extends ShadowParcelFileDescriptor {

    @Implementation
    @Override
    protected void close() throws IOException {
        try {
            super.close();
        } catch (InaccessibleObjectException e) {
            // The file was closed before the release that failed.
            ReflectionHelpers.setField(this, "closed", true);
            Handler handler = ReflectionHelpers.getField(this, "handler");
            final ParcelFileDescriptor.OnCloseListener listener =
                    ReflectionHelpers.getField(this, "onCloseListener");
            if (handler != null && listener != null) {
                handler.post(() -> listener.onClose(null));
            }
        }
    }
}

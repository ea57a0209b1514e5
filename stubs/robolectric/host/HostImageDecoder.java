package host;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowNativeImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;

/**
 * Stand-in for the phone's image decoder where it reads an image from a file descriptor (how
 * ContentResolver.loadThumbnail decodes the thumbnail a provider hands over). Robolectric's
 * ImageDecoder shadow decodes streams, buffers and assets but no file descriptor; this one reads
 * the descriptor as a stream. Under Robolectric's native graphics the native decoder serves as it is.
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false, minSdk = 28,
        shadowPicker = HostImageDecoder.Picker.class)
public class HostImageDecoder extends ShadowImageDecoder {

    /** Picks this decoder under legacy graphics and Robolectric's native one under native. */
    public static final class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(HostImageDecoder.class, ShadowNativeImageDecoder.class);
        }
    }

    @Implementation(minSdk = 31)
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
            ImageDecoder.Source src) {
        return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[8192], src);
    }
}

package host;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Stand-in for the phone's media server behind MediaPlayer: it plays any source it is given (the
 * app's tones and beeps), as the device does. Robolectric's ShadowMediaPlayer refuses every source
 * that a test has not registered first.
 */
@Implements(MediaPlayer.class)
public class HostMediaPlayer extends ShadowMediaPlayer {

    private static final int TONE_DURATION_MS = 300;

    @Override
    public void doSetDataSource(DataSource dataSource) {
        if (getMediaInfo(dataSource) == null) {
            addMediaInfo(dataSource, new MediaInfo(TONE_DURATION_MS, 0));
        }
        super.doSetDataSource(dataSource);
    }
}

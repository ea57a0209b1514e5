package com.motorola.camera;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.PointF;
import android.net.Uri;
import android.provider.MediaStore;

import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.gl.TextureManager;
import com.motorola.camera.ui.v3.widgets.gl.textures.ThumbnailTexture;

import host.Host;
import host.Touch;

import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Support for the photo job tests: the started app, the user's hand ({@link Touch}), where the
 * shutter is on the screen, and what the media store and the photo roll hold.
 */
final class PhotoRun {

    final Host host;
    final Touch touch;

    private PhotoRun(Touch touch) {
        this.touch = touch;
        this.host = touch.host();
    }

    /** Starts the app for a returning user with the intent (null: the launcher's), up to IDLE. */
    static PhotoRun start(Intent intent) {
        return new PhotoRun(Touch.start(intent));
    }

    /** The centre of the shutter button on the screen. */
    PointF shutter() {
        return touch.button(TextureManager.DrawOrder.SHUTTER_BUTTON);
    }

    /** The _data paths of the rows of a media store table, in insertion order. */
    List<String> rows(Uri table) {
        List<String> paths = new ArrayList<>();
        try (Cursor cursor = host.activity().getContentResolver().query(table,
                new String[] {MediaStore.MediaColumns.DATA}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        }
        return paths;
    }

    List<String> images() {
        return rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    /** The newest thumbnail of the photo roll. */
    ThumbnailTexture newestThumbnail() {
        Object photos = ReflectionHelpers.getField(
                touch.component(TextureManager.DrawOrder.PHOTO_ROLL), "mPhotos");
        List<ThumbnailTexture> list = ReflectionHelpers.callInstanceMethod(photos, "getList");
        return list.isEmpty() ? null : list.get(0);
    }

    /** Waits for the app to be back in IDLE after a capture. */
    void awaitIdle() {
        host.run(100);
        assertTrue("did not return to IDLE: " + host.entered(),
                host.runUntil(() -> host.state() == States.IDLE, 20000));
    }
}

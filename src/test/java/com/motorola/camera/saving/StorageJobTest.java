package com.motorola.camera.saving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.fsm.States;
import com.motorola.camera.settings.StorageSetting;
import com.motorola.camera.ui.v3.widgets.gl.TextureManager;

import host.Host;
import host.Touch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class StorageJobTest {

    @Test
    public void unmountingThePhoneStorageInUseStopsTheNextPictureWithTheAppsMessage() {
        // The phone's storage is mounted with 2 GB free; there is no SD card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats("/", 1000000, 500000, 500000);
        Touch touch = Touch.start(null);
        Host host = touch.host();
        host.run(500);
        StorageSetting storage = CameraApp.getInstance().getSettings().getStorageSetting();
        assertEquals(Storage.INTERNAL, storage.getValue());
        assertTrue(storage.getAvailableStorage() > 0);

        // The system unmounts it and says so.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        CameraApp.getInstance().sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED,
                Uri.fromFile(Environment.getExternalStorageDirectory())));
        host.run(500);
        assertEquals(Storage.UNAVAILABLE, storage.getAvailableStorage());

        touch.tap(touch.button(TextureManager.DrawOrder.SHUTTER_BUTTON));

        String message = host.activity().getString(R.string.dialog_not_enough_storage,
                host.activity().getString(R.string.internal_storage));
        assertEquals(message, ((TextView) host.activity().findViewById(R.id.toast_message))
                .getText().toString());
        assertEquals(States.IDLE, host.state());
        assertFalse(host.entered().contains(States.SS_CAPTURE));
        assertEquals(Storage.INTERNAL, storage.getValue());
        host.finish();
    }
}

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
import host.HostStorage;
import host.Touch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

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

    @Test
    public void unmountingThePhoneStorageInUseSwitchesToTheSdCardWithTheAppsMessage() {
        File card = HostStorage.insertCard(HostStorage.FREE);
        Host host = null;
        try {
            Touch touch = Touch.start(null);
            host = touch.host();
            host.run(500);
            StorageSetting storage = CameraApp.getInstance().getSettings().getStorageSetting();
            assertEquals(Storage.INTERNAL, storage.getValue());

            // The phone's storage goes away; the next picture goes to the card, with the message.
            HostStorage.remove();
            CameraApp.getInstance().sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED,
                    Uri.fromFile(Environment.getExternalStorageDirectory())));
            host.run(500);
            touch.tap(touch.button(TextureManager.DrawOrder.SHUTTER_BUTTON));

            String message = host.activity().getString(R.string.dialog_switch_storage,
                    host.activity().getString(R.string.external_storage));
            assertEquals(message, ((TextView) host.activity().findViewById(R.id.toast_message))
                    .getText().toString());
            assertEquals(Storage.EXTERNAL, storage.getValue());
            File photos = new File(card, Environment.DIRECTORY_DCIM + "/" + Storage.CAMERA);
            assertTrue(host.runUntil(() -> photos.list() != null && photos.list().length == 1,
                    10000));

            // The card in use is taken out: the phone's storage is back in use.
            HostStorage.mount(HostStorage.FREE);
            HostStorage.ejectCard(card);
            CameraApp.getInstance().sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED,
                    Uri.fromFile(card)));
            host.run(500);
            assertEquals(Storage.INTERNAL, storage.getValue());
        } finally {
            HostStorage.ejectCard(card);
            if (host != null) {
                host.finish();
            }
        }
    }
}

/*
 * Opens the settings list with a drag from the left, taps its elements where the list draws them,
 * and checks settings, camera parameters, entered states and preferences. openList waits until the
 * state is SETTINGS_OPENED and the list texture sits at its on position, since taps before then
 * could miss. Elements come from the list's adapter, found either by setting or by class. tapIn
 * turns an item's place in the list into a screen point. Like SettingTopBarTest, a restart
 * finishes the host and calls launch again, and later checks read the new instance.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.PointF;
import android.hardware.Camera;

import com.motorola.camera.CameraApp;
import com.motorola.camera.fsm.States;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.ui.v3.widgets.gl.textures.ListTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;
import com.motorola.camera.ui.v3.widgets.gl.textures.settings.SettingsListCategoryElement;
import com.motorola.camera.ui.v3.widgets.gl.textures.settings.SettingsListElement;
import com.motorola.camera.ui.v3.widgets.gl.textures.settings.SettingsListLinkElement;

import host.Host;
import host.HostCamera;
import host.Touch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The settings list that slides out from the left edge: toggles, lists, links, categories. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Touch.PHONE)
public class SettingsListTest {

    private Host mHost;
    private Touch mTouch;
    private AppSettings mSettings;

    @Before
    public void start() {
        launch();
        mSettings = CameraApp.getInstance().getSettings();
    }

    @After
    public void finish() {
        mHost.finish();
    }

    @Test
    public void listChangesToggleAndListSettingsWhichSurviveARestart() {
        openList();
        // The current value is recorded first, so the check holds whichever value the tone starts
        // at.
        boolean tone = mSettings.getShutterToneSetting().getValue();
        tap(element(AppSettings.SETTING.SHUTTER_TONE));
        // A toggle changes its value in place; the list stays open.
        assertTrue(mHost.runUntil(() -> mHost.state() == States.SETTINGS_OPENED, 3000));
        assertEquals(!tone, mSettings.getShutterToneSetting().getValue());

        // The picture size list offers the camera's largest 4:3 and 16:9 pictures.
        tap(element(AppSettings.SETTING.PICTURE_SIZE));
        // Fetched once and reused in the wait lambda and the tap.
        ListTexture popup = popup();
        // The wait ends only once the popup is fully faded in, at alpha 1, before any tap on it.
        assertTrue(mHost.runUntil(() -> popup.isVisible() && popup.getAlpha() == 1f, 3000));
        List<Texture> values = Touch.field(settingsList(), "mSettingsPopupListAdapter");
        // Two values: the camera's largest 4:3 picture and its largest 16:9 picture.
        assertEquals(2, values.size());
        // The first value is the 4:3 one, "3264x2448".
        tapIn(popup, values.get(0));
        assertTrue(mHost.runUntil(() -> mHost.state() == States.SETTINGS_OPENED
                && "3264x2448".equals(parameters().get("picture-size")), 5000));
        // A new picture size goes through SETTINGS_UPDATE_START_PREVIEW, restarting the preview.
        assertTrue(mHost.entered().contains(States.SETTINGS_UPDATE_START_PREVIEW));

        mHost.finish();
        launch();
        assertEquals(!tone, mSettings.getShutterToneSetting().getValue());
        assertEquals("3264x2448", parameters().get("picture-size"));
        // The picture size is also stored under the PictureSizeSetting key with the suffix ".0".
        assertEquals("3264x2448", CameraApp.getInstance().getSharedPreferences(
                "com.motorola.camera_preferences", Context.MODE_PRIVATE).getString(
                "com.motorola.camera.settings.PictureSizeSetting.0", null));
    }

    @Test
    public void categoryTitlesDoNothingAndTheHelpLinkOpensTheHelp() {
        openList();
        // Camera 0's flattened parameters before the tap, compared whole after it.
        String parameters = HostCamera.currentParameters(0);
        tap(element(SettingsListCategoryElement.class));
        assertTrue(mHost.runUntil(() -> mHost.state() == States.SETTINGS_OPENED, 3000));
        // A category title opens no popup and changes no camera parameter.
        assertFalse(popup().isVisible());
        assertEquals(parameters, HostCamera.currentParameters(0));

        tap(element(SettingsListLinkElement.class));
        // The help link moves the app on to SETTINGS_OPENED_HELP.
        assertTrue(mHost.runUntil(() -> mHost.state() == States.SETTINGS_OPENED_HELP, 3000));
    }

    private void launch() {
        mTouch = Touch.start(null);
        mHost = mTouch.host();
    }

    /** A drag to the right from the left part of the preview slides the list out. */
    private void openList() {
        // Starts 60 px from the left edge of the 1080 px wide phone screen and moves to x 1000, in
        // 12 steps of 20 ms each.
        mTouch.drag(new PointF(60, 900), new PointF(1000, 900), 12);
        ListTexture list = Touch.field(settingsList(), "mSettingsListTexture");
        // The list has stopped sliding when its post translation equals mOnPos.
        Object onPosition = Touch.field(settingsList(), "mOnPos");
        assertTrue(mHost.runUntil(() -> mHost.state() == States.SETTINGS_OPENED
                && list.getPostTranslation().equals(onPosition), 5000));
    }

    private void tap(Texture element) {
        // Every element is tapped within the main list texture, mSettingsListTexture.
        tapIn(Touch.field(settingsList(), "mSettingsListTexture"), element);
    }

    /** Taps an item of a list where the list draws it. */
    private void tapIn(ListTexture list, Texture item) {
        // The item's centre in the list's frame is its post translation plus the list's view
        // matrix offset plus its rect's centre. This is the same frame Touch.onScreen subtracts
        // these from.
        Vector3F position = item.getPostTranslation();
        Vector3F offset = list.getViewMatrixOffset();
        RectWrapper rect = item.getRect();
        // screenWhere searches the screen for the point that the list's
        // undoTouchLocationTransforms maps nearest to that centre.
        mTouch.tap(mTouch.screenWhere(list::undoTouchLocationTransforms, new PointF(
                position.x + offset.x + rect.centerX(), position.y + offset.y + rect.centerY())));
    }

    /**
     * Returns the first element in adapter order whose setting matches; it fails with
     * AssertionError if none does.
     */
    private SettingsListElement element(AppSettings.SETTING setting) {
        for (Texture element : elements()) {
            if (((SettingsListElement) element).getSetting() == setting) {
                return (SettingsListElement) element;
            }
        }
        throw new AssertionError("no element for " + setting);
    }

    /**
     * Returns the first adapter element of the given class, such as a category title or a link.
     */
    private Texture element(Class<?> type) {
        for (Texture element : elements()) {
            if (type.isInstance(element)) {
                return element;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private List<Texture> elements() {
        return Touch.field(settingsList(), "mSettingsListAdapter");
    }

    private ListTexture popup() {
        return Touch.field(settingsList(), "mSettingsPopupListTexture");
    }

    private SettingsList settingsList() {
        return (SettingsList) mTouch.component(TextureManager.DrawOrder.SETTINGS);
    }

    private static Camera.Parameters parameters() {
        Camera.Parameters parameters = Camera.getEmptyParameters();
        parameters.unflatten(HostCamera.currentParameters(HostCamera.openCamera()));
        return parameters;
    }
}

/*
 * Checks when the developer menu is enabled and what its debug UI does. The debug UI is reached
 * from the settings drawer; its pages show rows from the instrument report store, and its switches
 * turn collectors and UI options on. setUp starts a new process with mounted storage, half of it
 * free, and an 80% battery before each test. Each test adds accounts through the shadowed
 * AccountManager before launching or checking, because enablement depends on them. UI helpers walk
 * the drawer, pick pager tabs and search view trees for shown text. rows queries the events table
 * directly and is also used by InstrumentReportDBAccessorTest.
 */
package com.motorola.camera.instrumentreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActionBar;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PointF;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.motorola.camera.CameraApp;
import com.motorola.camera.FeatureConfig;
import com.motorola.camera.R;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.gl.TextureManager;
import com.motorola.camera.ui.v3.widgets.gl.textures.ListTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

import host.Host;
import host.HostCamera;
import host.HostSystemProperties;
import host.NewProcess;
import host.Touch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class DeveloperMenuTest {

    private static final String COMPANY_ACCOUNT = "tester@corp.example";

    @Before
    public void setUp() {
        NewProcess.start();
        // The phone's storage and battery as the system reports them.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The arguments are total, free and available blocks, so the root reports half its space
        // free.
        ShadowStatFs.registerStats(new File("/"), 1000000, 500000, 500000);
        // Sticky, so a receiver registered after this call still gets the 80-of-100 battery level.
        CameraApp.getInstance().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        Host.returningUser();
    }

    @Test
    public void onACompanyPhoneTheCollectorsWriteReportsThatTheDebugUiShowsAndSwitches() {
        // The account is added before the launch, so the launched app already sees it.
        addGoogleAccount(COMPANY_ACCOUNT);
        Host host = Host.launch(null, null);
        assertTrue(host.runUntil(() -> host.state() == States.IDLE && HostCamera.previewing(), 20000));

        // The KPI collector records the start; current drain stays off until it is switched on.
        assertTrue(host.runUntil(() -> rows("KPI").containsKey("START_TO_HAL_OPEN")
                && rows("KPI").containsKey("TOTAL_STARTUP_O"), 2000));
        // Nothing has switched current drain on yet, so it has written no rows.
        assertTrue(rows("Current Drain").isEmpty());

        Touch touch = new Touch(host);
        openDebugUi(touch);
        ActionBar bar = host.activity().getActionBar();
        assertTrue(bar.isShowing());
        // The debug UI puts its pages in the action bar as seven tabs.
        assertEquals(7, bar.getTabCount());

        // The KPI page lists what the collector wrote.
        tapTab(touch, "KPI");
        String startToHalOpen = host.activity().getString(R.string.start_to_hal_open_report);
        // The label is matched by prefix because the row's text starts with it and goes on past
        // it.
        assertTrue(host.runUntil(() -> find(page(host, "KpiReportFragment"),
                text -> text.startsWith(startToHalOpen)) != null, 2000));

        // Current drain: the switch shows off, a tap turns it on.
        tapTab(touch, "Current");
        Switch current = page(host, "CurrentReportFragment")
                .findViewById(R.id.instrument_report_switch_btn);
        assertFalse(current.isChecked());
        // A single tap flips the switch, and the page's check state follows at once.
        touch.tap(current);
        assertTrue(current.isChecked());

        // Video analysis likewise.
        tapTab(touch, "Video analysis");
        Switch video = page(host, "VideoReportFragment").findViewById(R.id.video_report_switch_btn);
        assertFalse(video.isChecked());
        touch.tap(video);
        assertTrue(video.isChecked());

        // UI switches: the HUD is off by default; a tap turns it on in the feature config.
        tapTab(touch, "UI settings");
        String hud = host.activity().getString(R.string.pref_hud_ui);
        // The HUD entry is looked for again on each poll, since the page may not have laid out its
        // rows yet.
        assertTrue(host.runUntil(() -> find(page(host, "DebugFragment"), hud::equals) != null, 2000));
        assertFalse(FeatureConfig.getBoolean(R.string.feature_hud_ui, false));
        // Taps the text view of the HUD entry, and the feature config is then polled until the
        // flag turns true.
        touch.tap(find(page(host, "DebugFragment"), hud::equals));
        assertTrue(host.runUntil(() -> FeatureConfig.getBoolean(R.string.feature_hud_ui, false),
                500));

        // Back to the settings, then to the viewfinder: the renderer reports its frame times for
        // the HUD, current drain measures from now on and video analysis is on for recordings.
        touch.key(KeyEvent.KEYCODE_BACK);
        // The first back leaves the debug UI for the settings and hides the action bar; the second
        // returns to IDLE.
        assertTrue("did not leave the debug UI: " + host.entered(),
                host.runUntil(() -> host.state() == States.SETTINGS_OPENED, 5000));
        assertFalse(bar.isShowing());
        touch.key(KeyEvent.KEYCODE_BACK);
        assertTrue(host.runUntil(() -> host.state() == States.IDLE, 5000));
        // These fields are private, so reflection reads the renderer's frame-time flag and the
        // controller's video analysis flag directly.
        Object renderer = ReflectionHelpers.getField(host.glView(), "mRenderer");
        assertTrue(ReflectionHelpers.<Boolean>getField(renderer, "mFrameTimeEnable"));
        Object controller = ReflectionHelpers.getField(host.activity(), "mController");
        assertTrue(ReflectionHelpers.<Boolean>getField(
                ReflectionHelpers.getField(controller, "mVideoAnalysisData"), "mEnabled"));

        // A picture: KPI, current drain and calibration rows.
        touch.key(KeyEvent.KEYCODE_CAMERA);
        String viewfinder = host.activity().getString(R.string.viewfinder);
        String singleShot = host.activity().getString(R.string.singleshot_capture_report);
        assertTrue("no capture rows: " + host.entered(), host.runUntil(() ->
                rows("KPI").containsKey("SHOT_TO_SHOT_O")
                && rows("Current Drain").containsKey(viewfinder)
                && rows("Current Drain").containsKey(singleShot)
                && !rows("CalibrationBackCam").isEmpty(), 10000));
        // Calibration rows carry their value in calbrtnvalue, which rows picks through ifnull.
        assertEquals("Not Supported", rows("CalibrationBackCam").get("Calibration Status").get(0));
        host.finish();
    }

    @Test
    public void withoutACompanyAccountNothingIsCollectedAndTheDebugLinkIsHidden() {
        addGoogleAccount("tester@example.com");
        Host host = Host.launch(null, null);
        assertTrue(host.runUntil(() -> host.state() == States.IDLE && HostCamera.previewing(), 20000));
        // Gives collectors half a second to write, so an empty KPI report means none were running.
        host.run(500);

        assertTrue(rows("KPI").isEmpty());
        Object settings = new Touch(host).component(TextureManager.DrawOrder.SETTINGS);
        // The adapter field is read as a List of the settings entries.
        List<?> items = ReflectionHelpers.getField(settings, "mSettingsListAdapter");
        assertFalse(items.isEmpty());
        // The same link object used in openDebugUi must not be among the entries.
        assertFalse(items.contains(ReflectionHelpers.getField(settings, "mDebugUiLink")));
        host.finish();
    }

    @Test
    public void theMenuNeedsACompanyGoogleAccountOnAPhoneNotBothRootedAndSecure() {
        // The enablement steps are: no account gives off; another account of type com.google gives
        // off; the company name under another account type gives off; and the company name under
        // type com.google gives on.
        assertFalse(menuEnabledFor());
        addGoogleAccount("tester@example.com");
        assertFalse(menuEnabledFor());
        shadowOf(AccountManager.get(CameraApp.getInstance())).addAccount(
                new Account(COMPANY_ACCOUNT, "com.example.mail"));
        assertFalse(menuEnabledFor());
        addGoogleAccount(COMPANY_ACCOUNT);
        assertTrue(menuEnabledFor());

        // This phone has secure hardware: rooted as well, the menu is off; rooted alone, on.
        Map<String, String> device = ReflectionHelpers.getStaticField(HostSystemProperties.class,
                "DEVICE");
        Map<String, String> phone = new HashMap<>(device);
        try {
            // With this property set and secure hardware still reported, the menu is expected to
            // be off.
            device.put("persist.qe", "qe 1/1");
            assertFalse(menuEnabledFor());
            // Setting this to "0" keeps the first property set, and the menu is then on.
            device.put("ro.boot.secure_hardware", "0");
            assertTrue(menuEnabledFor());
        } finally {
            // Puts the phone's properties back and starts a new process, so nothing after this
            // test sees the altered ones.
            device.clear();
            device.putAll(phone);
            NewProcess.start();
        }
    }

    /** Whether the menu is on in a new process of the app, once it has read the user. */
    private static boolean menuEnabledFor() {
        // A new process on each call, so the previous call's result is not reused.
        NewProcess.start();
        CameraApp.getInstance().getUserType();
        return DeveloperMenu.isMenuEnabled();
    }

    private static void addGoogleAccount(String name) {
        shadowOf(AccountManager.get(CameraApp.getInstance())).addAccount(
                new Account(name, "com.google"));
    }

    /** Settings drawer open, scrolled to its end, a tap on the debug link. */
    private static void openDebugUi(Touch touch) {
        Host host = touch.host();
        View root = host.activity().findViewById(R.id.main);
        float w = root.getWidth();
        float h = root.getHeight();
        // A left-to-right drag across the middle opens the settings drawer.
        touch.drag(new PointF(w * 0.1f, h / 2), new PointF(w * 0.9f, h / 2), 10);
        assertTrue(host.runUntil(() -> host.state() == States.SETTINGS_OPENED, 3000));
        host.run(1000);
        // An upward drag scrolls the settings list so its last entry, the debug link, comes into
        // view.
        touch.drag(new PointF(w / 2, h * 0.85f), new PointF(w / 2, h * 0.15f), 10);
        host.run(1500);
        Object settings = touch.component(TextureManager.DrawOrder.SETTINGS);
        ListTexture list = ReflectionHelpers.getField(settings, "mSettingsListTexture");
        Texture link = ReflectionHelpers.getField(settings, "mDebugUiLink");
        // Null when the link's texture is not within the screen, hence the assertion before the
        // tap.
        PointF at = touch.onScreen(list, link);
        assertNotNull("debug link not on the screen", at);
        touch.tap(at);
        assertTrue("no debug UI: " + host.entered(),
                host.runUntil(() -> host.state() == States.DEBUG_UI, 3000));
        host.run(500);
    }

    private static void tapTab(Touch touch, String title) {
        Host host = touch.host();
        // Tabs are found by their visible title; the tap goes to the title's parent, the tab view
        // itself.
        View tab = find(host.activity().getWindow().getDecorView(), title::equals);
        assertNotNull("no tab " + title, tab);
        touch.tap((View) tab.getParent());
        // The pager slides to the page over the next frames.
        host.run(700);
        // Two extra frames after the run, so the pager has drawn the new page before it is
        // searched.
        touch.frame();
        touch.frame();
    }

    /** The view of the debug UI page on the screen, if it is of the given fragment class. */
    private static View page(Host host, String fragmentClass) {
        ViewPager pager = host.activity().findViewById(R.id.debug_ui_pager);
        // Fragments of pages off the screen can still have views, so the fragment on the screen is
        // picked by position. It is the one whose view's left edge equals the pager's scroll, for
        // example 3w and 3w for the fourth page of width w.
        for (Fragment fragment : host.activity().getFragmentManager().getFragments()) {
            View view = fragment.getView();
            if (fragment.getClass().getSimpleName().equals(fragmentClass) && view != null
                    && view.getLeft() == pager.getScrollX()) {
                return view;
            }
        }
        return null;
    }

    /** A shown text view whose text matches, under the given view. */
    private static View find(View view, Predicate<String> text) {
        // Hidden subtrees are skipped whole, so text on a page off the screen never matches.
        if (view == null || !view.isShown()) {
            return null;
        }
        // Depth-first, and the first match in child order wins.
        if (view instanceof TextView && text.test(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** keytag to values (keyvalue, or calbrtnvalue for calibration rows) of a report's rows. */
    static Map<String, List<String>> rows(String keyType) {
        Bundle query = new Bundle();
        // ifnull returns calbrtnvalue when it is set and keyvalue otherwise.
        query.putString(InstrumentReportDBAccessor.RAW_SQL,
                "select keytag, ifnull(calbrtnvalue, keyvalue) from events where keytype = ?");
        query.putStringArray(InstrumentReportDBAccessor.SELECTION_ARGS, new String[] {keyType});
        Map<String, List<String>> rows = new HashMap<>();
        Cursor cursor = InstrumentReportDBAccessor.getInstance().rawQueryData(query);
        // A null cursor, as from a stopped store, gives an empty map.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Rows with the same keytag are collected in cursor order into one list.
                rows.computeIfAbsent(cursor.getString(0), k -> new ArrayList<>())
                        .add(cursor.getString(1));
            }
            cursor.close();
        }
        return rows;
    }
}

/*
 * Builds and drives the developer view. The first time the camera enters the DEBUG_UI state, the
 * base class's stub check calls inflateViewStub, which inflates the layout, fills a ViewPager with
 * one fragment per enabled report and mirrors those pages as action bar tabs, kept in step both
 * ways. Each later DEBUG_UI entry shows the action bar and posts a message whose handler sizes the
 * pager below the bar, shows the view and refreshes the report fragments. Leaving DEBUG_UI hides
 * both again. Tab order and fragment order must match, because tab positions are used directly as
 * pager indices.
 */
package com.motorola.camera.ui.v3.uicomponents;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Handler;
import android.os.Message;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.motorola.camera.CameraApp;
import com.motorola.camera.EventListener;
import com.motorola.camera.R;
import com.motorola.camera.fragments.CalibrationDataFragment;
import com.motorola.camera.fragments.CpuReportFragment;
import com.motorola.camera.fragments.CurrentReportFragment;
import com.motorola.camera.fragments.DebugFragmentFactory;
import com.motorola.camera.fragments.KpiReportFragment;
import com.motorola.camera.fragments.RequeryBehavior;
import com.motorola.camera.fragments.SettingsFragment;
import com.motorola.camera.fragments.VideoReportFragment;
import com.motorola.camera.fsm.States;
import com.motorola.camera.instrumentreport.DeveloperMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *
 * A UIComponent rendering the Developer View which shows all the debugging information.
 *
 *
 */
public class DebugUi extends AbstractComponent {
    /**
     * Holds only DEBUG_UI and cannot be modified, so checkViewStubInflation inflates on that state
     * alone.
     */
    private static final List<States> sInflationStates;

    private ViewPager mViewPager;
    private ActionBar mActionBar;

    /**
     * Created with no looper argument, so messages run on the looper of the thread that built this
     * component. The callback ignores the message content, and every message performs the same
     * resize, show and refresh.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            adjustLayout();
            show();

            // Hopefully this isn't too heavy weight.
            MyPageAdapter adapter = (MyPageAdapter)mViewPager.getAdapter();

            // Fragments that support requerying are refreshed only while visible, whereas settings
            // fragments are reloaded whether visible or not. getItem hands back the stored
            // instances, so these calls reach the same objects the pager holds.
            for (int i = 0; i < adapter.getCount(); i++) {
                Fragment frag = adapter.getItem(i);
                if (frag instanceof RequeryBehavior && frag.isVisible()) {
                    ((RequeryBehavior) frag).reQuery();
                } else if (frag instanceof SettingsFragment) {
                    ((SettingsFragment)frag).reloadSettings();
                }
            }
            return true;
        }

    });

    static {
        // Inflate the developer view when the debug UI state is entered.
        List<States> list = new ArrayList<States>();
        list.add(States.DEBUG_UI);
        sInflationStates = Collections.unmodifiableList(list);
    }

    /**
     * Constructor.
     *
     * @param view the parent view of the ui component.
     * @param parent the event handler hooked up to the view.
     */
    public DebugUi(View view, EventListener parent) {
        super(view, parent);
    }

    @Override
    protected void inflateViewStub() {
        super.inflateViewStub();

        // Retrieve the top-level view; no need to set the content view
        mParentView = mViewStub.inflate();
        // inflate() has already replaced the stub with the inflated layout, which is now held in
        // mParentView. Clearing the stub makes isViewStubInflated return true, so later DEBUG_UI
        // entries do not inflate again.
        mViewStub = null;

        // Get the activity hosting the view.
        Activity activity = (Activity) mParentView.getContext();
        assert activity != null;

        List<Fragment> fragments = getFragments();

        // The adapter keeps this list and serves its fragments by position, in the same report
        // order that the tabs are added below.
        MyPageAdapter pageAdapter = new MyPageAdapter(activity.getFragmentManager(),
                fragments);

        mViewPager = (ViewPager) mParentView.findViewById(R.id.debug_ui_pager);

        mViewPager.setAdapter(pageAdapter);

        // The listener reads the mActionBar field when a page is selected, not when the listener
        // is created, and moves the selected tab to the swiped page.
        mViewPager.setOnPageChangeListener(
                new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // When swiping between pages, select the
                // corresponding tab.
                mActionBar.setSelectedNavigationItem(position);
            }
        });

        // Setup action bar for tabs
        mActionBar = activity.getActionBar();
        assert (mActionBar != null);

        mActionBar.hide();

        // With a value of 0 and a mask of home and title, both flags are cleared, so neither the
        // home icon nor the title is shown.
        mActionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME
                | ActionBar.DISPLAY_SHOW_TITLE);

        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        ActionBar.TabListener tabListener = new ActionBar.TabListener() {
            @Override
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
                // Tab position is used directly as the pager index. This holds only because tabs
                // are added in the same order and under the same conditions as in getFragments.
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
                // not needed
            }

            @Override
            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
                // not needed
            }
        };

        // Note that the tabs are added in the same order (excluding skipped
        // ones) as the pager adapter!

        if (DeveloperMenu.isReportEnabled(DeveloperMenu.CALIBRATION_REPORT)) {
            mActionBar.addTab(mActionBar.newTab().setText("Calibration Data")
                    .setTabListener(tabListener));
        }

        // Feature config adds two tabs, matching the two fragments that getFragments adds for it.
        // For example, with calibration disabled and feature config enabled, tab 0 selects the UI
        // fragment at pager index 0 and tab 1 selects the feature fragment.
        if (DeveloperMenu.isReportEnabled(DeveloperMenu.FEATURE_CONFIG)) {
            mActionBar.addTab(mActionBar.newTab()
                    .setText(CameraApp.getInstance().getString(R.string.ui_settings_tab_label))
                    .setTabListener(tabListener));

            mActionBar.addTab(mActionBar.newTab()
                    .setText(CameraApp.getInstance().getString(R.string.feature_settings_tab_label))
                    .setTabListener(tabListener));
        }

        if (DeveloperMenu.isReportEnabled(DeveloperMenu.KPI_REPORT)) {
            mActionBar.addTab(mActionBar.newTab()
                    .setText(CameraApp.getInstance().getString(R.string.kpi_tab_label))
                    .setTabListener(tabListener));
        }

        if (DeveloperMenu.isReportEnabled(DeveloperMenu.CURRENT_REPORT)) {
            mActionBar.addTab(mActionBar.newTab()
                    .setText(CameraApp.getInstance().getString(R.string.current_tab_label))
                    .setTabListener(tabListener));
        }

        if (DeveloperMenu.isReportEnabled(DeveloperMenu.VIDEO_REPORT)) {
            mActionBar.addTab(mActionBar.newTab()
                    .setText(CameraApp.getInstance().getString(R.string.video_analysis_tab_label))
                    .setTabListener(tabListener));
        }

        if (DeveloperMenu.isReportEnabled(DeveloperMenu.CPU_REPORT)) {
            mActionBar.addTab(mActionBar.newTab()
                    .setText(CameraApp.getInstance().getString(R.string.cpu_tab_label))
                    .setTabListener(tabListener));
        }
    }

    @Override
    public void onCameraStateEntry(States state) {
        // This call must run before the switch: on the first DEBUG_UI entry it inflates the stub
        // and creates mActionBar and mViewPager, which the case below and the handler both use.
        super.onCameraStateEntry(state);

        switch (state) {
            case DEBUG_UI: {
                // Showing, resizing and refreshing are deferred to mHandler rather than done here.
                // The callback never reads the message value 1.
                mActionBar.show();
                // delay showing the DebugUI until the surface view is done
                // resizing!
                mHandler.sendEmptyMessage(1);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCameraStateExit(States state) {
        super.onCameraStateExit(state);
        if (States.DEBUG_UI.equals(state)) {
            mActionBar.hide();
            hide();
        }
    }

    @Override
    protected List<States> viewStubInflationStates() {
        return sInflationStates;
    }

    /**
     * Adds one fragment per enabled report, or two for feature config, in the order the tabs are
     * added. With every report disabled, the list and the pager are empty.
     */
    private List<Fragment> getFragments() {

        List<Fragment> fList = new ArrayList<Fragment>();

        if (DeveloperMenu.isReportEnabled(DeveloperMenu.CALIBRATION_REPORT)) {
            fList.add(new CalibrationDataFragment());
        }

        if (DeveloperMenu.isReportEnabled(DeveloperMenu.FEATURE_CONFIG)) {
            fList.add(DebugFragmentFactory.getDebugFragment(DebugFragmentFactory.DebugFragType.UI));
            fList.add(DebugFragmentFactory.getDebugFragment(DebugFragmentFactory.DebugFragType.FEATURE));
        }

        if (DeveloperMenu.isReportEnabled(DeveloperMenu.KPI_REPORT)) {
            fList.add(KpiReportFragment.newInstance(KpiReportFragment.class.getSimpleName()));
        }

        if (DeveloperMenu.isReportEnabled(DeveloperMenu.CURRENT_REPORT)) {
            fList.add(CurrentReportFragment.newInstance(CurrentReportFragment.class.getSimpleName()));
        }

        if (DeveloperMenu.isReportEnabled(DeveloperMenu.VIDEO_REPORT)) {
            fList.add(new VideoReportFragment());
        }

        if (DeveloperMenu.isReportEnabled(DeveloperMenu.CPU_REPORT)) {
            fList.add(new CpuReportFragment());
        }

        return fList;
    }

    /**
     * Sizes the pager to fill the raw screen height below the action bar. For a raw height of 1920
     * and a bar height of 144, the pager is 1776 high with a top margin of 144.
     */
    private void adjustLayout() {

        int actionBarHeight = mActionBar.getHeight();

        RelativeLayout.LayoutParams nlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                CameraApp.getInstance().getRawSize().y - actionBarHeight);

        nlp.leftMargin = 0;
        nlp.topMargin = actionBarHeight;

        mViewPager.setLayoutParams(nlp);
    }

    /**
     * Serves a fixed list of fragments by position. getItem returns the stored instance instead of
     * creating a new one, and the count is the list size.
     */
    private static class MyPageAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public MyPageAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }
    }
}

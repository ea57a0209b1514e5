/*
 * Shows instrument-report events from a database in an expandable list: group rows hold per-tag
 * averages for the tab's group, and child rows hold the individual events behind each average.
 * Every database call is wrapped in a DBOperations object and run on one background thread by
 * doDataIO. Each result is posted back as a Message to mHandler, which installs it in the adapter
 * on the handler's thread. Child cursors are loaded lazily when the adapter asks for them and are
 * reloaded for the groups in mOpenGroupSet whenever the group cursor is replaced, so expanded
 * groups stay open after a refresh.
 */
package com.motorola.camera.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.instrumentreport.DebugReportDisplayStrings;
import com.motorola.camera.instrumentreport.InstrumentReportDBAccessor;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

/**
 * This class is extended by each report tab fragment.  It handles data IO and displays the data
 * in an ExpandableListView
 */
public abstract class ReportFragment extends Fragment implements RequeryBehavior {

    /**
     * Created with no Looper argument, so it delivers on the Looper of the thread that constructs
     * the fragment; adapter and view updates happen here rather than on the worker thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case GROUP_DATA_IO:
                    ReportCursorWrapper cursorWrapper = (ReportCursorWrapper)msg.obj;
                    if (cursorWrapper != null) {
                        mAdapter.setGroupCursor(cursorWrapper);

                        // A new group cursor leaves open groups without rows, so a child query is
                        // queued for each remembered open position; moving the cursor first lets
                        // the child operation's constructor read that row's keytag, frontcamera
                        // and coldstart.
                        for (int mGroupPosition = 0; mGroupPosition < mAdapter.getGroupCount(); mGroupPosition++) {
                            if (mOpenGroupSet.contains(mGroupPosition)) {
                                cursorWrapper.moveToPosition(mGroupPosition);
                                doDataIO(new GetChildDataDBOperation(cursorWrapper));
                            }
                        }
                    }
                    break;

                case CHILD_DATA_IO:
                    ReportCursorWrapper cursorWrappertmp = (ReportCursorWrapper)msg.obj;
                    // The group position was captured when the query was queued, because the
                    // shared group cursor may have moved since.
                    int groupPosition = msg.arg1;
                    if (cursorWrappertmp != null) {
                        mAdapter.setChildrenCursor(groupPosition, cursorWrappertmp);
                        // restore expanded state after reload
                        if (mOpenGroupSet.contains(groupPosition)) {
                            mExpandableListView.expandGroup(groupPosition);
                        }
                    }
                    break;

                case CLEAR_DATA_IO:
                    // Only invalidates the views; the refreshed group data arrives in a later
                    // GROUP_DATA_IO message from the operation queued after the clear.
                    mAdapter.notifyDataSetInvalidated();
                    break;
            }
        }
    };

    protected static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

    /**
     * Resolves to the concrete subclass's name, so logs and the report-switch preference key
     * differ per tab.
     */
    protected final String TAG = this.getClass().getSimpleName();
    /**
     * Static form of the tag, needed by the static thread factory, which has no fragment instance.
     */
    private static final String STATIC_TAG = ReportFragment.class.getSimpleName();

    private ExecutorService mExecutor;
    private SimpleCursorTreeAdapter mAdapter;
    /**
     * Holds group positions, not row identities, so after a reload the same positions are expanded
     * even if the rows there have changed.
     */
    private Set<Integer> mOpenGroupSet = new HashSet<>();
    private ExpandableListView mExpandableListView;

    private static final int GROUP_DATA_IO = 1;
    private static final int CHILD_DATA_IO = 2;
    private static final int CLEAR_DATA_IO = 3;

    /**
     * Delete filter for ClearDataDBOperation: removes every event whose keytype equals the tab's
     * group.
     */
    private static final String CLEAR_RAWQUERY = "keytype = ?";

    /**
     * Child query: the individual events for one group row, matched on keytag, frontcamera and
     * coldstart, newest first.
     */
    private static final String KEYTAG_RAWQUERY =
        "select keytag, keyvalue, frontcamera, coldstart, flash, focus, hdr, _id from events WHERE " +
        "keytag = ? and frontcamera = ? and coldstart = ? order by timestamp DESC";

    /**
     * Group query: one row per keytag, frontcamera and coldstart combination, with keyvalue
     * averaged and rounded to a whole number; bound to the tab's group as keytype and "0" as
     * taglevel.
     */
    private static final String COLLECTION_RAWQUERY =
        "select keytag, ROUND(AVG(keyvalue), 0) as keyvalue, frontcamera, coldstart, _id from events WHERE " +
        "keytype = ? and taglevel = ? " +
        "group by keytag,frontcamera,coldstart " +
        "order by keytag ASC";

    /**
     * ReportCursorWrapper is a tagged wrapper around the database Cursor that contains tracking metadata
     */
    private class ReportCursorWrapper extends CursorWrapper {

        /**
         * Either GROUP_DATA_IO or CHILD_DATA_IO; the view binder reads it to tell child rows from
         * group rows.
         */
        private int mTag;

        ReportCursorWrapper(Cursor cursor, int tag) {
            super(cursor);
            mTag = tag;
        }
    }

    /**
     * Unit of work run on the worker thread by DBOperationsRunnable; each subclass posts its
     * result to mHandler.
     */
    private abstract class DBOperations {
        public abstract void query();
    }

    private class GetGroupDataDBOperation extends DBOperations {

        @Override
        public void query() {
            Bundle queryValues = new Bundle();
            String[] selectionArgs = { getGroup(), "0" };
            queryValues.putString("RAW_SQL", COLLECTION_RAWQUERY);
            queryValues.putStringArray("SELECTION_ARGS", selectionArgs);
            Cursor events = InstrumentReportDBAccessor.getInstance().rawQueryData(queryValues);

            // A null cursor posts nothing, so the list keeps whatever group data it already shows.
            if (events != null) {
                ReportCursorWrapper cursorWrapper = new ReportCursorWrapper(events, GROUP_DATA_IO);
                Message msg = new Message();
                msg.what = GROUP_DATA_IO;
                msg.obj = cursorWrapper;
                mHandler.sendMessage(msg);
            }

        }
    }

    private class GetChildDataDBOperation extends DBOperations {
        private Cursor mGroupCursor;
        private int mGroupPosition;
        private String[] mSelectionArgs;

        public GetChildDataDBOperation(Cursor groupCursor) {
            super();
            mGroupCursor = groupCursor;
            // Position is stored now because the cursor is shared and may be moved by binding or
            // by the loop in the handler before query runs.
            mGroupPosition = mGroupCursor.getPosition();
            // Read on the calling thread, since the shared group cursor is also used for binding.
            mSelectionArgs = new String[] {
                mGroupCursor.getString(mGroupCursor.getColumnIndex("keytag")),
                mGroupCursor.getString(mGroupCursor.getColumnIndex("frontcamera")),
                mGroupCursor.getString(mGroupCursor.getColumnIndex("coldstart")) };
        }

        @Override
        public void query() {
            // The group cursor is closed when the view is destroyed; a queued child query that
            // runs afterwards is skipped.
            if (!mGroupCursor.isClosed()) {

                Bundle queryValues = new Bundle();
                String[] selectionArgs = mSelectionArgs;

                queryValues.putString("RAW_SQL", KEYTAG_RAWQUERY);
                queryValues.putStringArray("SELECTION_ARGS", selectionArgs);
                Cursor events= InstrumentReportDBAccessor.getInstance().rawQueryData(queryValues);

                if (events != null) {
                    ReportCursorWrapper cursorWrapper =
                        new ReportCursorWrapper(events, CHILD_DATA_IO);
                    Message msg = new Message();
                    msg.what = CHILD_DATA_IO;
                    msg.obj = cursorWrapper;
                    msg.arg1 = mGroupPosition;
                    mHandler.sendMessage(msg);
                }
            }
        }
    }

    private class ClearDataDBOperation extends DBOperations {

        @Override
        public void query() {
            Bundle queryValues = new Bundle();
            String[] groups = { getGroup() };

            queryValues.putString("WHERE_CLAUSE", CLEAR_RAWQUERY);
            queryValues.putStringArray("WHERE_ARGS", groups);
            // Runs on the worker thread; the single-thread executor runs tasks in submission
            // order, so a group query queued after this sees the emptied table.
            InstrumentReportDBAccessor.getInstance().deleteData(queryValues);
            Message msg = new Message();
            msg.what = CLEAR_DATA_IO;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Adapts a DBOperations to the Runnable the executor needs.
     */
    private class DBOperationsRunnable implements Runnable {

        DBOperations mDBOperations;

        public DBOperationsRunnable(DBOperations dbOperations) {
            mDBOperations = dbOperations;
        }

        @Override
        public void run() {
            mDBOperations.query();
        }
    }

    private static class GetDataFromDBThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(final Runnable runnable) {
            // Rename the thread to something meaningful
            return new Thread(runnable, STATIC_TAG);
        }
    }

    /**
     * Supplies the keytype value that selects this tab's events for both the group query and the
     * clear.
     */
    protected abstract String getGroup();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.instrument_report_container,
                container,
                false);
        assert (rootView != null);
        Button clearDataBtn = (Button) rootView.findViewById(R.id.instrument_report_clear_btn);
        clearDataBtn
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //call the query for clear db data first
                    doDataIO(new ClearDataDBOperation());
                    //then refresh latest data
                    doDataIO(new GetGroupDataDBOperation());
                }
            });

        mExpandableListView = (ExpandableListView) rootView.findViewById(R.id.instrumentReport);
        ReportListChildClickListener reportListChildClickListener = new ReportListChildClickListener();
        mExpandableListView.setOnChildClickListener(reportListChildClickListener);

        // Group and child rows bind the same two columns to the same two TextViews; only the row
        // layouts differ.
        mAdapter = new ReportListAdapter(
            CameraApp.getInstance(),
            R.layout.instrument_report_group_item,
            new String[]{
                "keytag",
                "keyvalue" },
            new int[] {
                R.id.tagHeader,
                R.id.tagValue },
            R.layout.instrument_report_child_item,
            new String[]{
                "keytag",
                "keyvalue" },
            new int[] {
                R.id.tagHeader,
                R.id.tagValue });

        SimpleCursorTreeAdapter.ViewBinder binder = new SimpleCursorTreeAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int column) {

                // Every cursor this adapter receives is a ReportCursorWrapper, either from
                // GetGroupDataDBOperation or GetChildDataDBOperation, so the cast holds.
                ReportCursorWrapper cursorWrapper = (ReportCursorWrapper)cursor;
                TextView textView = (TextView) view;
                String columnName = cursorWrapper.getColumnName(column);
                // keyvalue is shown as stored; keytag is turned into display text using the whole
                // row, and the flag is true only for child rows.
                if (columnName.equals("keyvalue")) {
                    textView.setText(cursorWrapper.getString(column));
                } else {
                    boolean isCollapsed = cursorWrapper.mTag == CHILD_DATA_IO;
                    String keyTagUIStr =
                        DebugReportDisplayStrings.getInstance().getDisplayString(
                                cursorWrapper.getString(column), cursor, isCollapsed);
                    textView.setText(keyTagUIStr);
                }
                // Returning true tells the adapter the view is already bound, so its default text
                // binding is skipped.
                return true;
            }
        };
        mAdapter.setViewBinder(binder);

        mExpandableListView.setAdapter(mAdapter);

        // The adapter starts with no cursor; the first group data arrives asynchronously through
        // mHandler.
        doDataIO(new GetGroupDataDBOperation());

        boolean isReportOn = retrieveCheckBoxStatus();

        Switch  turnOnReportCB = (Switch) rootView.findViewById(R.id.instrument_report_switch_btn);
        // The switch is shown checked when the stored flag is false, and the listener stores the
        // opposite of the checked state, so the stored value is always the inverse of the switch.
        turnOnReportCB.setChecked(isReportOn == false);
        turnOnReportCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreferences pref = CameraApp.getInstance().getDebugReportPreferences();
                    if (pref != null) {
                        SharedPreferences.Editor editor = pref.edit();
                        // Keyed by TAG, so each report tab keeps its own flag.
                        editor.putBoolean(TAG, isChecked == false);
                        editor.apply();
                    }
                }
                });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (mExecutor != null) {
            try {
                // shutdown lets already queued operations finish but rejects new ones; doDataIO
                // builds a fresh executor on the next call.
                mExecutor.shutdown();
            } catch (SecurityException e) {
                if (Util.DEBUG) Log.e(TAG, "security exeception:" + e);
            }
        }
        // Closes the group and child cursors; onCreateView queries them again.
        if (mAdapter != null) {
            mAdapter.changeCursor(null);
        }
        // The superclass call comes last, after the background work has stopped taking new tasks
        // and the cursors are released.
        super.onDestroyView();
    }

    protected boolean retrieveCheckBoxStatus() {
        SharedPreferences pref = CameraApp.getInstance().getDebugReportPreferences();
        // Defaults to false when no value was stored for this tab.
        return pref.getBoolean(TAG, false);
    }

    /**
     * Rebuilds only the group cursor; children of open groups are reloaded by the GROUP_DATA_IO
     * handling.
     */
    @Override
    public void reQuery() {
        doDataIO(new GetGroupDataDBOperation());
    }

    private class ReportListChildClickListener implements ExpandableListView.OnChildClickListener {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

            // child clicks are consumed without further action
            return true;
        }
    }

    private class ReportListAdapter extends SimpleCursorTreeAdapter {

        public ReportListAdapter(Context context,
            int groupLayout, String[] groupFrom, int[] groupTo,
            int childLayout, String[] childrenFrom, int[] childrenTo) {

            // Passes a null group cursor; data is supplied later with setGroupCursor from the
            // handler.
            super(context, null,
                groupLayout, groupFrom, groupTo,
                childLayout, childrenFrom, childrenTo);
        }

        @Override
        protected ReportCursorWrapper getChildrenCursor(Cursor groupCursor) {
            // Child data is loaded asynchronously, so null is returned now and the real cursor is
            // set later through setChildrenCursor in the CHILD_DATA_IO case.
            doDataIO(new GetChildDataDBOperation((ReportCursorWrapper) groupCursor));
            return null;
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
            super.onGroupExpanded(groupPosition);
            // Recorded so the group can be re-expanded and its children reloaded after the group
            // cursor is replaced.
            mOpenGroupSet.add(groupPosition);
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
            super.onGroupCollapsed(groupPosition);
            mOpenGroupSet.remove(groupPosition);
        }

    }

    private void doDataIO(DBOperations dbOperations){
        // The executor is created lazily and recreated after onDestroyView shuts it down, so a
        // recreated view can queue work again.
        if (mExecutor == null || mExecutor.isShutdown()) {
            mExecutor = Executors.newSingleThreadExecutor(new GetDataFromDBThreadFactory());
        }
        Runnable runner = new DBOperationsRunnable(dbOperations);
        try {
            // A rejected or failed submission is only logged; the operation is dropped and no
            // message reaches the handler.
            mExecutor.execute(runner);
        } catch (RejectedExecutionException e) {
            if (Util.DEBUG) Log.e(TAG, "Error executing current measure runnable:" + e + " - " +
                dbOperations.getClass().getName());
        } catch (NullPointerException e) {
            Log.e(TAG, "Error executing current measure runnable:" + e + " - " +
                dbOperations.getClass().getName());
        }
    }
}

/*
 * Shows the video-analysis rows of the instrument report database as an expandable list: one group
 * per distinct keytag, with that tag's rows as its children. Every database read or delete is
 * wrapped in a DBOperations subclass, which doDataIO runs on one worker thread; the result goes
 * back to mHandler, which swaps cursors into the adapter on the handler's looper. mOpenGroupSet
 * keeps the positions of expanded groups, so after each group reload their child queries run again
 * and the groups reopen. A button clears the data and a switch stores an on/off flag in the debug
 * report preferences.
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
import com.motorola.camera.instrumentreport.InstrumentReportDBAccessor;
import com.motorola.camera.instrumentreport.VideoAnalysis;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

public class VideoReportFragment extends Fragment implements RequeryBehavior {

  private static final String TAG = VideoReportFragment.class.getSimpleName();

  /**
   * The simple name of VideoAnalysis, used as the preference key under which the switch state is
   * stored.
   */
  private static final String STATIC_TAG = VideoAnalysis.class.getSimpleName();

  private ExpandableListView mExpandableListView;

  /**
   * Holds group positions, not keytags; it is changed by the adapter's expand/collapse callbacks
   * and read in mHandler when deciding which children to refetch.
   */
  private Set<Integer> mOpenGroupSet = new HashSet<Integer>();


  /**
   * Values of Message.what, which tell mHandler which kind of result it has received.
   */
  private static final int GROUP_DATA_IO = 1;
  private static final int CHILD_DATA_IO = 2;
  private static final int CLEAR_DATA_IO = 3;


  /**
   * Returns false when the flag has never been stored.
   */
  protected boolean retrieveCheckBoxStatus() {
    SharedPreferences pref = CameraApp.getInstance()
        .getDebugReportPreferences();
    return pref.getBoolean(STATIC_TAG, false);
  }

  /**
   * Only the groups are requested here; children of groups recorded as open are requested again
   * when the group result reaches mHandler.
   */
  @Override
  public void reQuery() {
    doDataIO(new GetGroupDataDBOperation());
  }

  @Override
  public void onDestroyView() {
    // shutdownNow drops queued operations and interrupts the running one; a later doDataIO call
    // builds a fresh executor.
    if (mExecutor != null) {
      mExecutor.shutdownNow();
    }
    if (mAdapter != null) {
      // Handing null to changeCursor closes the current group cursor, so a child operation still
      // queued sees isClosed() and returns. Nulling mAdapter makes mHandler ignore late results.
      mAdapter.changeCursor(null);
      mAdapter = null;
    }
    super.onDestroyView();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.video_report_container, container, false);
    assert (view != null);

    Button buttonClear = (Button) view.findViewById(R.id.video_report_clear_btn);
    buttonClear.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Both operations go to the same single-thread executor, so the delete finishes before the
        // groups are read again.
        doDataIO(new ClearDataDBOperation());
        doDataIO(new GetGroupDataDBOperation());
        SharedPreferences pref = CameraApp.getInstance().getDebugReportPreferences();
        if (pref != null) {
          SharedPreferences.Editor editor = pref.edit();
          editor.putInt("Video Rec Count", 0); // Reset Video Rec Count
          editor.apply();
        }
      }
    });

    if (Util.VERBOSE) {
      Log.v(TAG, "in VideoReportFragment onCreateView");
    }

    mExpandableListView = (ExpandableListView) view.findViewById(R.id.videoReportEV );

    ReportListChildClickListener reportListChildClickListener = new ReportListChildClickListener();
    mExpandableListView.setOnChildClickListener(reportListChildClickListener );


    // The group row binds keytag; the child names must match columns of the child SELECT, and each
    // is paired by index with the view id at the same place in the int array.
    mAdapter = new ReportListAdapter(CameraApp.getInstance(),
                                     R.layout.instrument_report_group_item,
                                     new String[] { "keytag" },
                                     new int[] { R.id.tagHeader },
                                     R.layout.video_report_child_item,
                                     new String[] {
                                     "keyvalue",
                                     "currentdrain",
                                     "batterytemp",
                                     "batterylevel",
                                     "mediaserver",
                                     "qcdaemon",
                                     "motcam"
                                     },
                                     new int[] { R.id.tagInt,
                                                 R.id.tagCurrentDrain,
                                                 R.id.tagTemperature,
                                                 R.id.tagBattery,
                                                 R.id.tagMediaserver,
                                                 R.id.tagQCDaemon,
                                                 R.id.tagMotcamera
                                                 });

    // Every column is shown as its string value; returning true stops the adapter from binding the
    // view itself. The cast holds because every cursor handed to the adapter is a
    // ReportCursorWrapper.
    mAdapter.setViewBinder(new SimpleCursorTreeAdapter.ViewBinder() {
        @Override
        public boolean setViewValue(View view, Cursor cursor, int columnIndex) {

          ReportCursorWrapper rcw = (ReportCursorWrapper) cursor;
          TextView tv = (TextView) view;
          tv.setText(rcw.getString(columnIndex));

          return true;
        }
    });

    mExpandableListView.setAdapter(mAdapter);
    // The adapter was built with a null cursor, so the list stays empty until this first group
    // result arrives.
    doDataIO(new GetGroupDataDBOperation());

     boolean checkedStatus = retrieveCheckBoxStatus();
    if (Util.VERBOSE) {
      Log.v(TAG, "retrieveCheckBoxStatus:" + checkedStatus);
    }

    final Switch switchButton = (Switch) view.findViewById(R.id.video_report_switch_btn);
    // The state is set before the listener is attached, so loading it does not write the same
    // value back.
    switchButton.setChecked(checkedStatus);
    switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences pref = CameraApp.getInstance().getDebugReportPreferences();
        if (pref != null) {
          SharedPreferences.Editor editor = pref.edit();
          editor.putBoolean(STATIC_TAG, isChecked);
          if (Util.VERBOSE) {
            Log.v(TAG, "checked:" + isChecked);
          }
          editor.apply();
        }
      }
    });

    return view;
  }


  private SimpleCursorTreeAdapter mAdapter;

  private TextView mTextView;

  private ExecutorService mExecutor;

  /**
   * A Handler built with no Looper argument runs on the looper of the thread that creates the
   * fragment. The mAdapter check drops results that arrive after onDestroyView.
   */
  private final Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (mAdapter != null) {
        int groupPosition = -1;
        switch(msg.what) {
          case GROUP_DATA_IO:
            ReportCursorWrapper parentCursor = (ReportCursorWrapper) msg.obj;

            if (parentCursor != null) {
              mAdapter.changeCursor(parentCursor);

              // For each remembered open group, the cursor is moved to it before the child
              // operation is built, because the constructor reads the current position and keytag.
              // Example: with 3 groups and open set {0, 2}, child queries are queued for positions
              // 0 and 2.
              for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                  if (mOpenGroupSet.contains(i)) {
                    parentCursor.moveToPosition(i);
                    doDataIO(new GetChildDataDBOperation(parentCursor));
                  }
              }
            }
            break;

          case CHILD_DATA_IO:
            ReportCursorWrapper childCursor = (ReportCursorWrapper) msg.obj;
            groupPosition = msg.arg1;

            if (Util.DEBUG) {
              Log.d(TAG," groupPosition:" + groupPosition + " mAdapter:" + mAdapter);
            }
            // -1 stays only if no position was read; a missing cursor or position leaves the group
            // unchanged.
            if (childCursor != null && groupPosition > -1) {
              mAdapter.setChildrenCursor(groupPosition, childCursor);
              // The group is expanded again only if it is still marked open, since it may have
              // been collapsed while the query ran.
              if (mOpenGroupSet.contains(groupPosition)) {
                mExpandableListView.expandGroup(groupPosition);
              }
            }
            break;

          case CLEAR_DATA_IO:
            // The group reload queued right after the delete then replaces the cursor.
            mAdapter.notifyDataSetInvalidated();
            break;
          }
        }
    }
  };

  /**
   * The query gives one row per distinct keytag among VideoAnalysis events; _id is selected
   * because the cursor adapter reads row ids from it.
   */
  private class GetGroupDataDBOperation extends DBOperations {

   // the columns are selected because they will define the group items
    private static final String CALIBRATION_GROUP_RAWQUERY =
        "select keytype, keytag, _id from events WHERE keytype =? group by keytag";


    @Override
    public void query() {
      Bundle query = new Bundle();
      String[] selectionArgs = {"VideoAnalysis"};
      query.putString("RAW_SQL", CALIBRATION_GROUP_RAWQUERY );
      query.putStringArray("SELECTION_ARGS", selectionArgs);

      Cursor ic = InstrumentReportDBAccessor.getInstance().rawQueryData(query);
      // If the accessor returns null, no message is sent and the list keeps its previous cursor.
      if (ic!= null) {
        ReportCursorWrapper rcw = new ReportCursorWrapper(ic,GROUP_DATA_IO);
        Message msg = new Message();
        msg.what = GROUP_DATA_IO;
        msg.obj = rcw;
        mHandler.sendMessage(msg);
      }
    }

  }


  private class ClearDataDBOperation extends DBOperations {

    /**
     * This where clause deletes every row whose keytype is VideoAnalysis.
     */
    private static final String CLEAR_RAWQUERY = "keytype = ?";


    @Override
    public void query() {
      Bundle query = new Bundle();
      String[] whereArgs = {"VideoAnalysis"};

      query.putString("WHERE_CLAUSE", CLEAR_RAWQUERY);
      query.putStringArray("WHERE_ARGS", whereArgs);

      InstrumentReportDBAccessor.getInstance().deleteData(query);

      // The message is sent whatever deleteData did, so the adapter is always invalidated after a
      // clear.
      Message msg = new Message();
      msg.what = CLEAR_DATA_IO;
      mHandler.sendMessage(msg);

      return;
    }
  }

  private class GetChildDataDBOperation extends DBOperations {

    // the columns are selected because they will define the child items
    private static final String CALIBRATION_RAWQUERY =
        "select keyvalue, currentdrain,  batterytemp, batterylevel, mediaserver, qcdaemon, motcam, _id from events WHERE keytag = ? ";

    private Cursor mGroupCursor;
    private int mGroupPosition;
    private String mKeyTag;
    /**
     * The position and tag are captured now because the shared group cursor may be moved again
     * before query() runs on the worker thread.
     */
    public GetChildDataDBOperation(Cursor groupCursor) {
      mGroupCursor = groupCursor;
      mGroupPosition = groupCursor.getPosition();
      mKeyTag = groupCursor.getString(groupCursor.getColumnIndex("keytag"));
    }


    @Override
    public void query() {

      // the group cursor may have been closed before this ran
      if (mGroupCursor.isClosed()) {
        return;
      }

      Bundle query = new Bundle();


      // keytag was read when this operation was created, since other code moves this cursor too.
      String[] selectionArgs = { mKeyTag };

      query.putString("RAW_SQL", CALIBRATION_RAWQUERY );
      query.putStringArray("SELECTION_ARGS",selectionArgs);

      Cursor ic = InstrumentReportDBAccessor.getInstance().rawQueryData(query);
      if (ic!= null) {
        ReportCursorWrapper rcw = new ReportCursorWrapper(ic, CHILD_DATA_IO);
        Message msg = new Message();
        msg.what = CHILD_DATA_IO;
        msg.obj = rcw;
        // arg1 carries the position captured at construction, which tells mHandler which group the
        // child cursor belongs to.
        msg.arg1 = mGroupPosition;
        mHandler.sendMessage(msg);
      }
    }
  }


  private class ReportListAdapter extends SimpleCursorTreeAdapter {

    public ReportListAdapter(Context context,
                             int groupLayout,
                             String[] groupFrom,
                             int[] groupTo,
                             int childLayout,
                             String[] childFrom,
                             int[] childTo) {
      super(context, null, groupLayout, groupFrom, groupTo, childLayout, childFrom, childTo);
    }

    /**
     * Called by the adapter when it needs a group's children. Returning null leaves the group
     * without children for now; the real cursor arrives later through setChildrenCursor in
     * mHandler.
     */
    @Override
    protected ReportCursorWrapper getChildrenCursor (Cursor groupCursor) {

      doDataIO(new GetChildDataDBOperation((ReportCursorWrapper) groupCursor));

      return null;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
      super.onGroupExpanded(groupPosition);
      // Records the position, so children are fetched again and the group reopened after a reload.
      mOpenGroupSet.add(groupPosition);

    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
      super.onGroupCollapsed(groupPosition);
      // Forgets the position, so a later child result for this group does not expand it again.
      mOpenGroupSet.remove(groupPosition);

    }

  }

  /**
   * Adds nothing to the wrapped cursor; the type lets the binder and mHandler cast the cursors
   * they receive.
   */
  private class ReportCursorWrapper extends CursorWrapper {


    ReportCursorWrapper (Cursor cursor, int tag) {
      super(cursor);
     }
  }


  private class ReportListChildClickListener implements ExpandableListView.OnChildClickListener {

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
       // Returning true marks the click as handled, so a child click does nothing further.
       return true;
    }
  }

  /**
   * query() runs on the worker thread, so subclasses must not touch views; they report through
   * mHandler.
   */
  private abstract class DBOperations {
    public abstract void query();
  }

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


  /**
   * Names each worker thread after the fragment's log tag.
   */
  private static class GetDataFromDBThreadFactory implements ThreadFactory {
    @Override
    public Thread newThread(final Runnable r) {
      return new Thread(r, VideoReportFragment.TAG);
    }
  }

  /**
   * The executor is created lazily and rebuilt after a shutdown. Because it has a single thread,
   * operations run one at a time in the order they were submitted.
   */
  private void doDataIO(DBOperations dbOperations) {
    if (mExecutor == null || mExecutor.isShutdown()) {
      mExecutor = Executors.newSingleThreadExecutor(new GetDataFromDBThreadFactory());
    }


    Runnable runner = new DBOperationsRunnable(dbOperations);
    try {

      mExecutor.execute(runner);


    } catch (RejectedExecutionException e) {
      if (Util.DEBUG) {
        Log.e(TAG, "Error executing current measure runnable:" + e + " - "
              + dbOperations.getClass().getName());
      }
    } catch (NullPointerException npe) {
      Log.e(TAG, "Error executing current measure runnable:" + npe + " - "
          + dbOperations.getClass().getName());
    }


  }

}

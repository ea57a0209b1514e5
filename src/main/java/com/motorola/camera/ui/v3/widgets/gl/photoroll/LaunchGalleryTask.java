/*
 * Builds an activity launch request for viewing a captured item and hands it to the renderer.
 * doInBackground tries three candidates in order and stops at the first non-null one: a
 * review-action intent, an explicit gallery component, then a default view or gallery-selector
 * intent. The first two are kept only when the package manager resolves at least one activity for
 * them. The default is always built, so the renderer always receives a request. A null CameraData
 * skips the first two and yields the gallery selector with orientation 0.
 */
package com.motorola.camera.ui.v3.widgets.gl.photoroll;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraData;
import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

import java.util.List;

public class LaunchGalleryTask extends AsyncTask<Void, Void, Util.ActivityLaunchRequestInfo>
{
	private static final String TAG = LaunchGalleryTask.class.getSimpleName();

	private final CameraData mData;
	private final iRenderer mRenderer;

	public LaunchGalleryTask(CameraData data, iRenderer renderer)
	{
		mData = data;
		mRenderer = renderer;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private static Util.ActivityLaunchRequestInfo getGalleryIntent(CameraData mediaInfo)
	{
		// Each later step runs only when the one before it returned null.
		// getDefaultGalleryLaunchRequest never returns null, so the result is never null here.
		Util.ActivityLaunchRequestInfo result;

		// Intent start order:
		// 1. Review action
		// 2. Motorola connected gallery
		// 3. Default view / gallery

		if ((result = getCameraRollLaunchRequest(mediaInfo)) == null)
			if ((result = getMotConnectedGalleryLaunchRequest(mediaInfo)) == null)
				result = getDefaultGalleryLaunchRequest(mediaInfo);

		if (Util.DEBUG)
			Log.d(TAG, "getGalleryIntent result:" + (result == null ? null : result.intent));

		return result;
	}

	private static final String ACTION_REVIEW = "com.android.camera.action.REVIEW";

	/**
	 * Motorola Gallery 2
	 */
	private static final String PKG_MOT_GALLERY2 = "com.motorola.MotGallery2";

	private static final String ACTION_MOT_CGALLERY = "com.motorola.contracts.gallery.Intent.ActionBrowseImage";

	private static final String PKG_MOT_GALLERY = "com.motorola.motgallery";
	private static final String CLS_MOT_GALLERY = "com.motorola.cgallery.BrowseImages";

	private static final String IMAGE = "image/*";
	private static final String VIDEO = "video/*";

	/**
	 * Appends the item's id to the images or the video external content URI, chosen by
	 * getDataType. For example, an image with id 42 yields the images collection URI with "/42"
	 * appended.
	 */
	private static Uri getIntentUri(CameraData mediaInfo)
	{
		return getDataType(mediaInfo).contains("image") ?
			MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
								.appendPath(String.valueOf(mediaInfo.getId()))
								.build() :
			MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon()
								.appendPath(String.valueOf(mediaInfo.getId()))
								.build();
	}

	private static String getDataType(CameraData mediaInfo)
	{
		// TYPE_IMAGE means image and any other value means video. This matches the TYPE_IMAGE and
		// TYPE_VIDEO passed by QueryLastCaptureTask.
		return mediaInfo.getDataType() == CameraData.TYPE_IMAGE ?
			IMAGE :
			VIDEO;
	}

	/**
	 * GET_RESOLVED_FILTER asks for the matching intent filter on each result. An empty list means
	 * no installed activity can handle the intent, and callers treat that as "skip this
	 * candidate".
	 */
	private static List<ResolveInfo> getActivitiesForIntent(Intent intent)
	{
		// Query all activities that can handle this query
		return CameraApp
							.getInstance()
							.getPackageManager()
							.queryIntentActivities(
												intent,
												PackageManager.GET_RESOLVED_FILTER);
	}

	@Override
	protected Util.ActivityLaunchRequestInfo doInBackground(Void... params)
	{
		if (Util.DEBUG)
			Log.d(TAG, "Launch gallery: " + (mData == null ? "null" : mData.getUri()));

		// The package-manager queries run here on the worker thread, and the chosen request goes
		// to onPostExecute.
		return getGalleryIntent(mData);
	}

	@Override
	protected void onPostExecute(Util.ActivityLaunchRequestInfo info)
	{
		// Runs on the UI thread once the background work completes.
		mRenderer.startActivity(info);
	}

	private static Util.ActivityLaunchRequestInfo getCameraRollLaunchRequest(CameraData mediaInfo)
	{
		Util.ActivityLaunchRequestInfo info = null;

		if (mediaInfo != null)
		{
			final Intent intent = new Intent(ACTION_REVIEW);
			final String dataType = getDataType(mediaInfo);

			// An id above zero is treated as a real media row, so the intent targets that item's
			// URI. Otherwise only the MIME type is set.
			if (mediaInfo.getId() > 0)
			{
				intent.setDataAndType(getIntentUri(mediaInfo),
					dataType);
			}
			else
			{
				// Fallback intent with no URI data
				intent.setType(dataType);
			}

			List<ResolveInfo> activities = getActivitiesForIntent(intent);

			if (activities.size() > 0)
			{
				// On API 22 and below, if the package named by PKG_MOT_GALLERY2 is among the
				// handlers, the intent is pinned to that activity. Otherwise it stays implicit and
				// the system picks the handler.
				if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP_MR1)
				{
					// extra step: resolve MotGallery2 activity to ensure it is launched
					for (ResolveInfo resolveInfo: activities)
					{

						if (PKG_MOT_GALLERY2.equals(resolveInfo.activityInfo.packageName))
						{
							intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
							break;
						}
					}
				}
				// The request carries the intent, no extra data, the GALLERY request code and the
				// item's orientation.
				info = new Util.ActivityLaunchRequestInfo(intent,
															null,
															Util.ActivityLaunchRequestInfo.LAUNCH_REQUEST_CODE.GALLERY,
															mediaInfo == null ? 0 : mediaInfo.getOrientation());
			}
		}
		return info;
	}

	private static Util.ActivityLaunchRequestInfo getMotConnectedGalleryLaunchRequest(CameraData mediaInfo)
	{
		Util.ActivityLaunchRequestInfo info = null;

		if (mediaInfo != null)
		{
			// This intent names an explicit component and points at the whole images collection,
			// not the specific item. It resolves only if that component is installed.
			// FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing instance of it.
			final Intent intent = new Intent(ACTION_MOT_CGALLERY);
			intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClassName(PKG_MOT_GALLERY, CLS_MOT_GALLERY);

			List<ResolveInfo> activities = getActivitiesForIntent(intent);

			if (activities.size() > 0)
				info = new Util.ActivityLaunchRequestInfo(intent,
															null,
															Util.ActivityLaunchRequestInfo.LAUNCH_REQUEST_CODE.GALLERY,
															mediaInfo == null ? 0 : mediaInfo.getOrientation());
		}
		return info;
	}

	private static Util.ActivityLaunchRequestInfo getDefaultGalleryLaunchRequest(CameraData mediaInfo)
	{
		// This action triggers the "Open With" Intent List
		final Intent intent;

		// With no item, the intent is a main selector for the gallery category. Otherwise it is
		// ACTION_VIEW on the item's URI. Neither is checked for a handler.
		if (mediaInfo == null)
			intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_GALLERY);
		else
			intent = new Intent(Intent.ACTION_VIEW, getIntentUri(mediaInfo));

		return new Util.ActivityLaunchRequestInfo(intent,
													null,
													Util.ActivityLaunchRequestInfo.LAUNCH_REQUEST_CODE.GALLERY,
													mediaInfo == null ? 0 : mediaInfo.getOrientation());
	}
}

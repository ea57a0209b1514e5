/*
 * Deletes one stored media item on a background thread, using the URI of the CameraData given at
 * construction and the application's ContentResolver, and logs the outcome in debug builds.
 */
package com.motorola.camera.ui.v3.widgets.gl.photoroll;

import android.content.ContentResolver;
import android.os.AsyncTask;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraData;
import com.motorola.camera.Util;

public class DeletePhotoTask extends AsyncTask<Void, Void, Boolean>
{

	private final static String TAG = DeletePhotoTask.class.getSimpleName();

	private final CameraData mData;

	public DeletePhotoTask(CameraData data)
	{
		mData = data;
	}

	@Override
	protected Boolean doInBackground(Void... params)
	{
		if (Util.DEBUG)
			Log.d(TAG, "delete photo: " + mData.getUri());

		final ContentResolver contentResolver = CameraApp.getInstance().getContentResolver();

		// True only when exactly one row was removed; zero rows, such as an item already gone,
		// reports false.
		return contentResolver.delete(mData.getUri(), null, null) == 1;
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		if (Util.DEBUG)
			Log.d(TAG, "deleted photo: " + result);
	}
}

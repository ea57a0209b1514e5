/*
 * Finds the newest photo or video in the camera storage bucket, plus the SD card bucket when one
 * is mounted, on a background thread. It returns the result as a CameraData, or null when nothing
 * matches or the task is cancelled. The images and video tables are queried with the same
 * projection, bucket filter and sort. The row with the later DATE_TAKEN wins.
 */
package com.motorola.camera.ui.v3.widgets.gl.photoroll;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Video;
import android.util.Log;

import com.motorola.camera.CameraData;
import com.motorola.camera.Util;
import com.motorola.camera.saving.Storage;

/**
 * <p>
 * Task for querying the last image and video from the MediaStore.
 * </p>
 */
public class QueryLastCaptureTask extends AsyncTask<Void, Void, CameraData>
{
	private final static String TAG = QueryLastCaptureTask.class.getSimpleName();

	/**
	 * The image column names are reused for the video query. MediaStore gives both tables the same
	 * names for these columns.
	 */
	private final static String[] PROJECTION =
		{
			Images.Media._ID,
			Images.Media.DATE_TAKEN,
			Images.Media.DATA
		};
	private final static String OR = " OR ";

	private final static String SELECTION = ImageColumns.BUCKET_ID + " = ? ";
	private final static String[] SELECTION_ARGS = { Storage.BUCKET_ID };

	private final Context mContext;

	public QueryLastCaptureTask(Context ctx)
	{
		mContext = ctx;
	}

	@Override
	protected CameraData doInBackground(Void... params)
	{
		if (Util.DEBUG)
			Log.d(TAG, "doInBackground");

		final ContentResolver contentResolver = mContext.getContentResolver();
		CameraData mediaInfo = null;

		Cursor imagesCursor = null;
		Cursor videosCursor = null;

		// set selection and arguments for images query based on storage situation
		String selection = SELECTION;
		String[] selectionArgs = SELECTION_ARGS;
		// When external storage is mounted, the single-bucket clause is repeated with OR. The
		// filter then becomes "bucket = ? OR bucket = ?" with the internal and SD card bucket ids
		// as the two arguments.
		if (Storage.isExternalMounted())
		{
			StringBuilder b = new StringBuilder();
			b.append(SELECTION);
			b.append(OR);
			b.append(SELECTION);
			selection = b.toString();
			String[] argArray = { Storage.BUCKET_ID,
					Storage.getSDCardBucketId() };
			selectionArgs = argArray;
			if (Util.VERBOSE)
				Log.v(TAG, "storage:" + Storage.getSDCardBucketId());
		}

		// Search for the latest image.
		final String sort = Images.Media.DATE_TAKEN + " DESC, " + Images.Media._ID + " DESC LIMIT 1";
		CameraData imageInfo = null;
		// Cancellation is checked before each query and before the comparison, so a cancelled task
		// returns null without doing further work.
		if (isCancelled())
			return null;
		try
		{
			// "LIMIT 1" appended to the sort order makes the provider return only the newest row.
			// A tie on DATE_TAKEN is broken by the higher _ID.
			imagesCursor = contentResolver.query(
				Images.Media.EXTERNAL_CONTENT_URI, // images on external storage
				PROJECTION, // projection defined above
				selection, // bucket selection
				selectionArgs, // bucket ids
				sort); // newest first
			// A null cursor or an empty result leaves imageInfo null.
			if ((imagesCursor != null) && imagesCursor.moveToNext())
			{
				// The last argument TYPE_IMAGE marks an image; the video query passes TYPE_VIDEO.
				imageInfo = new CameraData(
					// Unique id
					ContentUris.withAppendedId(Images.Media.EXTERNAL_CONTENT_URI,
						imagesCursor.getInt(imagesCursor.getColumnIndexOrThrow(Images.Media._ID))),
					// Image's Data path
					imagesCursor.getString(imagesCursor.getColumnIndexOrThrow(Images.Media.DATA)),
					// Image's Date taken
					imagesCursor.getLong(imagesCursor.getColumnIndexOrThrow(Images.Media.DATE_TAKEN)),
					CameraData.TYPE_IMAGE);
			}
		}
		finally
		{
			// Closing in finally releases the cursor even when getColumnIndexOrThrow throws.
			if (imagesCursor != null)
				imagesCursor.close();
		}

		// Search for latest video
		CameraData videoInfo = null;
		if (isCancelled())
			return null;
		try
		{
			videosCursor = contentResolver.query(
				Video.Media.EXTERNAL_CONTENT_URI,
				PROJECTION,
				selection,
				selectionArgs,
				sort);
			if ((videosCursor != null) && videosCursor.moveToNext())
			{
				videoInfo = new CameraData(
					ContentUris.withAppendedId(Video.Media.EXTERNAL_CONTENT_URI,
						videosCursor.getInt(videosCursor.getColumnIndexOrThrow(Video.Media._ID))),
					videosCursor.getString(videosCursor.getColumnIndexOrThrow(Video.Media.DATA)),
					videosCursor.getLong(videosCursor.getColumnIndexOrThrow(Video.Media.DATE_TAKEN)),
					CameraData.TYPE_VIDEO);
			}
		}
		finally
		{
			if (videosCursor != null)
				videosCursor.close();
		}

		// Compare DATE_TAKEN values from each query.
		// to see which is newest
		if (isCancelled())
			return null;
		else if ((imageInfo != null && videoInfo != null && imageInfo.getDateTaken() > videoInfo.getDateTaken()) ||
								(imageInfo != null && videoInfo == null))
			mediaInfo = imageInfo;
		else if ((imageInfo != null && imageInfo.getDateTaken() <= videoInfo.getDateTaken()) ||
								(imageInfo == null && videoInfo != null))
			mediaInfo = videoInfo;

		// The image is chosen when it is the only result or strictly newer. The video is chosen
		// when it is the only result or on a tie: for example, both taken at 1000 gives the video.
		// With neither found, null is returned.
		return mediaInfo;
	}
}

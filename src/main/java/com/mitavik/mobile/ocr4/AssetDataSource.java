package com.mitavik.mobile.ocr4;

import android.content.res.AssetManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Serves data files from the application's assets. A missing asset throws IOException
 * (FileNotFoundException from AssetManager.open).
 */
public class AssetDataSource implements DataSource {

	private final AssetManager _assetManager;

	public AssetDataSource(AssetManager assetManager) {
		if (assetManager == null) {
			throw new NullPointerException("assetManager is null.");
		}
		_assetManager = assetManager;
	}

	/**
	 * Opens the asset as a stream, which also works for compressed assets (openFd does not). An
	 * asset stream reports the asset's whole length as available before the first read; any other
	 * stream is read into memory to learn its length.
	 */
	@Override
	public SizedInputStream getSizedInputStream(String fileName) throws IOException {
		InputStream stream = _assetManager.open(fileName, AssetManager.ACCESS_STREAMING);
		if (stream instanceof AssetManager.AssetInputStream) {
			return new SizedInputStream(stream, stream.available());
		}
		try {
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			byte[] buffer = new byte[16 * 1024];
			int count;
			while ((count = stream.read(buffer)) != -1) {
				content.write(buffer, 0, count);
			}
			return new SizedInputStream(new ByteArrayInputStream(content.toByteArray()), content.size());
		} finally {
			stream.close();
		}
	}

}

/*
 * Reads license bytes from one named file of a DataSource into a DataArray at construction,
 * records the application ID, and frees that data on close.
 */
package com.mitavik.mobile.ocr4;

import java.io.IOException;

public final class FileLicense extends License {

	final DataArray _licenseData;

	public FileLicense(DataSource dataSource, String fileName, String applicationId) throws IOException {
		SizedInputStream stream = dataSource.getSizedInputStream(fileName);
		if (stream == null) {
			throw new NullPointerException("stream is null.");
		}
		_licenseData = new DataArray(stream);
		stream.close();

		setApplicationId(applicationId);
	}

	@Override
	protected DataArray getLicenseData() {
		return _licenseData;
	}

	@Override
	public void close() {
		_licenseData.free();
	}

}

/*
 * Base for license sources: a subclass supplies license bytes and an application ID, and
 * loadLicense passes both to native code for a RecognitionContext, then sets a process-wide loaded
 * flag.
 */
package com.mitavik.mobile.ocr4;

public abstract class License {

	/**
	 * Static, so it is shared by every License; it is set only to true, after a successful native
	 * call.
	 */
	private static boolean _isLicenseLoaded = false;

	public abstract void close();

	public final class BadLicenseException extends Exception {

		private static final long serialVersionUID = 3346944097447626757L;

		public BadLicenseException() {
		}

		public BadLicenseException(Throwable throwable) {
			super(throwable);
		}

		public BadLicenseException(String message) {
			super(message);
		}

	}

	protected abstract DataArray getLicenseData();

	private String _applicationId = null;
	private final Object _loadLicenseLock = new Object();

	protected final void setApplicationId(String applicationId) {
		_applicationId = applicationId;
	}

	protected final String getApplicationId() {
		return _applicationId;
	}

	/**
	 * Runs under a per-instance lock; the application ID is checked before the data, and the flag
	 * stays unchanged when any check or the native call fails.
	 */
	final void loadLicense(RecognitionContext context) throws BadLicenseException {
		synchronized (_loadLicenseLock) {
			if (_applicationId == null) {
				throw new NullPointerException("Application ID was not set");
			}
			DataArray licenseData = getLicenseData();
			if (licenseData == null) {
				throw new BadLicenseException(new NullPointerException(
					"getLicenseData() returned null"));
			}
			if (!nativeSetLicenseData(context, licenseData.getPointerToNativeArray(), _applicationId)) {
				throw new BadLicenseException();
			}
			_isLicenseLoaded = true;
		}
	}

	public final static boolean isLoaded() {
		return _isLicenseLoaded;
	}

	private final native static boolean nativeSetLicenseData(RecognitionContext context, long dataArrayPointer, String applicationId);

}

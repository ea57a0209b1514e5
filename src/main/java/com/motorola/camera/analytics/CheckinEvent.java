/*
 * Wraps a check-in event class that may not exist on the device and reaches it only through
 * reflection. The static block resolves the constructor, publish and five typed setValue methods
 * once, and sOk becomes true only if every lookup succeeds. Each instance holds one underlying
 * event: create it, set values by key, then publish it through a ContentResolver. Every call
 * throws UnsupportedException when the classes are unavailable or a reflective call fails, so
 * callers handle one exception type.
 */
package com.motorola.camera.analytics;

import android.content.ContentResolver;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CheckinEvent {

	private final static String EVENT_CLS = "com.motorola.data.event.api.Event";

	private final static String CHECKINEVENT_CLS = "com.motorola.android.provider.CheckinEvent";

	private static Constructor<?> sConstructorMtd;

	private Object mInstance;

	private static Method sPublishMtd;

	private static Method sSetValueStringMtd;

	private static Method sSetValueDoubleMtd;

	private static Method sSetValueLongMtd;

	private static Method sSetValueIntMtd;

	private static Method sSetValueBooleanMtd;

	private static boolean sOk = false;

	private static final String PUBLISH = "publish";

	private final static String SETVALUE = "setValue";

	static {
		// A missing class or method leaves sOk false, and every later call throws
		// UnsupportedException instead of failing at class load.
		try {
			Class<?> checkinLogClass;
			checkinLogClass = Class.forName(CHECKINEVENT_CLS);

			// Matches a constructor taking three strings and a primitive long; the boxed timestamp
			// is unboxed when invoked.
			sConstructorMtd = checkinLogClass.getDeclaredConstructor(
					new Class<?>[] { String.class, String.class, String.class,
							Long.TYPE });

			// publish comes from the check-in class, while the setValue overloads are looked up on
			// the event class and invoked on that same instance.
			sPublishMtd = checkinLogClass.getDeclaredMethod(PUBLISH,
					new Class<?>[] { Object.class });

			Class<?> eventClass = Class.forName(EVENT_CLS);

			// Each overload takes a primitive value parameter; the boxed arguments passed later
			// are unboxed by reflection.
			sSetValueStringMtd = eventClass.getDeclaredMethod(SETVALUE,
					new Class<?>[] { String.class, String.class });

			sSetValueDoubleMtd = eventClass.getDeclaredMethod(SETVALUE,
					new Class<?>[] { String.class, Double.TYPE });

			sSetValueLongMtd = eventClass.getDeclaredMethod(SETVALUE,
					new Class<?>[] { String.class, Long.TYPE });

			sSetValueIntMtd = eventClass.getDeclaredMethod(SETVALUE,
					new Class<?>[] { String.class, Integer.TYPE });

			sSetValueBooleanMtd = eventClass.getDeclaredMethod(SETVALUE,
					new Class<?>[] { String.class, Boolean.TYPE });

			sOk = true;

		} catch (ClassNotFoundException e) {
			sOk = false;
		} catch (NoSuchMethodException e) {
			sOk = false;
		}
	}

	public CheckinEvent(final String module,
			final String sheet, final String version, final Long timestamp)
			throws UnsupportedException {
		if (!sOk) {
			throw new UnsupportedException();
		}
		// An exception thrown inside the underlying constructor arrives as
		// InvocationTargetException and is reported as unsupported, the same as a reflective
		// failure.
		try {
			mInstance = sConstructorMtd.newInstance(new Object[] { module,
					sheet, version, timestamp });
		} catch (InstantiationException e) {
			throw new UnsupportedException();
		} catch (IllegalAccessException e) {
			throw new UnsupportedException();
		} catch (InvocationTargetException e) {
			throw new UnsupportedException();
		}
	}

	public void publish(ContentResolver resolver) throws UnsupportedException {
		if (!sOk) {
			throw new UnsupportedException();
		}
		// With no underlying instance the call does nothing instead of throwing.
		if (mInstance != null) {
			try {
				sPublishMtd.invoke(mInstance, resolver);
			} catch (IllegalAccessException e) {
				throw new UnsupportedException();
			} catch (InvocationTargetException e) {
				throw new UnsupportedException();
			}
		}
	}

	public void setValue(String key, String value) throws UnsupportedException {
		if (!sOk) {
			throw new UnsupportedException();
		}
		if (mInstance != null) {
			try {
				sSetValueStringMtd.invoke(mInstance, new Object[] { key, value });
			} catch (IllegalAccessException e) {
				throw new UnsupportedException();
			} catch (InvocationTargetException e) {
				throw new UnsupportedException();
			}
		}
	}

	public void setValue(String key, Long value) throws UnsupportedException {
		if (!sOk) {
			throw new UnsupportedException();
		}
		if (mInstance != null) {
			try {
				sSetValueLongMtd.invoke(mInstance, new Object[] { key, value });
			} catch (IllegalAccessException e) {
				throw new UnsupportedException();
			} catch (InvocationTargetException e) {
				throw new UnsupportedException();
			}
		}
	}

	public void setValue(String key, Double value) throws UnsupportedException {
		if (!sOk) {
			throw new UnsupportedException();
		}
		if (mInstance != null) {
			try {
				sSetValueDoubleMtd
						.invoke(mInstance, new Object[] { key, value });
			} catch (IllegalAccessException e) {
				throw new UnsupportedException();
			} catch (InvocationTargetException e) {
				throw new UnsupportedException();
			}
		}
	}

	public void setValue(String key, Integer value) throws UnsupportedException {
		if (!sOk) {
			throw new UnsupportedException();
		}
		if (mInstance != null) {
			try {
				sSetValueIntMtd.invoke(mInstance, new Object[] { key, value });
			} catch (IllegalAccessException e) {
				throw new UnsupportedException();
			} catch (InvocationTargetException e) {
				throw new UnsupportedException();
			}
		}
	}

	public void setValue(String key, Boolean value) throws UnsupportedException {
		if (!sOk) {
			throw new UnsupportedException();
		}
		if (mInstance != null) {
			try {
				sSetValueBooleanMtd.invoke(mInstance,
						new Object[] { key, value });
			} catch (IllegalAccessException e) {
				throw new UnsupportedException();
			} catch (InvocationTargetException e) {
				throw new UnsupportedException();
			}
		}
	}
}

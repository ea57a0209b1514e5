package com.motorola.camera.analytics;

/**
 * Value structure describing a checkin event item.
 * 
 * @param <T> Type of value stored in the object.
 */
public abstract class CheckInEntry<T> implements Comparable<CheckInEntry> {
    String mKey;
    T mValue;

    /**
     * Constructor.
     * 
     * @param key Item key.
     * @param value The value to post.
     */
    public CheckInEntry(String key, T value) { 
        mKey = key;
        mValue = value;
    }

    @Override
    public String toString() {
        return "CheckInEntry[" + mKey + ":" + mValue + "]";
    }

    @Override
    public int compareTo(CheckInEntry another) {
        // Orders by key alone. Entries with equal keys but different values compare as 0 while
        // equals is false, so a sorted set keeps only one of them. A null key throws
        // NullPointerException.
        return this.mKey.compareTo(another.mKey);
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match, so a string entry and an int entry never compare equal, even with the
        // same key.
        if (o == null || getClass() != o.getClass()) return false;

        CheckInEntry that = (CheckInEntry) o;

        if (mKey != null ? !mKey.equals(that.mKey) : that.mKey != null) return false;
        if (mValue != null ? !mValue.equals(that.mValue) : that.mValue != null) return false;

        return true;
    }
    @Override
    public int hashCode() {
        // Uses the same two fields as equals, with null counted as 0, so equal entries hash alike.
        int result = mKey != null ? mKey.hashCode() : 0;
        result = 31 * result + (mValue != null ? mValue.hashCode() : 0);
        return result;
    }
    
    /**
     * Each subclass forwards to the CheckinEvent.setValue overload for its value type.
     */
    public abstract void setValue(CheckinEvent event) throws UnsupportedException;

    /**
     * Item to just post a key & string.
     */
    public static class CheckInStringEntry extends CheckInEntry<String> {

        public CheckInStringEntry(String key, String value) {
            super(key, value);
        }

        @Override
        public void setValue(CheckinEvent event) throws UnsupportedException {
            event.setValue(mKey, mValue);
        }
    }

    /**
     * Item to just post a key & long.
     */
    public static class CheckInLongEntry extends CheckInEntry<Long> {

        public CheckInLongEntry(String key, Long value) {
            super(key, value);
        }

        @Override
        public void setValue(CheckinEvent event) throws UnsupportedException {
            event.setValue(mKey, mValue);
        }
        
    }

    /**
     * Item to just post a key & double.
     */
    public static class CheckInDoubleEntry extends CheckInEntry<Double> {

        public CheckInDoubleEntry(String key, Double value) {
            super(key, value);
        }
        
        @Override
        public void setValue(CheckinEvent event) throws UnsupportedException {
            event.setValue(mKey, mValue);
        }
    }

    /**
     * Item to just post a key & integer.
     */
    public static class CheckInIntEntry extends CheckInEntry<Integer> {

        public CheckInIntEntry(String key, Integer value) {
            super(key, value);
        }
        
        @Override
        public void setValue(CheckinEvent event) throws UnsupportedException {
            event.setValue(mKey, mValue);
        }
    }

    /**
     * Item to just post a key & boolean.
     */
    public static class CheckInBoolEntry extends CheckInEntry<Boolean> {

        public CheckInBoolEntry(String key, Boolean value) {
            super(key, value);
        }
        
        @Override
        public void setValue(CheckinEvent event) throws UnsupportedException {
            event.setValue(mKey, mValue);
        }
    }

}

/*
 * Bounded list of thumbnails, with the default add putting the newest at the front. It evicts one
 * item whenever an insert pushes the count past capacity and returns that item to the caller.
 */
package com.motorola.camera.ui.v3.widgets.gl.photoroll;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ThumbnailQueue<T extends iThumbnail> {
    private LinkedList<T> mList;
    private final int mSize;
    private final boolean mIsSecure;

    public ThumbnailQueue(int size, boolean isSecure) {
        mList = new LinkedList<T>();
        mSize = size;
        mIsSecure = isSecure;
    }

    /**
     * Example: with capacity 3 and three items, add(0, x) makes four, and the evicted item is
     * returned; below capacity it returns null.
     */
    public T add(int location, T object) {
        mList.add(location, object);
        if (mList.size() > mSize) {
            return removeLast();
        }

        return null;
    }

    public T add(T object) {
        return add(0, object);
    }

    /**
     * In secure mode the last element stays and the one before it is evicted, so at least two
     * items are needed.
     */
    public T removeLast() {
        if (mIsSecure) {
            return mList.remove(mList.size() - 2);
        }

        return mList.remove(mList.size() - 1);
    }

    public T remove(int location) {
        return mList.remove(location);
    }

    public boolean isEmpty() {
        return mList.isEmpty();
    }

    public void clear() {
        mList.clear();
    }

    public List<T> getList() {
        return Collections.unmodifiableList(mList);
    }

    public int size() {
        return mList.size();
    }

    public T get(int location) {
        return mList.get(location);
    }

    /**
     * Linear search that returns the first item with that sequence id, or null.
     */
    public T getSeqId(int seqid) {
        T data = null;
        for (T t : mList) {
            if (t.getSeqId() == seqid) {
                data = t;
                break;
            }
        }
        return data;
    }

    public int indexOf(T object) {
        return mList.indexOf(object);
    }

    /**
     * Returns a collection of elements between start and end
     */
    public List<T> sublist(int start, int end) {
        // Returns the LinkedList's live subList view, not an unmodifiable one like getList.
        return mList.subList(start, end);
    }
}

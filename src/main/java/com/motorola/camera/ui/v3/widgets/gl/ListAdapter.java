/*
 * Holds the textures of a list in a copy-on-write list and calls onChanged on each registered
 * observer whenever the contents may have changed. Each mutator calls the superclass first and
 * notifies afterwards, so observers see the updated list. invalidateContent notifies without
 * changing anything.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListAdapter extends CopyOnWriteArrayList<Texture> {

    /**
     * This list is also copy-on-write, so a notification pass iterates over a snapshot: an
     * observer added or removed during a pass takes effect only on the next one.
     */
    List<DataSetObserver> mObservers;

    public static interface DataSetObserver {
        public void onChanged();
        public void onDirty();
        public void requestRenderContinuously(Texture t);
        public void requestRenderWhenDirty(Texture t);
    }

    public ListAdapter() {
        super();
        mObservers = new CopyOnWriteArrayList<DataSetObserver>();
    }

    public synchronized void registerDataSetObserver(DataSetObserver observer) {
        mObservers.add(observer);
    }

    public synchronized void unregisterDataSetObserver(DataSetObserver observer) {
        mObservers.remove(observer);
    }

    private void notifyDataSetChanged() {
        for (DataSetObserver observer  : mObservers) {
            observer.onChanged();
        }
    }

    @Override
    public boolean addAll(Collection<? extends Texture> collection) {
        boolean result = super.addAll(collection);

        // Adds notify only when the list actually grew, so adding an empty collection sends
        // nothing.
        if (result) {
            notifyDataSetChanged();
        }

        return result;
    }

    @Override
    public boolean add(Texture object) {
        boolean result = super.add(object);

        if (result) {
            notifyDataSetChanged();
        }

        return result;
    }

    @Override
    public Texture remove(int index) {
        Texture tex = super.remove(index);

        // Removals and clear notify every time, even when nothing was removed or the list was
        // already empty.
        notifyDataSetChanged();

        return tex;
    }

    @Override
    public synchronized boolean remove(Object object) {
        boolean retVal = super.remove(object);

        notifyDataSetChanged();

        return retVal;
    }

    @Override
    public void clear() {
        super.clear();

        notifyDataSetChanged();
    }

    public void invalidateContent() {
        notifyDataSetChanged();
    }
}

// Stand-in for Chromium base's org.chromium.base.ObserverList (outside code): an ordered list of
// observers that ignores null and duplicates and may be changed while it is iterated.
package org.chromium.base;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class ObserverList<E> implements Iterable<E> {
    private final CopyOnWriteArrayList<E> mObservers = new CopyOnWriteArrayList<>();

    public boolean addObserver(E obs) {
        return obs != null && mObservers.addIfAbsent(obs);
    }

    public boolean removeObserver(E obs) {
        return obs != null && mObservers.remove(obs);
    }

    @Override
    public Iterator<E> iterator() {
        return mObservers.iterator();
    }
}

/*
 * Keeps a set of listeners and hands one object to each of them when notifyListeners is called.
 * Subclasses share the protected listenerSet and can change it directly. Null listeners are
 * refused on add and remove.
 */
package com.rendatec.utilities.listener;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Abstract trait implementation of the Subject class with an implementation of
 * the Serializable interface
 */
public abstract class AbstractSubject implements Subject, Serializable {

    /**
     * A HashSet, so adding an equal listener twice keeps one entry, and the order of notification
     * is not defined.
     */
    protected Set<Listener> listenerSet = new HashSet<>();

    private final String NULL_LISTENER_ARG = "Null listener argument supplied";
    
    /* (non-Javadoc)
     * @see com.rendatec.utilities.listener.Subject#addListener(com.rendatec.utilities.listener.Listener)
     */
    @Override
    public void addListener(Listener listener) {

        if (listener == null) {
            throw new IllegalArgumentException(NULL_LISTENER_ARG);
        }
        listenerSet.add(listener);
    }

    /* (non-Javadoc)
     * @see com.rendatec.utilities.listener.Subject#clearListeners()
     */
    @Override
    public void clearListeners() {
        listenerSet.clear();
    }

    /* (non-Javadoc)
     * @see com.rendatec.utilities.listener.Subject#removeListener(com.rendatec.utilities.listener.Listener)
     */
    @Override
    public boolean removeListener(Listener listener) {

        if (listener == null) {
            throw new IllegalArgumentException(NULL_LISTENER_ARG);
        }
        return listenerSet.remove(listener);
    }

    /* (non-Javadoc)
     * @see com.rendatec.utilities.listener.Subject#notifyListeners(java.lang.Object)
     */
    @Override
    public void notifyListeners(Object subject) {

        // A listener's update should not add or remove listeners, since changing the set during
        // this loop can make its iterator throw ConcurrentModificationException.
        for (Listener listener : listenerSet) {
            listener.update(subject);
        }
    }

}

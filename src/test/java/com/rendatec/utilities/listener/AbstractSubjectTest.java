/*
 * Checks that a subject notifies exactly the listeners currently registered and rejects null
 * listeners with IllegalArgumentException on both add and remove.
 */
package com.rendatec.utilities.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AbstractSubjectTest {

    /**
     * An empty anonymous subclass is enough, since the class is abstract but needs no members
     * overridden.
     */
    private final AbstractSubject subject = new AbstractSubject() {
    };

    /**
     * Both listeners append to this shared list, so its size counts deliveries across all
     * notifications.
     */
    private final List<Object> told = new ArrayList<>();
    private final Listener first = told::add;
    private final Listener second = told::add;

    @Test
    public void tellsAddedListenersOnly() {
        subject.addListener(first);
        subject.addListener(second);
        subject.notifyListeners("a");
        assertEquals(2, told.size());

        assertTrue(subject.removeListener(first));
        // A second removal of the same listener finds nothing and returns false.
        assertFalse(subject.removeListener(first));
        subject.notifyListeners("b");
        assertEquals(3, told.size());

        subject.clearListeners();
        subject.notifyListeners("c");
        assertEquals(3, told.size());
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesNullListenerOnAdd() {
        subject.addListener(null);
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesNullListenerOnRemove() {
        subject.removeListener(null);
    }
}

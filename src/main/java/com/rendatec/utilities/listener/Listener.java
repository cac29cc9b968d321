package com.rendatec.utilities.listener;

/**
 * Interface for the Listener class
 */
public interface Listener {

    /**
     * Notification of events from the subject
     * 
     * @param object of interest to the caller
     */
    void update(Object object);
}

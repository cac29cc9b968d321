package com.rendatec.utilities.listener;

/**
 * Interface for the subject class that the listener provides updates for
 */
public interface Subject {

    /**
     * Add a listener to the subject
     * 
     * @param listener that should be updated of events from the subject
     */
    void addListener(Listener listener);

    /**
     * Clear all listeners from the subject
     */
    void clearListeners();

    /**
     * Remove the specified listener from the subject
     * 
     * @param listener that should be removed from the subject
     * @return boolean true if the listener was removed
     */
    boolean removeListener(Listener listener);

    /**
     * Notify all listeners of events from the subject
     * 
     * @param object of interest to the subject listeners
     */
    void notifyListeners(Object object);
}

/*
 * Tracks the state of an event load through one lazily created shared instance. Two flags say
 * whether a load is running and whether it has ended, and a list holds the server event
 * identifiers still pending. Each state change first updates the flags and then calls the matching
 * callback on every registered listener in registration order, so a listener reading isStarted or
 * isAllLoaded inside a callback sees the new state.
 */
package de.selnora.android.map;

import de.selnora.android.listener.EventLoadingListener;
import de.selnora.android.service.EcException;

import java.util.ArrayList;

public class EventLoadingStatus {

    private boolean isAllLoaded = false;
    private boolean isStarted = false;
    private ArrayList<String> serverEvents = new ArrayList<String>();
    private ArrayList<EventLoadingListener> observers = new ArrayList<EventLoadingListener>();

    private static EventLoadingStatus loadingStatus;

    public static EventLoadingStatus getInstance() {
        if (loadingStatus == null) {
            loadingStatus = new EventLoadingStatus();
        }
        return loadingStatus;
    }

    /**
     * Duplicate registrations are ignored, so each listener gets a callback at most once per
     * notification.
     */
    public void addObserver(EventLoadingListener observer) {
        if (!this.observers.contains(observer)) {
            this.observers.add(observer);
        }
    }

    public void removeObserver(EventLoadingListener observer) {
        if (this.observers.contains(observer)) {
            this.observers.remove(observer);
        }
    }

    /**
     * Replaces the pending list with the given contents and marks loading as not finished, without
     * notifying listeners; null is ignored, and an empty list clears the pending events.
     */
    public void setServerEvents(ArrayList<String> serverEvents) {
        if (serverEvents != null) {
            this.isAllLoaded = false;
            this.serverEvents.clear();
            this.serverEvents.addAll(serverEvents);
        }
    }

    /**
     * Removes every occurrence of the given identifiers and notifies listeners even if none of
     * them was pending; null or empty input does nothing.
     */
    public void removeFinishedServerEvents(ArrayList<String> serverEvents) {
        if (serverEvents != null && serverEvents.size() > 0) {
            this.serverEvents.removeAll(serverEvents);
            this.notifyObserversOnEventFinished();
        }
    }

    public void loadComplete() {
        this.isAllLoaded = true;
        this.isStarted = false;
        this.notifyObserversOnLoadComplete();
    }

    public void loadStart() {
        this.isAllLoaded = false;
        this.isStarted = true;
        this.notifyObserversOnLoadStart();
    }

    /**
     * Ends the run the same way loadComplete does, so isAllLoaded is true after either; only the
     * callback tells a failure apart.
     */
    public void loadFailed(EcException ecex) {
        this.isAllLoaded = true;
        this.isStarted = false;
        this.notifyObserversOnLoadFailed(ecex);
    }

    public void configLoaded() {
        this.notifyObserversConfigLoaded();
    }

    /**
     * Returns a copy, so callers cannot change the pending list.
     */
    public ArrayList<String> getServerEvents() {
        return new ArrayList<String>(this.serverEvents);
    }

    public boolean isStarted() {
        return isStarted;
    }

    public boolean isAllLoaded() {
        return isAllLoaded;
    }

    private void notifyObserversConfigLoaded() {
        for (EventLoadingListener observer : this.observers) {
            observer.onConfigLoaded();
        }
    }

    private void notifyObserversOnLoadComplete() {
        for (EventLoadingListener observer : this.observers) {
            observer.onLoadComplete();
        }
    }

    private void notifyObserversOnLoadStart() {
        for (EventLoadingListener observer : this.observers) {
            observer.onLoadStart();
        }
    }

    private void notifyObserversOnEventFinished() {
        for (EventLoadingListener observer : this.observers) {
            observer.onEventFinished();
        }
    }

    private void notifyObserversOnLoadFailed(EcException ecex) {
        for (EventLoadingListener observer : this.observers) {
            observer.onLoadFailed(ecex);
        }
    }
}

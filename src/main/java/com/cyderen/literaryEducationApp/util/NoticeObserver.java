package com.cyderen.literaryEducationApp.util;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide notice bus: observers get every notice on the thread that posts it.
 */
public class NoticeObserver {

    private static final NoticeObserver INSTANCE = new NoticeObserver();
    /**
     * Each observer appears at most once, and observers are kept in the order they were added.
     */
    private final List<Observer> observers = new ArrayList<>();

    private NoticeObserver() {
    }

    public static NoticeObserver getInstance() {
        return INSTANCE;
    }

    public synchronized void addObserver(Observer o) {
        if (o != null && !observers.contains(o)) {
            observers.add(o);
        }
    }

    public synchronized void removeObserver(Observer o) {
        observers.remove(o);
    }

    public <T> void notifyObservers(String key, T value) {
        List<Observer> copy;
        synchronized (this) {
            // The list is copied under the lock and walked outside it, so an observer may add or
            // remove observers inside update without a ConcurrentModificationException.
            copy = new ArrayList<>(observers);
        }
        for (Observer o : copy) {
            // Only observers registered when the copy was made get this notice, in the order they
            // were added.
            o.update(key, value);
        }
    }

    public interface Observer {
        <T> void update(String key, T value);
    }
}

package com.android.mms.transaction;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps its observers and tells each of them on notifyObservers. An observer may detach itself
 * while it is being told.
 */
public abstract class Observable {
    private final List<Observer> mObservers = new CopyOnWriteArrayList<>();

    public void attach(Observer observer) {
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void detach(Observer observer) {
        mObservers.remove(observer);
    }

    public void notifyObservers() {
        for (Observer observer : mObservers) {
            observer.update(this);
        }
    }
}

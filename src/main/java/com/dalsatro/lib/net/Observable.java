package com.dalsatro.lib.net;

import java.util.Vector;

/**
 * Keeps the observers of a manager; an observer is matched by equals when deleted.
 */
public class Observable {

    protected Vector<Observer> observers = new Vector<Observer>();

    public synchronized void deleteObserver(Observer o) {
        observers.removeElement(o);
    }
}

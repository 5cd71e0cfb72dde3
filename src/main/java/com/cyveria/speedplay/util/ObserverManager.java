/*
 * Shared java.util.Observable that passes any message object to every Observer registered with
 * addObserver on the instance from getObserver.
 */
package com.cyveria.speedplay.util;

import java.util.Observable;

public class ObserverManager extends Observable {

    private static ObserverManager myobserver;

    public static ObserverManager getObserver() {

        if (myobserver == null) {
            myobserver = new ObserverManager();
        }
        return myobserver;
    }

    public void setMessage(Object message) {
        // setChanged is required first, because notifyObservers does nothing unless the changed
        // flag is set.
        myobserver.setChanged();
        myobserver.notifyObservers(message);
    }
    
}

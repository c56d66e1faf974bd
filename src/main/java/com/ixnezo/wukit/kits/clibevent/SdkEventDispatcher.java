/*
 * Sends mapped SDK events to listeners, one SdkEventListener per WukitEventHandler, found through
 * findListener. Registering again with the same handler adds the range and handle to the existing
 * listener instead of creating another. dispatchEvent logs each event and calls every listener
 * whose isCareEvent accepts the event and handle pair. Ranged unregistration drops a listener once
 * isCareNothing reports that it cares about nothing.
 */
package com.ixnezo.wukit.kits.clibevent;

import com.ixnezo.utils.LogHelp.LogHelp;
import com.ixnezo.wukit.kits.WukitEventHandler;

import java.util.ArrayList;

public class SdkEventDispatcher {
    /**
     * At most one listener per WukitEventHandler, since registerEvent merges into an existing
     * match.
     */
    private ArrayList<SdkEventListener> listeners = new ArrayList<SdkEventListener>();

    private static SdkEventDispatcher _instance = null;

    /**
     * Created on the first call, with no locking around the null check.
     */
    public static SdkEventDispatcher getInstance() {
        if (_instance == null) {
            _instance = new SdkEventDispatcher();
        }
        return _instance;
    }

    
    public void registerEvent(int eventMin, int eventMax, int handle,  WukitEventHandler eh) {
        SdkEventListener l = findListener(eh);
        if (l == null) {
            SdkEventListener newListener = new SdkEventListener(eh, eventMin, eventMax, handle);
            listeners.add(newListener);
        } else {
            l.addRange(eventMin, eventMax);
            l.addHandle(handle);
        }
    }
    /**
     * The range and the handle are removed separately, and the listener stays registered while
     * anything else remains.
     */
    public void unRegisterEvent(int eventMin, int eventMax, int handle,  WukitEventHandler eh) {
        SdkEventListener l = findListener(eh);
        if (l != null) {
            l.removeRange(eventMin, eventMax);
            l.removeHandle(handle);
            if (l.isCareNothing()) {
                listeners.remove(l);
            }
        }
    }
    /**
     * Drops the listener with every range and handle it holds.
     */
    public void unRegisterEvent(WukitEventHandler eh) {
        SdkEventListener l = findListener(eh);
        if (l != null) {
            listeners.remove(l);
        }
    }
    public void dispatchEvent(int event, int handle, int errno) {
        LogHelp.logDebug("dispatch sdk event, event = " + event + " handle = " + handle +  " errno = " + errno);
        // The loop works on a copy so a listener can unregister from inside onEventReceived.
        for (SdkEventListener l: new ArrayList<SdkEventListener>(listeners)) {
            if (l.isCareEvent(event, handle)) {
                l.onEventReceived(event, handle, errno);
            }
        }
    }

    public SdkEventListener findListener(SdkEventListener listener) {
        for (SdkEventListener l : listeners) {
            if (l.isSame(listener)) {
                return l;
            }
        }
        return null;
    }
    /**
     * Returns the first listener whose isSamehandler matches, or null.
     */
    public SdkEventListener findListener(WukitEventHandler id) {
        for (SdkEventListener l : listeners) {
            if (l.isSamehandler(id)) {
                return l;
            }
        }
        return null;
    }

}

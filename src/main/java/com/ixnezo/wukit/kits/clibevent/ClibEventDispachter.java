/*
 * Routes raw library events to registered processors through one lazily created shared instance.
 * dispatchEvent first offers the event to an optional ClibEventFilter; if the filter returns true,
 * the event goes no further. Otherwise one new id is generated and the event goes, in registration
 * order, to every processor whose isCareEvent accepts it. The same id counter also numbers events
 * that the filter relays, so ids stay unique across both paths.
 */
package com.ixnezo.wukit.kits.clibevent;

import java.util.ArrayList;

public class ClibEventDispachter {
    /**
     * Delivery order is registration order; addEvenProc keeps out entries that isSame matches.
     */
    private ArrayList<ClibEventApi> procs = new ArrayList<ClibEventApi>();
    /**
     * Null until the first rule is added, and set back to null once the filter holds no rules, so
     * dispatch can skip it.
     */
    private ClibEventFilter eventFilter;
    private long eventId = 0;
    
    private static ClibEventDispachter _instance = null;
    /**
     * Created on the first call, with no locking around the null check.
     */
    public static ClibEventDispachter getInstance() {
        if (_instance == null) {
            _instance = new ClibEventDispachter();
        }
        return _instance;
    }
    private ClibEventDispachter() {};

    /**
     * The counter is incremented before it is returned, so ids run 1, 2, 3 and so on, shared with
     * ClibEventFilter's relay path.
     */
    public long generateEventId() {
        eventId++;
        return eventId;
    }
    
    public void addFiltRule(int action, int handle, int eventMin, int eventMax) {
        if (eventFilter == null) {
            eventFilter = new ClibEventFilter();
        }
        eventFilter.addRule(action, handle, eventMin, eventMax);
    }
    public void addFiltRule(int action, int handle, int eventMin, int eventMax, ClibEventApi proc) {
        if (eventFilter == null) {
            eventFilter = new ClibEventFilter();
        }
        eventFilter.addRule(action, handle, eventMin, eventMax, proc);
    }
    /**
     * Clearing the filter once it is empty stops dispatchEvent from consulting it.
     */
    public void removeRule(int action, ClibEventApi processor) {
        if (eventFilter != null) {
            eventFilter.removeRule(action, processor);
            if (eventFilter.isEmpty()) {
                clearFiltRule();
            }
        }
    }
    public void clearFiltRule() {
        if (eventFilter != null) {
            eventFilter.clear();
            eventFilter = null;
        }
    }

    //
    // event dispatch
    //
    public void dispatchEvent(int event, int handle, int errno) {
        // process eventfilter first
        if ((eventFilter != null) && eventFilter.filtEvent(event, handle, errno)) {
            // The filter blocked or relayed the event, so the normal processors never see it and
            // no id is generated here.
            return;
        }
        // relay this event
        long eid = generateEventId();
        // Every processor that takes this event receives the same eid.
        for (ClibEventApi proc : new ArrayList<>(procs)) { // a processor may remove itself
            if (proc.isCareEvent(event)) {
                proc.procEvent(event, handle, errno, eid);
            }
        }
    }

    //
    // processor manager
    //
    public void addEvenProc(ClibEventApi proc) {
        if (findEventProc(proc) == null) {
            procs.add(proc);
        }
    }
    /**
     * Removes the stored instance that isSame matched, which can be a different object from the
     * argument, and calls quitEventProc only after it leaves the list.
     */
    public void removeEventProc(ClibEventApi proc) {
        ClibEventApi proc4Delete = findEventProc(proc);
        if (proc4Delete != null) {
            procs.remove(proc4Delete);
            proc4Delete.quitEventProc();
        }
    }

    // find and remove
    public ClibEventApi findEventProc(String name) {
        for (ClibEventApi iterProc : procs) {
            if (iterProc.getProcName().equals(name)) {
                return iterProc;
            }
        }
        return null;
    }
    public ClibEventApi findEventProc(ClibEventApi proc) {
        for (ClibEventApi iterProc : procs) {
            if (iterProc.isSame(proc)) {
                return iterProc;
            }
        }
        return null;
    }
    
    /**
     * Only the first processor with this name is removed. Breaking right after the remove keeps
     * the for-each loop from continuing over the changed list, and here quitEventProc runs before
     * removal.
     */
    public void removeEventProc(String name) {
        for (ClibEventApi iterProc : procs) {
            if (iterProc.getProcName().equals(name)) {
                iterProc.quitEventProc();
                procs.remove(iterProc);
                break;
            }
        }
    }
    /**
     * Each processor is told to quit before the list is emptied.
     */
    public void removeAll() {
        for (ClibEventApi iterProc : procs) {
            iterProc.quitEventProc();
        }
        procs.clear();
    }
}

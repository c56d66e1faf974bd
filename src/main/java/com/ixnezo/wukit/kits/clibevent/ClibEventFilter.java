/*
 * Decides whether an incoming event is blocked, relayed or passed through. Rules are keyed by
 * action, and basicAdd merges repeated adds for the same action into one FiltRule. A rule hits
 * when the event falls in any of its ranges and the handle is any of its handles. filtEvent
 * applies the first rule that hits: a block rule returns true, and a relay rule hands the event to
 * its own processors, each with a fresh id. A true result tells ClibEventDispachter to stop normal
 * dispatch.
 */
package com.ixnezo.wukit.kits.clibevent;

import java.util.ArrayList;

public class ClibEventFilter {
    /**
     * At most one FiltRule per action value, kept in insertion order, which is the order getRule
     * tries them in.
     */
    private ArrayList<FiltRule> rules = new ArrayList<FiltRule>();
    public static final int ACT_BLOCK = 0;
    public static final int ACT_RELAY = 1;
    
    public class FiltRule {
        ArrayList<Integer> handles = new ArrayList<Integer>();
        ArrayList<ClibEventRange> eventRanges = new ArrayList<ClibEventRange>();
        /**
         * Stays null until the first registerProcessor call.
         */
        ArrayList<ClibEventApi> processors;
        int filtAction;
        
        public FiltRule(int action) {
            filtAction = action;
        }
        /**
         * Sets every list to null, so a cleared rule must already be out of rules; isHit or
         * addHandle on it would dereference null.
         */
        public void clear() {
            handles.clear();
            handles = null;
            
            eventRanges.clear();
            eventRanges = null;
            
            if (processors != null) {
                processors.clear();
            }
            processors = null;
        }
        /**
         * Compares only the action, which is also the key findRule uses.
         */
        public boolean isSameRule(FiltRule r) {
            return (filtAction == r.filtAction);
        }
        public int getAction() {
            return filtAction;
        }
        
        /**
         * Matches by identity (==), unlike findProcessor, which uses isSame. The break right after
         * remove keeps the loop from going on over the changed list.
         */
        public void unRegisterProcessor(ClibEventApi processor) {
            if (processors != null) {
                for (ClibEventApi proc : processors) {
                    if (proc == processor) {
                        processors.remove(proc);
                        break;
                    }
                }
            }
        }
        /**
         * Creates the list on first use and skips processors that isSame already matches.
         */
        public void registerProcessor(ClibEventApi processor) {
            if (processors == null) processors = new ArrayList<ClibEventApi>();
            if (!findProcessor(processor)) processors.add(processor);
        }
        public boolean isProcessorEmpty() {
            return (processors == null || processors.size() == 0);
        }
        
        public boolean findProcessor(ClibEventApi processor) {
            if (processors != null && processors.size() != 0) {
                for (ClibEventApi proc : processors) {
                    if (proc.isSame(processor)) return true;
                }
            }
            return false;
        }
        
        /**
         * Handles and ranges are not paired: a rule holding handles 5 and 7 and ranges A and B
         * hits any event in A or B that comes with handle 5 or 7.
         */
        public boolean isHit(int event, int handle) {
            boolean eventHit = false;
            boolean handleHit = false;

            for (ClibEventRange range : eventRanges) {
                if (range.isInRange(event)) {
                    eventHit = true;
                    break;
                }
            }
            handleHit = findHandle(handle);
            
            return eventHit && handleHit; 
        }
        public boolean findHandle(int handle) {
            for (Integer hd : handles) {
                if (handle == hd.intValue()) {
                    return true;
                }
            }
            return false;
        }
        public void addHandle(int handle) {
            if (!findHandle(handle)) {
                handles.add(handle);
            }
        }
        public void addRange(int eventMin, int eventMax) {
            for (ClibEventRange r : eventRanges) {
                if (r.isSameRange(eventMin, eventMax)) return;
            }
            ClibEventRange newRange = new ClibEventRange(eventMin, eventMax);
            eventRanges.add(newRange);
        }
        
        /**
         * A block rule consumes the event without consulting processors. An unknown action returns
         * false, so the event carries on to normal dispatch.
         */
        public boolean filt(int event, int handle, int errno) {
            switch (filtAction) {
            case ACT_BLOCK: return true;
            case ACT_RELAY: return doRelay(event, handle, errno);
            default: break;
            }
            return false;
        }
        /**
         * With no processors a relay returns false, and the event goes on to normal dispatch. The
         * loop works on a copy so a processor can unregister while it is being called. Each call
         * draws its own id from the dispatcher counter, so two relay processors get different ids.
         */
        private boolean doRelay(int event, int handle, int errno) {
            if (processors == null || processors.size() == 0) return false; // nothing to relay to

            for (ClibEventApi processor : new ArrayList<ClibEventApi>(processors)) {
                long eid = ClibEventDispachter.getInstance().generateEventId();
                processor.procEvent(event, handle, errno, eid);
            }
            return true;
        }
    }
    
    /**
     * A rule added without a processor can block, but with ACT_RELAY it has nobody to relay to.
     */
    public void addRule(int action, int handle, int eventMin, int eventMax) {
        basicAdd(action, handle, eventMin, eventMax); // no processor, only block/relay2 need
    }
    public void addRule(int action, int handle, int eventMin, int eventMax, ClibEventApi processor) {
        FiltRule r = basicAdd(action, handle, eventMin, eventMax);
        r.registerProcessor(processor);
    }
    /**
     * Drops the whole rule, including every handle, range and processor merged into it.
     */
    public void removeRule(int action) {
        FiltRule r = findRule(action);
        if (r != null) {
            rules.remove(r);
            r.clear();
        }
    }
    /**
     * The rule survives until its last processor is gone. A rule that never had processors is
     * dropped on the first call, because isProcessorEmpty is already true.
     */
    public void removeRule(int action, ClibEventApi processor) {
        FiltRule r = findRule(action);
        if (r != null) {
            r.unRegisterProcessor(processor);
            if (r.isProcessorEmpty()) {
                rules.remove(r);
                r.clear();
            }
        }
    }
    
    /**
     * Only the first matching rule in list order is applied, and later rules are not checked even
     * if the first one returns false.
     */
    public boolean filtEvent(int event, int handle, int errno) {
        FiltRule r = getRule(event, handle);
        if (r == null) return false;
        
        return r.filt(event, handle, errno);
    }
    
    public void clear() {
        for (FiltRule r : rules) {
            r.clear();
        }
        rules.clear();
    }
    public boolean isEmpty() {
        return (rules == null ||rules.size() == 0);
    }
    
    /**
     * Calling this twice with the same action adds the second handle and range to the existing
     * rule, so every handle in it now pairs with both ranges.
     */
    private FiltRule basicAdd(int action, int handle, int eventMin, int eventMax) {
        FiltRule r = findRule(action);
        if (r == null) {
            r = new FiltRule(action);
            rules.add(r);
        }
        
        r.addHandle(handle);
        r.addRange(eventMin, eventMax);
        return r;
    }
    
    private FiltRule findRule(int action) {
        for (FiltRule r : rules) {
            if (r.getAction() == action) {
                return r;
            }
        }
        return null;
    }
    private FiltRule getRule(int event, int handle) {
        for (FiltRule r : rules) {
            if (r.isHit(event, handle)) {
                return r;
            }
        }
        return null;
    }
}

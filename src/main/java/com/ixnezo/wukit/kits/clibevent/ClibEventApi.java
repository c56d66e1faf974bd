/*
 * Contract for a raw-event processor; procEvent receives each event with its handle, its error
 * code and a long event id.
 */
package com.ixnezo.wukit.kits.clibevent;

/**
 * A processor of raw clib events, registered with ClibEventDispachter.
 */
public interface ClibEventApi {
    void addEventRange(int begin, int end);

    String getProcName();

    boolean isSame(ClibEventApi another);

    boolean isCareEvent(int event);

    void procEvent(int event, int handle, int err, long eventId);

    boolean isIndpThread();

    void quitEventProc();
}

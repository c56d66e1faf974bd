/*
 * doMap returns its input unchanged, so event 1000005 maps to 1000005; SmartEventMapper, by
 * contrast, rejects every event.
 */
package com.ixnezo.wukit.kits.clibevent;

/**
 * The kit's own events (1000000-2000000, e.g. smart config) keep their ids.
 */
public class WukitEventMapper extends BaseEventMapper {
    public WukitEventMapper(int min, int max) {
        super(min, max);
    }

    @Override
    protected int doMap(int oldEvent) {
        return oldEvent;
    }
}

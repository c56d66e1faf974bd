/*
 * Maps raw id 901 to PE_DEV_CHANGED (101) and any other in-range id to NOT_SUPPORT.
 */
package com.ixnezo.wukit.kits.clibevent;

public class ScanEventMapper extends BaseEventMapper {
    public ScanEventMapper(int min, int max) {
        super(min, max);
    }

    @Override
    protected int doMap(int oldEvent) {
        int ret = NOT_SUPPORT;
        switch (oldEvent) {
        case 901: // raw clib event id
            ret = PE_DEV_CHANGED;
            break;
        default: break;
        }
        return ret;
    }
}

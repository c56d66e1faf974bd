/*
 * doMap returns NOT_SUPPORT for every input, whatever range is given to the BaseEventMapper
 * constructor.
 */
package com.ixnezo.wukit.kits.clibevent;

/**
 * Smart-home events (SME_*): the library raises none of them for air plugs.
 */
public class SmartEventMapper extends BaseEventMapper {
    public SmartEventMapper(int min, int max) {
        super(min, max);
    }

    @Override
    protected int doMap(int oldEvent) {
        return NOT_SUPPORT;
    }
}

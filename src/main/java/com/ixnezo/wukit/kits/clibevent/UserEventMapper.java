/*
 * Translates a raw event number from the native library into a user-level event code through
 * doMap, with the id range passed on to BaseEventMapper by the constructor.
 */
package com.ixnezo.wukit.kits.clibevent;

public class UserEventMapper extends BaseEventMapper {
    public UserEventMapper(int minEventId, int maxEventId) {
        super(minEventId, maxEventId);
    }

    @Override
    protected int doMap(int event_id) {
        int eventID = -1;
        if (event_id != 1260) {
            switch (event_id) {
                case 1:
                    return 1;
                case 2:
                    return 2;
                case 3:
                    return 3;
                case 4:
                    return 4;
                case 5:
                    return 5;
                case 6:
                    return 6;
                case 7:
                    return 7;
                case 8:
                    break;
                default:
                    switch (event_id) {
                        case 11:
                            eventID = 9;
                            break;
                        case 34:
                            eventID = 10;
                            break;
                        case 39:
                            eventID = 11;
                            break;
                        case 1214:
                            eventID = 7;
                            break;
                    }
                    return eventID;
            }
        }
        return 8;
    }
}

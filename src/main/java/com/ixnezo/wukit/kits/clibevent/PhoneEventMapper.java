/*
 * Maps nine raw phone-account ids to the PHOE block (301..309), with any other id giving
 * NOT_SUPPORT; mapEvent only reaches doMap for ids inside the constructor's range.
 */
package com.ixnezo.wukit.kits.clibevent;

public class PhoneEventMapper extends BaseEventMapper {

    public PhoneEventMapper(int min, int max) {
        super(min, max);
    }

    @Override
    protected int doMap(int oldEvent) {
        int ret = NOT_SUPPORT;

        // raw clib event ids
        switch (oldEvent) {
        case 12:
            // The results are written as offsets matching the PHOE constants, so raw 12 gives 301
            // (PHOE_PHONE_USER_REGISTER_OK), raw 24 gives 303 and raw 26 gives 308.
            ret = PHOE_BEGIN + 1;
            break;
        case 13:
            ret = PHOE_BEGIN + 2;
            break;
        case 24:
            ret = PHOE_BEGIN + 3;
            break;
        case 14:
            ret = PHOE_BEGIN + 4;
            break;
        case 15:
            ret = PHOE_BEGIN + 5;
            break;
        case 16:
            ret = PHOE_BEGIN + 6;
            break;
        case 17:
            ret = PHOE_BEGIN + 7;
            break;
        case 26:
            ret = PHOE_BEGIN + 8;
            break;
        case 27:
            ret = PHOE_BEGIN + 9;
            break;
        default:
            break;
        }

        return ret;
    }

}

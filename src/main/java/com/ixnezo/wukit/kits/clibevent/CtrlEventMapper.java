/*
 * Maps raw control-result ids to CE_CTRL_OK (401) or CE_CTRL_FAIL (402), and everything else to
 * NOT_SUPPORT. BaseEventMapper only calls doMap for ids inside the constructor's range, so that
 * range must cover these cases.
 */
package com.ixnezo.wukit.kits.clibevent;

public class CtrlEventMapper extends BaseEventMapper {
    public CtrlEventMapper(int min, int max) {
        super(min, max);
    }

    @Override
    protected int doMap(int oldEvent) {
        // Any id not listed below falls through to default and stays NOT_SUPPORT.
        int ret = NOT_SUPPORT;
        // raw clib event ids
        switch (oldEvent) {
        case 1202:
        case 1203:
        case 1204:
        case 1205:
        case 1206:
        case 1208:
        case 1216:
        case 1297:
        case 1801:
        case 1803:
            ret = CE_CTRL_OK;
            break;
        case 1250:
        case 1251:
        case 1252:
        case 1253:
        case 1254:
        case 1256:
        case 1262:
        case 1298:
        case 1802:
        case 1804:
            ret = CE_CTRL_FAIL;
            break;
        default:
            break;
        }
        return ret;
    }
    
}

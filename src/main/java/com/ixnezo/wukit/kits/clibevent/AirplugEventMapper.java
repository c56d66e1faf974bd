/*
 * Translates native air-plug event codes into the kit's own event codes for BaseEventMapper;
 * priv_begin and priv_end go to the base class unchanged.
 */
package com.ixnezo.wukit.kits.clibevent;

public class AirplugEventMapper extends BaseEventMapper {
    public AirplugEventMapper(int priv_begin, int priv_end) {
        super(priv_begin, priv_end);
    }

    @Override
    protected int doMap(int clib_event) {
        // Codes not listed stay at -1. 1257, 1258 and 1259 all map to 305, so they cannot be told
        // apart after mapping.
        int ret = -1;
        switch (clib_event)
        {
            case 1209:
                ret = 301;
                break;
            case 1211:
                ret = 302;
                break;
            case 1212:
                ret = 312;
                break;
            case 1213:
                ret = 303;
                break;
            case 1215:
                ret = 306;
                break;
            case 1257:
            case 1258:
            case 1259:
                ret = 305;
                break;
            case 1265:
                ret = 308;
                break;
            case 1266:
                ret = 309;
                break;
            case 1267:
                ret = 310;
                break;
            case 1268:
                ret = 311;
                break;
            case 1272:
                ret = 307;
                break;
            default:
                break;
        }
        return ret;
    }
}

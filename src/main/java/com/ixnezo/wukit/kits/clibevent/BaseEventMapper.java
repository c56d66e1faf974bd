/*
 * Maps raw library event ids to the SDK event ids defined below. A subclass is built with one
 * event range, and more ranges can be added. mapEvent first checks the id against those ranges and
 * only then asks the subclass's doMap for the SDK id. Ids outside every range get NOT_SUPPORT (-1)
 * without reaching doMap. The constants number SDK events in blocks, each with a BEGIN and an END
 * marker.
 */
package com.ixnezo.wukit.kits.clibevent;

import java.util.ArrayList;

public abstract class BaseEventMapper {
    /**
     * Never empty once constructed, because the constructor adds the first range; addEventRange
     * only appends.
     */
    private ArrayList<ClibEventRange> eventRanges = new ArrayList<ClibEventRange>();
    
    public BaseEventMapper(int eventMin, int eventMax) {
        eventRanges.add(new ClibEventRange(eventMin, eventMax));
    }
    /**
     * Duplicate pairs are skipped by isSameRange, so calling addEventRange(1200, 1299) twice
     * leaves a single entry and isMyEvent is unchanged.
     */
    public void addEventRange(int eventMin, int eventMax) {
        boolean isSamekind = false;
        for (ClibEventRange r : eventRanges) {
            if (r.isSameRange(eventMin, eventMax)) {
                isSamekind = true;
                break;
            }
        }
        if (!isSamekind) eventRanges.add(new ClibEventRange(eventMin, eventMax));
    }
    
    /**
     * Linear scan that stops at the first range containing the id; the order of the ranges does
     * not change the result.
     */
    public boolean isMyEvent(int event) {
        for (ClibEventRange r : eventRanges) {
            if (r.isInRange(event)) return true;
        }
        return false;
    }
    
    /**
     * The range test keeps doMap from seeing ids outside this mapper's ranges. doMap may still
     * return NOT_SUPPORT for an in-range id it does not know, so callers such as ClibEventPump
     * treat -1 as "not claimed" either way.
     */
    public int mapEvent(int oldEvent) {
        if (isMyEvent(oldEvent)) {
            return doMap(oldEvent);
        }
        return NOT_SUPPORT;
    }
    
    /**
     * Implementations return an SDK id from the constants below, or NOT_SUPPORT.
     */
    protected abstract int doMap(int oldEvent); // 子类实现吧
    
    //
    // event id
    //
    public static final int NOT_SUPPORT = -1;
    
    /**
     * User events take 0..99, with UE_BEGIN and UE_END marking the block.
     */
    public static final int UE_BEGIN = 0;
    public static final int UE_LOGOUT = 1;
    public static final int UE_OFFLINE = 2;
    public static final int UE_ONLINE = 3;
    public static final int UE_MODIFY = 4;
    public static final int UE_PASSWD_OK = 5;
    public static final int UE_PASSWD_FAIL = 6;
    public static final int UE_NICKNAME_OK = 7;
    public static final int UE_NICKNAME_FAIL = 8;
    public static final int UE_LOGIN_ERROR = 9;
    public static final int UE_DEV_UPGRADE_READY = 10;
    public static final int UE_DEV_UPGRADE_PROGRESS = 11;
    public static final int UE_REBOOT_FAIL = 12;
    public static final int UE_END = 99;
    
    /**
     * PE_DEV_CHANGED (101) is what ScanEventMapper produces.
     */
    public static final int PE_BEGIN = 100;
    public static final int PE_DEV_CHANGED = 101;
    public static final int PE_END = 199;
    
    /**
     * Values are offsets from PHOE_BEGIN, so PHOE_PHONE_USER_REGISTER_OK is 301 and
     * PHOE_PHONE_DEL_DEV_FINISH is 309.
     */
    public static final int PHOE_BEGIN = 300;
    public static final int PHOE_PHONE_USER_REGISTER_OK         = PHOE_BEGIN + 1;
    public static final int PHOE_PHONE_USER_REGISTER_FAILED     = PHOE_BEGIN + 2;
    public static final int PHOE_PHONE_USER_REGISTERED          = PHOE_BEGIN + 3;
    public static final int PHOE_PHONE_USER_RESET_OK            = PHOE_BEGIN + 4;
    public static final int PHOE_PHONE_USER_RESET_FAILED        = PHOE_BEGIN + 5;
    public static final int PHOE_PHONE_USER_GOOD_VCODE          = PHOE_BEGIN + 6;
    public static final int PHOE_PHONE_USER_BAD_VCODE           = PHOE_BEGIN + 7;
    public static final int PHOE_PHONE_ADD_DEV_FINISH           = PHOE_BEGIN + 8;
    public static final int PHOE_PHONE_DEL_DEV_FINISH           = PHOE_BEGIN + 9;
    public static final int PHOE_END = 399;
    
    /**
     * SAE_BEGIN is also 300, so SAE ids share numeric values with PHOE ids: SAE_CODE_MATCH_READY
     * and PHOE_PHONE_USER_REGISTER_OK are both 301. A listener range of 300..399 covers both sets.
     */
    public static final int SAE_BEGIN = 300;
    public static final int SAE_CODE_MATCH_READY                = SAE_BEGIN + 1;
    public static final int SAE_CODE_MATCH_PROCESS              = SAE_BEGIN + 2;
    public static final int SAE_CODE_MATCH_OK                   = SAE_BEGIN + 3;
    public static final int SAE_CODE_MATCH_FAILED               = SAE_BEGIN + 5;
    public static final int SAE_POWER_NOTIFY                    = SAE_BEGIN + 6;
    public static final int SAE_CODE_MATCH_NEED_ANOTHER                 = SAE_BEGIN + 7; 
    public static final int SAE_KEY_STUDY_READY                         = SAE_BEGIN + 8;
    public static final int SAE_KEY_STUDY_BUSY                          = SAE_BEGIN + 9;
    public static final int SAE_KEY_STUDY_TIMEOUT                       = SAE_BEGIN + 10;
    public static final int SAE_KEY_STUDY_SUCCESS                       = SAE_BEGIN + 11;
    public static final int SAE_CODE_MATCH_STOP_OK                      = SAE_BEGIN + 12;
    public static final int SAE_END = 399;

    
    /**
     * CE_CTRL_OK (401) and CE_CTRL_FAIL (402) are the only results CtrlEventMapper produces.
     */
    public static final int CE_BEGIN = 400;
    public static final int CE_CTRL_OK      = CE_BEGIN + 1;
    public static final int CE_CTRL_FAIL    = CE_BEGIN + 2;
    public static final int CE_END = 499;
    
    public static final int SME_BEGIN = 500;
    public static final int SME_HOME_ON         = SME_BEGIN + 1;
    public static final int SME_HOME_CANCEL     = SME_BEGIN + 2;
    public static final int SME_END = 599;
    
    //
    // smart config
    //
   public static final int SC_BEGIN         = 1000000;
   /**
    * SC_CONFIG_OK works out to 1000001.
    */
   public static final int SC_CONFIG_OK     = SC_BEGIN + 1;
   public static final int SC_CONFIG_FAIL   = SC_BEGIN + 2;
   public static final int SC_CONFIG_DEBUG	= SC_BEGIN + 3;
   public static final int SC_END           = 1000099;
   
   //
   // Function: testbox
   //
   public static final int TB_FAULT_BEGIN           = 1000100;
   /**
    * TB_FAULT_APPLY_FAILD is 1000101 and TB_FAULT_APPLY_OK is 1000102.
    */
   public static final int TB_FAULT_APPLY_FAILD     = TB_FAULT_BEGIN + 1;
   public static final int TB_FAULT_APPLY_OK        = TB_FAULT_BEGIN + 2;
   public static final int TB_FAULT_END             = 1000199;
        
    
    // WuKit lib event scope
    public static final int WUKIT_EVENT_BEGIN = 1000000;
    /**
     * The scope starts at 1000000, the same value as SC_BEGIN, so the SC and TB blocks both fall
     * inside it.
     */
    public static final int WUKIT_EVENT_END = 2000000;
}

/*
 * Handles SDK events in the ranges added to it: it updates user and LAN data in KitUserManager,
 * then forwards the event to the event pump. Events 1, 11, 3 and 4 refresh the user; if updateUser
 * returns -2, the user is logged out and deleted. Events 13, 17 and 24 only get their error
 * mapped, 901 refreshes the probe devices and is forwarded with err unchanged, and any other event
 * is dropped.
 */
package com.ixnezo.wukit.kits.clibevent;

import com.ixnezo.clib.CLib;
import com.ixnezo.utils.LogHelp.LogHelp;
import com.ixnezo.wukit.kits.KitRs;
import com.ixnezo.wukit.user.KitUserManager;

import java.util.ArrayList;

public class UserClibEventProc implements ClibEventApi {
    /**
     * Ranges are appended with no duplicate check; an event is cared for if any range's isInRange
     * accepts it.
     */
    private ArrayList<ClibEventRange> clibEventRanges = new ArrayList<ClibEventRange>();
    /** Event在pump队列中的招待处理者 */
    private String myName;
    public UserClibEventProc(String name){
        myName = name;
    }
    @Override
    public void addEventRange(int start, int end) {
        ClibEventRange newRange = new ClibEventRange(start, end);
        clibEventRanges.add(newRange);
    }
    @Override
    public String getProcName() {
        return myName;
    }
    @Override
    public boolean isSame(ClibEventApi target) {
        // Processors compare equal by name, so two instances with the same name count as one.
        return myName.equals(target.getProcName());
    }
    @Override
    public boolean isCareEvent(int event) {
        for(ClibEventRange iterRange : clibEventRanges){
            if(iterRange.isInRange(event))
                return true;
        }

        return false;
    }
    @Override
    public boolean isIndpThread() {
        return false;
    }
    @Override
    public void procEvent(int event, int user_handle, int err, long id) {
        LogHelp.logDebug("xxxddd UserCLibEvent receiv "+event);
        boolean doTranspond = true;

        switch(event){
            case 1:
            case 11:/** cache更新 */
            case 3:
            case 4:
                if(KitUserManager.getInstance().updateUser(user_handle) == -2){
                    CLib.ClUserLogout(user_handle);
                    KitUserManager.getInstance().delUser(user_handle);
                    // The removal is reported through the same pump call as event 11 with err -2,
                    // in place of the original event.
                    event = 11;
                    err = -2;
                }else
                    err = KitRs.clibErrMap(err);
                break;
            case 13:
            case 17:
            case 24:
                err = KitRs.clibErrMap(err);
                break;
            case 901:
                /** 更新局域网设备列表 */
                KitUserManager.getInstance().updateProbeDevs();
                break;
            default:
                doTranspond = false;
                break;
        }

        // Only the cases above reach the pump; the default case clears doTranspond.
        if(doTranspond){
            ClibEventPump.getInstance().pumpMsg(event, user_handle, err, id);
        }
    }
    @Override
    public void quitEventProc() {

    }
}

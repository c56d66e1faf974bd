/*
 * Drives one code-match run for the air-plug device behind devHandle and relays its events through
 * ClibEventPump. startMatch registers a dispatcher filter for events 1200 to 1299 on that handle,
 * then starts matching on the device; procEvent sorts incoming events into a progress case,
 * failure cases, a pass-through case and event 1213. Failure and 1213 call cleanResource, which
 * removes both the processor and its filter rule from ClibEventDispachter, so no further events
 * reach it after either. Ranges added through addEventRange decide isCareEvent.
 */
package com.ixnezo.wukit.kits.clibevent;

import com.ixnezo.clib.CLib;
import com.ixnezo.utils.LogHelp.LogHelp;
import com.ixnezo.wukit.clibinterface.ClibAirplugMatchState;
import com.ixnezo.wukit.dev.BaseWifiDev;
import com.ixnezo.wukit.support_devs.wukong.AirplugDev;
import com.ixnezo.wukit.user.KitUserManager;

import java.util.ArrayList;

public class AirplugMatchProc implements ClibEventApi
{
    private String myName = null;
    private ArrayList<ClibEventRange> clibEventRanges = new ArrayList<>();
    private int devHandle;
    public  AirplugMatchProc(String name, int devHandle){
        myName = name;
        this.devHandle = devHandle;
    }

    public int getDevHandle() {
        return devHandle;
    }

    @Override
    public void addEventRange(int begin, int end) {
        ClibEventRange r = new ClibEventRange(begin, end);
        clibEventRanges.add(r);
    }


    @Override
    public String getProcName() {
        return myName;
    }

    @Override
    public boolean isSame(ClibEventApi another) {
        // Identity is by name only, so two processors with the same name but different handles
        // count as the same.
        return myName.equals(another.getProcName());
    }

    @Override
    public boolean isCareEvent(int event) {
        // With no ranges added this always returns false; duplicate or overlapping ranges do no
        // harm because the first hit returns.
        for (ClibEventRange range : clibEventRanges)
        {
            if (range.isInRange(event))
            {
                return true;
            }
        }
        return false;
    }

    // Reports match progress as a percentage
    private void doMatchStat(int event, int handle, int err, long resid){
        ClibAirplugMatchState state = CLib.ClGetCodeMatchStateV2(handle);
        if(null == state){
            return;
        }
        // A zero max_step would make the float division give NaN or infinity, so no progress is
        // pumped in that case.
        if(state.max_step == 0){
            return;
        }
        // Example: cur_step 3 and max_step 8 give 0.375, and the cast below truncates 37.5 to 37,
        // which is sent in the error slot of the pumped message.
        float percent = (float)state.cur_step/(float)state.max_step;

        ClibEventPump.getInstance().pumpMsg(event, handle,(int)(percent*100), resid);
    }

    private void doMatchFail(int event, int handle, int err, long resid){
        int resultCode = err;
        // resultCode keeps the event's err only when no match state is returned; otherwise
        // state.error picks the code, e.g. 2 gives -10 and any unlisted value gives -1.
        ClibAirplugMatchState state = CLib.ClGetCodeMatchStateV2(handle);
        if(null != state){
            switch (state.error) {
                case 1:
                case 3:
                case 16:
                    resultCode = -9;
                    break;
                case 2:
                    resultCode = -10;
                    break;
                case 4:
                    resultCode = -1;
                    break;
                case 5:
                    resultCode = -11;
                    break;
                default:
                    resultCode = -1;
                    break;
            }
        }
        // Matching on the device is stopped before the failure is pumped, and the dispatcher
        // entries are removed only after pumping.
        stopMatch();
        ClibEventPump.getInstance().pumpMsg(event, handle, resultCode, resid);
        cleanResource();
    }
    @Override
    public void procEvent(int event, int handle, int err, long resid) {

        LogHelp.logDebug("xxxddd match event " + event);
        switch(event)
        {
            case 1211:
                doMatchStat(event, handle, err, resid);
                break;
            case 1257:
            case 1258:
            case 1259:
                doMatchFail(event,  handle, err,  resid);
                break;
            // 1213 is forwarded with its own err and then ends the run by unregistering, as
            // failures do.
            case 1213:
                ClibEventPump.getInstance().pumpMsg(event, handle, err, resid);
                cleanResource();
                break;
            case 1209:
                ClibEventPump.getInstance().pumpMsg(event, handle, err, resid);
                break;
            // 1210 lies inside the filter range but is dropped without pumping.
            case 1210:
                break;
            default:
                break;
        }
    }

    protected void cleanResource()
    {
        ClibEventDispachter.getInstance().removeEventProc(this);
        // Rule type 1 matches the type passed to addFiltRule in startMatch.
        ClibEventDispachter.getInstance().removeRule(1, this);
    }

    @Override
    public boolean isIndpThread() {
        return false;
    }

    @Override
    public void quitEventProc() {

    }

    public void startMatch(int timeout){
        // If the handle no longer resolves to an AirplugDev, nothing is registered and no match
        // starts, and the caller gets no error.
        BaseWifiDev dev = KitUserManager.getInstance().findDev(devHandle);
        if(null == dev){
            return;
        }
        if(!(dev instanceof AirplugDev)){
            return;
        }
        AirplugDev airplug =(AirplugDev)dev;
        //注册消息过滤
        ClibEventDispachter.getInstance().addFiltRule(1, devHandle, 1200, 1299, this);
        airplug.acStartCodeMatch(timeout);
    }

    public void stopMatch(){
        // Also called from doMatchFail; it does not remove the filter rule itself.
        BaseWifiDev dev = KitUserManager.getInstance().findDev(devHandle);
        if(null == dev){
            return;
        }
        if(!(dev instanceof AirplugDev)){
            return;
        }
        AirplugDev airplug =(AirplugDev)dev;
        airplug.acStopCodeMatch();

    }

}

/*
 * Runs a remote-control pairing session with one EhAirplug device, found by handle and tagged with
 * the rcId byte. startMatch subscribes this object to device events 1200–1299 and then tells the
 * device to start pairing. procEvent then forwards chosen events to the app through ClibEventPump,
 * turns progress events into a percentage, and turns failure events into kit error codes. Events
 * 1213 and the failure events end the session through cleanResource. Each method looks the device
 * up again by handle and does nothing if the device is gone or is not an EhAirplug.
 */
package com.ixnezo.wukit.clibinterface;

import com.ixnezo.wukit.dev.BaseWifiDev;
import com.ixnezo.wukit.kits.clibevent.AirplugMatchProc;
import com.ixnezo.wukit.kits.clibevent.ClibEventDispachter;
import com.ixnezo.wukit.kits.clibevent.ClibEventPump;
import com.ixnezo.wukit.support_devs.eh_wk.EhAirplugDev;
import com.ixnezo.wukit.user.KitUserManager;

public class EhAirplugPairProc extends AirplugMatchProc {
    private byte rcId;

    public EhAirplugPairProc(String name, int handle, byte rcId) {
        super(name, handle);
        this.rcId = rcId;
    }

    @Override
    public void startMatch(int timeout) {
        BaseWifiDev dev = KitUserManager.getInstance().findDev(getDevHandle());
        // If the device is missing or of another type, nothing is subscribed and pairing never
        // starts.
        if (null == dev || !(dev instanceof EhAirplugDev)) {
            return;
        }
        EhAirplugDev ehAirplug = (EhAirplugDev) dev;
        // The subscription is added before pairing is requested, so events the device raises as
        // soon as pairing starts already reach procEvent.
        ClibEventDispachter.getInstance().addFiltRule(1, getDevHandle(), 1200, 1299, this);
        ehAirplug.ehacStartPair(rcId, timeout);
    }

    @Override
    public void stopMatch() {
        BaseWifiDev dev = KitUserManager.getInstance().findDev(getDevHandle());
        if (null == dev || !(dev instanceof EhAirplugDev)) {
            return;
        }
        EhAirplugDev ehAirplug = (EhAirplugDev) dev;
        ehAirplug.ehacStopPair(rcId);
    }

    private void doPairStat(int clibEvent, int devHandle, int errNo, long eventId) {
        BaseWifiDev dev = KitUserManager.getInstance().findDev(getDevHandle());
        if (null == dev || !(dev instanceof EhAirplugDev)) {
            return;
        }
        EhAirplugDev ehAirplug = (EhAirplugDev) dev;
        ClibRcPairStat pairStat = ehAirplug.ehacGetPairStat();
        // A zero max_step would make the float division below give NaN or infinity, so no progress
        // is reported until the device states a step count.
        if (null == pairStat || pairStat.max_step == 0) {
            return;
        }
        // For example, cur_step 3 and max_step 8 give 0.375, and (int)(37.5) truncates to 37. The
        // percentage is sent in the errNo slot of the message.
        float percent = (float) pairStat.cur_step / (float) pairStat.max_step;
        ClibEventPump.getInstance().pumpMsg(clibEvent, devHandle, (int) (percent * 100), eventId);
    }

    private void doPairFail(int clibEvent, int devHandle, int errNo, long eventId) {
        BaseWifiDev dev = KitUserManager.getInstance().findDev(getDevHandle());
        if (null == dev || !(dev instanceof EhAirplugDev)) {
            return;
        }
        EhAirplugDev ehAirplug = (EhAirplugDev) dev;

        ClibRcPairStat pairStat = ehAirplug.ehacGetPairStat();
        if (null != pairStat) {
            // Device error 1, 3 and 16 become -9 (KitRs.OVERTIME), 2 becomes -10 (PROCESSING) and
            // 5 becomes -11 (NET). Error 4 and any other value become -1 (FAIL). With no pair
            // status, the errNo that came with the event is kept.
            switch (pairStat.error) {
                case 1:
                    errNo = -9;
                    break;
                case 2:
                    errNo = -10;
                    break;
                case 3:
                    errNo = -9;
                    break;
                case 4:
                    errNo = -1;
                    break;
                case 5:
                    errNo = -11;
                    break;
                case 16:
                    errNo = -9;
                    break;
                default:
                    errNo = -1;
                    break;
            }
        }
        // Pairing is stopped on the device before the failure is reported, and the session's
        // resources are released only after the report.
        stopMatch();
        ClibEventPump.getInstance().pumpMsg(clibEvent, devHandle, errNo, eventId);
        cleanResource();
    }

    @Override
    public void procEvent(int clibEvent, int devHandle, int errNo, long eventId) {
        switch (clibEvent) {
            case 1209:
                ClibEventPump.getInstance().pumpMsg(clibEvent, devHandle, errNo, eventId);
                break;
            case 1213:
                ClibEventPump.getInstance().pumpMsg(clibEvent, devHandle, errNo, eventId);
                cleanResource();
                break;
            case 1210:
                break;
            case 1211:
                doPairStat(clibEvent, devHandle, errNo, eventId);
                break;
            case 1257:
            case 1258:
            case 1259:
                doPairFail(clibEvent, devHandle, errNo, eventId);
                break;
            case 1272:
                ClibEventPump.getInstance().pumpMsg(clibEvent, devHandle, errNo, eventId);
                break;
            default:
                break;
        }
    }
}

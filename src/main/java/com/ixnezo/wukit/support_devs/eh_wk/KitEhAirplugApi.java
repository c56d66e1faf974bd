/*
 * Handle-taking calls for the EH plug; EhAirplugDev has per-device forms of all of them except
 * ehacGetInfo. Pairing runs between ehacStartPair and ehacStopPair, and ehacGetPairStat reports
 * its progress as a ClibRcPairStat. Key learning likewise runs between its start and stop calls,
 * and ehacGetKeyLearnStat returns its status.
 */
package com.ixnezo.wukit.support_devs.eh_wk;

import com.ixnezo.wukit.clibinterface.ClibEhAirplugInfo;
import com.ixnezo.wukit.clibinterface.ClibRcKeyLearningStat;
import com.ixnezo.wukit.clibinterface.ClibRcPairStat;

/**
 * TV and set-top-box remotes of the EH air plug; rcIdx is the remote's d_id.
 */
public interface KitEhAirplugApi {
    ClibEhAirplugInfo ehacGetInfo(int handle);

    int ehacChangeName(int handle, String name);

    int ehacStartPair(int handle, short rcIdx, int timeout);

    int ehacStopPair(int handle, short rcIdx);

    int ehacPairNext(int handle, short rcIdx, short keyId, int timeout);

    ClibRcPairStat ehacGetPairStat(int handle);

    ClibRcKeyLearningStat ehacGetKeyLearnStat(int handle);

    int ehacCtrlKey(int handle, short rcIdx, short keyIdx);

    int ehacPowerBoth(int handle, short tvRcIdx, short stbRcIdx);

    int ehacRefresh24HourData(int handle, byte flag);

    int ehacStartKeyLearning(int handle, short rcIdx, short keyIdx);

    int ehacStopKeyLearning(int handle, short rcIdx, short keyIdx);

    int ehacDelKey(int handle, short rcIdx, short keyIdx);

    int ehacModKeyName(int handle, short rcIdx, short keyIdx, String name);
}

/*
 * Abstract kit that adds STM firmware-upgrade calls to BaseKit. Both calls resolve the handle
 * through one lookup that also reports, through an IntParam, why a device cannot be used.
 */
package com.ixnezo.wukit.kits;

import com.ixnezo.wukit.dev.BaseWifiDev;
import com.ixnezo.wukit.dev.StmUpgradeDev;
import com.ixnezo.wukit.kitapis.KitStmUpgradeApi;
import com.ixnezo.wukit.user.KitUserManager;
import com.ixnezo.wukit.utils.IntParam;

public abstract class StmUpgradeKit extends BaseKit implements KitStmUpgradeApi{
	
	/**
	 * Sets ret to 0 when the device is found, to NOT_FOUND when the handle is unknown, and to
	 * NOT_SUPPORT when the device cannot do STM upgrades. The last two cases return null.
	 */
	private StmUpgradeDev getStmUpgradeDev(int handle, IntParam ret) {
		ret.setValue(0);
		BaseWifiDev dev = KitUserManager.getInstance().findDev(handle);
		if (null == dev) {
			ret.setValue(KitRs.NOT_FOUND);
			return null;
		}
		if(!(dev instanceof StmUpgradeDev)) {
			ret.setValue(KitRs.NOT_SUPPORT);
			return null;
		}
		return (StmUpgradeDev) dev;
	}
	
	@Override
	public boolean isNewVerionAvailable(int handle) {
		IntParam ret = IntParam.valueOf(0);
		StmUpgradeDev stmDev = getStmUpgradeDev(handle, ret);
		if (null == stmDev) {
			// The reason in ret is dropped, so a missing device and an unsupported device both
			// give false.
			return false;
		}
		
		return stmDev.isNewVerionAvailable();
	}

	@Override
	public int stmUpgrade(int handle) {
		IntParam ret = IntParam.valueOf(0);
		StmUpgradeDev stmDev = getStmUpgradeDev(handle, ret);
		if (null == stmDev) {
			// Passes back the lookup's reason, NOT_FOUND or NOT_SUPPORT, instead of a generic
			// failure.
			return ret.getValue();
		}
		
		return stmDev.stmUpgrade();
	}

}

/*
 * Handle-taking twin of StmUpgradeDev.
 */
package com.ixnezo.wukit.kitapis;

public interface KitStmUpgradeApi {
    boolean isNewVerionAvailable(int handle);

    int stmUpgrade(int handle);
}

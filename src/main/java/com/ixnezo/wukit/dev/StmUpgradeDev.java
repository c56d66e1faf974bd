/*
 * A two-call capability: check whether a newer version exists, then upgrade.
 */
package com.ixnezo.wukit.dev;

public interface StmUpgradeDev {
    boolean isNewVerionAvailable();

    int stmUpgrade();
}

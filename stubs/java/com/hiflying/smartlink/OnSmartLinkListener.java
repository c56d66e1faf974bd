// Stand-in for Hiflying's smartlink library (not served): the listener AddDeviceUtil names.
package com.hiflying.smartlink;

public interface OnSmartLinkListener {
    void onLinked(SmartLinkedModule module);

    void onCompleted();

    void onTimeOut();
}

/*
 * Stand-in for the first-commit AddDeviceDetailActivity while the add-device work (issue 11) has not
 * brought it into the build: only the device-type enum that ChangeDeviceInfoActivity reads. Delete
 * this file when the real screen comes into the build. It sits under pending/ so that the excluded
 * real file's pattern does not match it.
 */
package com.weltenia.smarthome.activity;

public class AddDeviceDetailActivity {
    public enum Add_Device_TYPE {
        ADD_UFO, ADD_UFO_COMMON, ADD_SQUARE, ADD_SQUARE_TWO, ADD_SQUARE_NEW, ADD_SQUARE_NEWTWO, ADD_GATEWAY,
        ADD_PLUGIN, ADD_PLUG, ADD_NEWWIND
    }
}

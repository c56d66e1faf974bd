/*
 * Uses add, not replace, so fragments already in the container stay; commit is asynchronous and
 * throws if state was already saved.
 */
package com.weltenia.smarthome.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * 把 fragment 放进界面中的容器
 */
public class ActivityUtils {

    public static void addFragmentToActivity(FragmentManager fragmentManager, Fragment fragment, int frameId) {
        fragmentManager.beginTransaction().add(frameId, fragment).commit();
    }
}

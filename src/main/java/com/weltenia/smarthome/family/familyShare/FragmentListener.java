/*
 * Single-method callback from a child fragment to its host; the int carries the event code.
 */
package com.weltenia.smarthome.family.familyShare;

/**
 * 共享页中的 fragment 通知宿主: 1 新共享了设备, 0 取消了共享
 */
public interface FragmentListener {

    void onFragmentClickListener(int item);
}

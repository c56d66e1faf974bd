package com.weltenia.smarthome.family.ShareFamily;

import com.weltenia.smarthome.BaseActivity;

/**
 * 把一台设备共享给好友 (equipmentid, mac, slaveid, equipName). 家庭与共享的工作带来完整的界面
 */
public class ShareActivity extends BaseActivity {
}

// Stand-in for the Umeng share SDK 6.x (not served): the platforms a share board offers.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /**
     * The SDK's enum lists many more platforms than these three.
     */
    WEIXIN, WEIXIN_CIRCLE, QQ
}

// Stand-in for the Umeng share SDK 6.x (not served): how the share board looks (its title).
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {
    public String titleText;

    public ShareBoardConfig setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }
}

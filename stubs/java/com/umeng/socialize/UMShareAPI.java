// Stand-in for the Umeng share SDK 6.x (not served): the share board of ShareAction reports its
// result itself, so results handed back through onActivityResult carry nothing more.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /**
     * Empty here; the SDK passes this result on to the platform that ran the share.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

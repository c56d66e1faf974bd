package com.weltenia.api.util;

import android.content.Context;

/**
 * The add-device screens' name for AddDeviceUtil: the same calls and broadcasts.
 */
public class AddHiflyingDeviceUtil extends AddDeviceUtil {

    public AddHiflyingDeviceUtil(Context context, int type, boolean allIn) {
        super(context, type, allIn);
    }
}

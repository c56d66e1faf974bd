/*
 * Passes its type and ext-type tables unchanged to KitBaseDevType and adds nothing else.
 */
package com.ixnezo.wukit.support_devs.lede;

import com.ixnezo.wukit.support_devs.KitBaseDevType;

public class KitLedeDevType extends KitBaseDevType {
    public KitLedeDevType(int[] devTypes, int[][] devExtTypes) {
        super(devTypes, devExtTypes);
    }
}

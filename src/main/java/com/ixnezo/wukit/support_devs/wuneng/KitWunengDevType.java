/*
 * Adds nothing to KitBaseDevType: the subtype array and its ext-type table go to the superclass
 * constructor exactly as given.
 */
package com.ixnezo.wukit.support_devs.wuneng;

import com.ixnezo.wukit.support_devs.KitBaseDevType;

public class KitWunengDevType extends KitBaseDevType {
    public KitWunengDevType(int[] devTypes, int[][] devExtTypes) {
        super(devTypes, devExtTypes);
    }
}

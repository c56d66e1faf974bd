/*
 * Builds one shared helper for this device set, registering families in this order: subtype 16 and
 * subtype 26 with any extension type, then subtypes 21 and 22 each with extension types 1 to 5.
 */
package com.ixnezo.wukit.support_devs;

import com.ixnezo.wukit.support_devs.lede.KitLedeDevType;
import com.ixnezo.wukit.support_devs.wukong.KitWukongDevType;
import com.ixnezo.wukit.support_devs.wuneng.KitWunengDevType;

public class KitWuJiaTypeHelper extends KitDevTypeHelper{
    private KitWuJiaTypeHelper() {
        int [] subtypes= {16};
       KitWukongDevType kitWukongDevType  = new KitWukongDevType(subtypes, null);
       supportDevType.add(kitWukongDevType);

        subtypes= new int[]{26};
        KitLedeDevType kitLedeDevType  = new KitLedeDevType(subtypes, null);
        supportDevType.add(kitLedeDevType);

        subtypes= new int[]{21,22};
        int [][] extypes= new int[][]{
                {1,2,3,4,5},
                {1,2,3,4,5}
        };
        KitWunengDevType kitWunengDevType  = new KitWunengDevType(subtypes, extypes);
        supportDevType.add(kitWunengDevType);

    }
    private static KitWuJiaTypeHelper _instance = null;

    /**
     * Created on the first call and returned unchanged afterwards, so all lookups share one
     * supportDevType list.
     */
    public static KitWuJiaTypeHelper getInstance() {
        if (_instance == null) {
            _instance = new KitWuJiaTypeHelper();
        }
        return _instance;
    }
}

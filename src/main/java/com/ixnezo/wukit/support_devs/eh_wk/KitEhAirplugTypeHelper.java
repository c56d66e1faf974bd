/*
 * Builds the shared helper for the extended airplug set: subtype 16 with extension type 1 goes to
 * the plain wukong family, and subtype 16 with extension type 7 goes to the extended family that
 * builds EhAirplugDev objects.
 */
package com.ixnezo.wukit.support_devs.eh_wk;

import com.ixnezo.wukit.support_devs.KitDevTypeHelper;
import com.ixnezo.wukit.support_devs.wukong.KitWukongDevType;

public class KitEhAirplugTypeHelper extends KitDevTypeHelper {
    private KitEhAirplugTypeHelper() {


        int [] subtypes=new int[]{16};
        int [][] exttypes=new int[][] {
                {1,
                }
        };
        KitWukongDevType wukongDevType = new KitWukongDevType(subtypes, exttypes);
        supportDevType.add(wukongDevType);

        subtypes=new int[]{16};
        exttypes=new int[][] {
                {7,
                }
        };
        KitEhWukongDevType ehWukongDevType = new KitEhWukongDevType(subtypes, exttypes);
        supportDevType.add(ehWukongDevType);

    }
    private static KitEhAirplugTypeHelper _instance = null;

    /**
     * Created on the first call and reused afterwards.
     */
    public static KitEhAirplugTypeHelper getInstance() {
        if (_instance == null) {
            _instance = new KitEhAirplugTypeHelper();
        }
        return _instance;
    }
}

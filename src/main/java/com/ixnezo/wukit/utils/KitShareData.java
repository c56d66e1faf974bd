/*
 * Chooses, from the kit type in KitConfig, the kit object and the device-type helper used across
 * the SDK, and exposes them as static fields alongside the user manager and event dispatcher.
 * Static fields initialize in textual order, so devTypeHelper is set before kit. KitUser reads
 * devTypeHelper through this class, so it is ready once the class has loaded.
 */
package com.ixnezo.wukit.utils;

import com.ixnezo.wukit.kits.BaseKit;
import com.ixnezo.wukit.kits.WuJiaKit;
import com.ixnezo.wukit.kits.clibevent.SdkEventDispatcher;
import com.ixnezo.wukit.support_devs.KitDevTypeHelper;
import com.ixnezo.wukit.support_devs.KitWuJiaTypeHelper;
import com.ixnezo.wukit.support_devs.eh_wk.EhAirplugKit;
import com.ixnezo.wukit.support_devs.eh_wk.KitEhAirplugTypeHelper;
import com.ixnezo.wukit.support_devs.tb_pump.KitTbTypeHelper;
import com.ixnezo.wukit.support_devs.tb_pump.TbPumpKit;
import com.ixnezo.wukit.support_devs.wukong.AirplugKit;
import com.ixnezo.wukit.support_devs.wukong.KitAirplugTypeHelper;
import com.ixnezo.wukit.support_devs.wuneng.EplugKit;
import com.ixnezo.wukit.support_devs.wuneng.KitEplugTypeHelper;
import com.ixnezo.wukit.user.KitUserManager;

public class KitShareData {
    public static KitUserManager userManager = KitUserManager.getInstance();
    public static SdkEventDispatcher eventDispatcher = SdkEventDispatcher.getInstance();
    /**
     * Both init methods are called only from these initializers, so their null checks always see
     * null and the switch always runs.
     */
    public static KitDevTypeHelper devTypeHelper = initTypeHelper();
    public static BaseKit kit = initKit();
    private static BaseKit initKit(){
        if(kit == null){
            KitConfig kitConfig = KitConfig.getInstance();
            // The two switches map each kit type to a matching pair, e.g. KT_TB gives TbPumpKit
            // here and KitTbTypeHelper below; any other type falls back to the WuJia pair.
            switch (kitConfig.getKitType()){
                case KT_WUJIA:
                    kit = WuJiaKit.getInstance_2();
                    break;
                case KT_AIRPLUG:
                    kit = AirplugKit.getInstance();
                    break;
                case KT_TB:
                    kit = TbPumpKit.getInstance();
                    break;
                case KT_EPLUG:
                    kit = EplugKit.getInstance();
                    break;
                case KT_EH_AIRPLUG:
                    kit = EhAirplugKit.getInstance_2();
                    break;
                default:
                    kit = WuJiaKit.getInstance_2();
                    break;
            }
        }
        // The field was already assigned inside the method, and the initializer then stores the
        // same value again.
        return kit;
    }
    private static KitDevTypeHelper initTypeHelper(){
        if(devTypeHelper == null){
            KitConfig kitConfig = KitConfig.getInstance();
            switch (kitConfig.getKitType()){
                case KT_WUJIA:
                    devTypeHelper = KitWuJiaTypeHelper.getInstance();
                    break;
                case KT_AIRPLUG:
                    devTypeHelper = KitAirplugTypeHelper.getInstance();
                    break;
                case KT_TB:
                    devTypeHelper = KitTbTypeHelper.getInstance();
                    break;
                case KT_EPLUG:
                    devTypeHelper = KitEplugTypeHelper.getInstance();
                    break;
                case KT_EH_AIRPLUG:
                    devTypeHelper = KitEhAirplugTypeHelper.getInstance();
                    break;
                default:
                    devTypeHelper = KitWuJiaTypeHelper.getInstance();
                    break;
            }
        }
        return devTypeHelper;
    }
}

package com.base.adapter;

import com.base.log.BaseLog;

import java.lang.reflect.Method;

class MTK_CDMA_Machine_Adapter extends IMachineAdapter {

    public static final int MACHINE = 2;// 机器ID

    /**
     * This is the same property the CDMA operator adapter reads, so the machine and operator
     * checks agree on a device.
     */
    private static final String CDMA_PRO = "ro.gn.cdma.telecom.custom";// 电信机

    public MTK_CDMA_Machine_Adapter() {
    }

    @Override
    public int getMachine() {
        return MACHINE;
    }

    /**
     * True only for any-case "yes". Any other value or any reflection failure returns false.
     */
    @Override
    public Boolean isThisMachine() {
        Boolean is_current_machine = false;
        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class);
            String is_cdma_value =  (String) get.invoke(c,CDMA_PRO);
            if (is_cdma_value.equalsIgnoreCase("yes")) { // 这是电信开发平台
                is_current_machine = true;
                BaseLog.print("this is CDMA  machine ");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return is_current_machine;
    }

}

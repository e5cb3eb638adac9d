package com.base.adapter;

import com.base.log.BaseLog;

import java.lang.reflect.Method;

/**
 * 中国电信平台运营商信息
 */
class MTK_CDMA2000_MachineOp_Adapter extends IMachineOpAdapter {

    /**
     * Operator ID 2. It reads the same property as MTK_CDMA_Machine_Adapter, so both match on the
     * same devices.
     */
    public static final int MACHINE_OP = 2; // 机器运营商

    private static final String CDMA_PRO = "ro.gn.cdma.telecom.custom";// 电信机

    @Override
    public int getMachine() {
        return MACHINE_OP;
    }

    /**
     * True only for any-case "yes". Other values and reflection failures give false.
     */
    @Override
    public Boolean isThisMachine() {
        Boolean result = false;
        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class);
            String is_cdma_value =  (String) get.invoke(c,CDMA_PRO);
            if (is_cdma_value.equalsIgnoreCase("yes")) { // 这是电信开发平台
                result = true;
                BaseLog.print("this is CDMA  machine OP");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

}

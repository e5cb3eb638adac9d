package com.base.adapter;

import com.base.log.BaseLog;

import java.lang.reflect.Method;

/**
 * 中国移动平台运营商信息
 */
class MTK_TD_MachineOp_Adapter extends IMachineOpAdapter {
    /**
     * Operator ID 4, distinct from the telecom operator ID 2.
     */
    public static final int MACHINE_OP = 4; // 移动运营商

    private static final String TD_PRO = "ro.gn.td.chinamobile.custom";// 移动行货机

    @Override
    public int getMachine() {
        return MACHINE_OP;
    }

    /**
     * True only for any-case "yes". Any other value or reflection failure returns false.
     */
    @Override
    public Boolean isThisMachine() {
        Boolean result = false;
        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class);
            String is_td_value =  (String) get.invoke(c,TD_PRO);
            if (is_td_value.equalsIgnoreCase("yes")) { // 这是移动行货机
                result = true;
                BaseLog.print("this is TD移动 machine OP");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

}

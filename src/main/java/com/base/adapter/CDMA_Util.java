package com.base.adapter;

import com.base.log.BaseLog;

import java.lang.reflect.Method;

class CDMA_Util {

    protected static final int SIM_CARD_NONE = 0;

    protected static final int SIM_MORE_CARD = 1;

    protected static final int SIM_ONE_CARD = 2;

    public final static int SIM_CARD_A = 0;

    public final static int SIM_CARD_B = 1;

    public final static int NULL_SIM_CARD = -1;

    /**
     * Reads the system property via reflection. Any-case "yes" gives SIM_MORE_CARD and any other
     * value SIM_ONE_CARD.
     */
    public static final int getSimCardCount() {
        int result = 0;
        String cdma_cards_num = "ro.gn.cdma.gnphone.support";
        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class);
            String cards_num =  (String) get.invoke(c,cdma_cards_num);
            BaseLog.print("电信定制机是否多卡：　" + cards_num);
            if (cards_num.equalsIgnoreCase("yes")) {
                result = SIM_MORE_CARD;
            } else {
                result = SIM_ONE_CARD;
            }
        } catch (Exception ex) {
            // Any exception leaves SIM_CARD_NONE (0), so callers never see the failure.
            ex.printStackTrace();
        }
        return result;
    }
}

package com.base.adapter;

/**
 * 手机平台运营商信息接口
 */
abstract class IMachineOpAdapter {
    /**
     * 该平台是否为当前运营商
     */
    public abstract Boolean isThisMachine();
    
    /**
     * 获取运营商ID
     */
    public abstract int getMachine();
}

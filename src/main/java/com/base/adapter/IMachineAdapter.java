package com.base.adapter;

/**
 * Subclasses report whether they match the running device, and their numeric ID.
 */
abstract class IMachineAdapter
{

	/**
	 * 是否为当前手机平台
	 */
	public abstract Boolean isThisMachine();

	/**
	 * 获取当前手机平台
	 */
	public abstract int getMachine();

}

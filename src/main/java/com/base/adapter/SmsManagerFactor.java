package com.base.adapter;

import android.content.Context;

public class SmsManagerFactor
{

	private static SmsManagerFactor instance;

	private static Context iContext; // 上下文

	public static SmsManagerFactor getInstance(Context aContext)
	{
		// Every call replaces the stored context, even when the singleton already exists, so
		// create() uses the latest one.
		iContext = aContext;
		if (instance == null)
		{
			instance = new SmsManagerFactor();
		}
		return instance;
	}

	public final ISmsManager create()
	{
		// -1: 自动选择当前使用的卡
		return create(-1);
	}

	public final ISmsManager create(int simId)
	{
		ISmsManager manager = null;

		// MTK
		if (MachineUtil.getMachine() == 1)
		{
			if (simId == -1)
			{
				simId = MTK_Util.getUsingSimID(iContext);
			}
			// 双卡平台
			manager = new MTK_SmsManager(iContext, null, simId);
		}
		// 电信
		else if (MachineUtil.getMachine() == MTK_CDMA_Machine_Adapter.MACHINE) {
			manager = new Common_SmsManager(iContext);
		}
		// 单卡机
		else if (MachineUtil.getMachine() == 0)
		{
			manager = new Common_SmsManager(iContext);
		}
		// Null when the machine ID is not 0, 1 or 2.
		return manager;
	}
}

/*
 * Asks a new MTK_CDMA_Machine_Adapter on each call and returns its getMachine() value when
 * isThisMachine() holds, else 0.
 */
package com.base.adapter;

/**
 * The phone platform: 2 for the CDMA telecom build, else 0 (single SIM).
 */
class MachineUtil {

	static int getMachine() {
		IMachineAdapter adapter = new MTK_CDMA_Machine_Adapter();
		return adapter.isThisMachine() ? adapter.getMachine() : 0;
	}
}

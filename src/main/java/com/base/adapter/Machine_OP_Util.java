/*
 * Tries the CDMA2000 adapter before the TD adapter, so if both match, the CDMA2000 value wins;
 * fresh adapters are built on every call.
 */
package com.base.adapter;

/**
 * The operator the phone platform is built for: the ID of the first matching adapter, 0 for none.
 */
public class Machine_OP_Util {

	public static int getMachineOP() {
		IMachineOpAdapter[] adapters = { new MTK_CDMA2000_MachineOp_Adapter(),
				new MTK_TD_MachineOp_Adapter() };
		for (IMachineOpAdapter adapter : adapters) {
			if (adapter.isThisMachine()) {
				return adapter.getMachine();
			}
		}
		return 0;
	}
}

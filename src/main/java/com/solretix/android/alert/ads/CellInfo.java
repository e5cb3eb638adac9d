package com.solretix.android.alert.ads;

public class CellInfo {
    public int cellId;
    public String mobileCountryCode;
    public String mobileNetworkCode;
    public int locationAreaCode;
    final CellLocator locator;
    public String radioType;

    public CellInfo(CellLocator cellLocator) {
        super();
        this.locator = cellLocator;
    }
}

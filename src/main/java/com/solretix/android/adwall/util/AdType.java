package com.solretix.android.adwall.util;

public enum AdType {
    BANNER(80),
    SLIDING(80),
    ELFIN(80),
    ADWALL(81),
    PUSH(82)
	;
	
	private final int code;
    private AdType(int code) {
        this.code = code;
    }
    public int getCode() {
        return code;
    }

}

/*
 * A single callback that receives an untyped ad request result; AdView stores one through
 * setResultListener.
 */
package com.solretix.android.alert.ads;

public interface RequestAdResultListener {
    public void onResult(Object info);
}

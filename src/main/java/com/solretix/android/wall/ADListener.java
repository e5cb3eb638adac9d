/*
 * Declares an empty interface with no methods for implementers to supply.
 */
package com.solretix.android.wall;

public interface ADListener {
}

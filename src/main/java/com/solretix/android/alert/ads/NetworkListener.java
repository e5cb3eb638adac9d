/*
 * An empty interface that declares no callbacks.
 */
package com.solretix.android.alert.ads;

public interface NetworkListener {
}

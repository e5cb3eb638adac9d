/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which cannot be had: told when the
 * client has a new position, after which LocationClient.getLocation() asks for its address.
 */
package com.baidu.location;

public interface LocationChangedListener {

	void onLocationChanged();
}

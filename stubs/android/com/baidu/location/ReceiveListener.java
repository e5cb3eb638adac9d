/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which cannot be had: receives the
 * located address as the SDK's JSON text
 * {"content":{"point":{"x":longitude,"y":latitude},"addr":{"province","city","street"}}},
 * or null when no address was found.
 */
package com.baidu.location;

public interface ReceiveListener {

	void onReceive(String result);
}

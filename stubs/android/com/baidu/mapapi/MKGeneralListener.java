/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had: the map engine's
 * general listener, which this stand-in never calls.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {
}

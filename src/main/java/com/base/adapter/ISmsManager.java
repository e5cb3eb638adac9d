package com.base.adapter;

/**
 * An SMS sender of one platform.
 */
public interface ISmsManager {
}

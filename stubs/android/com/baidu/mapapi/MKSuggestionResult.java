/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had: a search suggestion result, which this
 * stand-in never produces (it searches addresses only).
 */
package com.baidu.mapapi;

public class MKSuggestionResult {
}

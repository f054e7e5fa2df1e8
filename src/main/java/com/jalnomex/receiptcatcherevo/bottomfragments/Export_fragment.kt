package com.jalnomex.receiptcatcherevo.bottomfragments

/**
 * File-private, so these keys never collide with identically named ones elsewhere.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

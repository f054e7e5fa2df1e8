package com.jalnomex.receiptcatcherevo.bottomfragments

/**
 * Private to this file, so the same key names in other fragment files never clash.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

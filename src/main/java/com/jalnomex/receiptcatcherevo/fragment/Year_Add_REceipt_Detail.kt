package com.jalnomex.receiptcatcherevo.fragment

/**
 * Argument bundle keys, private so only this file uses them.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

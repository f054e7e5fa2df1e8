@file:JvmName("View_Receipt_Fragment_ByTypesKt")

package com.jalnomex.receiptcatcherevo.fragment

/**
 * Bundle argument key names, private to this file.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

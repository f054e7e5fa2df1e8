package com.jalnomex.receiptcatcherevo.bottomfragments

/**
 * File-private keys, so sibling fragments can reuse these names without conflict.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

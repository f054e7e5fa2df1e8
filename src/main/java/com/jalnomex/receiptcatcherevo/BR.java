/*
 * Holds binding property ids, where 0 is _all and 1 is model.
 */
package com.jalnomex.receiptcatcherevo;

public class BR {
  public static final int _all = 0;

  public static final int model = 1;
}

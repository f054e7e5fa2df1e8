/*
 * Declares an empty public class holding no fields, methods or state.
 */
package com.jalnomex.receiptcatcherevo;

public class DataBindingInfo {

}

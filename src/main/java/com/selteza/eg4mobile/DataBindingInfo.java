/*
 * Declares an empty public class with no fields or methods.
 */
package com.selteza.eg4mobile;

public class DataBindingInfo {
}

/*
 * Declares an empty interface with no methods; its simple name matches android.view.View.
 */
package com.selteza.eg4mobile.model;

public interface View {}

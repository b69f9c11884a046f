package com.selteza.eg4mobile.model;

/**
 * A cluster of libraries, as listed on the sign-in screen.
 */
public class Clustersinfo {
}

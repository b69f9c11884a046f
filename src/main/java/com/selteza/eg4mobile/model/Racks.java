package com.selteza.eg4mobile.model;

/**
 * One rack of the library on display: its location name, year and the drawable shown for it.
 */
public class Racks {
    private String name, year;
    private int imageUrl;

    public Racks(String name, String year, int imageUrl) {
        this.name = name;
        this.year = year;
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getYear() {
        return year;
    }

    public int getImageUrl() {
        return imageUrl;
    }
}

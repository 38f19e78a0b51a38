package com.dalvetra.model;

/**
 * One drawer menu row: its label and a drawable resource id.
 */
public class PojoMenuData {
    private String name;
    private int img;

    public PojoMenuData(String name, int img) {
        this.name = name;
        this.img = img;
    }

    public String getName() {
        return name;
    }

    public int getImg() {
        return img;
    }
}

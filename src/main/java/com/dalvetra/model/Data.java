package com.dalvetra.model;

/**
 * One shop category as get_categories sends it.
 */
public class Data {
    private String ID, name;

    public String getID() {
        return ID;
    }

    public String getName() {
        return name;
    }
}

/*
 * Holds one ingredient name, set once by the constructor and only ever read back.
 */
package com.dalvetra.model;

public class IngredientData {
    private String mName;

    public IngredientData(String name) {
        mName = name;
    }


    public String getName() {
        return mName;
    }
}

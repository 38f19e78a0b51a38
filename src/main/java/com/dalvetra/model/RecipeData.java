/*
 * Parent row for the expandable recycler view: a recipe name with its IngredientData list as the
 * children.
 */
package com.dalvetra.model;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import java.util.List;

public class RecipeData implements ParentListItem {
    private String mName;
    private List<IngredientData> mIngredientData;

    /**
     * The list reference itself is stored, so later changes to it are seen through
     * getChildItemList.
     */
    public RecipeData(String name, List<IngredientData> ingredientData) {
        mName = name;
        mIngredientData = ingredientData;
    }

    @Override
    public List<?> getChildItemList() {
        return mIngredientData;
    }

    /**
     * Every recipe starts collapsed.
     */
    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }

    public String getName() {
        return mName;
    }
}

/*
 * Drives an expandable list in which each RecipeData parent row, inflated from faq_recipe_view,
 * can open to show IngredientData child rows from faq_ingredient_view. The base
 * ExpandableRecyclerAdapter tracks which parents are open and calls the create and bind methods
 * for parents or children as needed. This class only inflates the layouts and passes each item to
 * its holder's bind method.
 */
package com.dalvetra.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.dalvetra.R;
import com.dalvetra.model.IngredientData;
import com.dalvetra.model.RecipeData;
import com.dalvetra.viewholder.IngredientViewHolder;
import com.dalvetra.viewholder.RecipeViewHolder;

import java.util.List;

public class RecipeAdapter extends ExpandableRecyclerAdapter<RecipeViewHolder, IngredientViewHolder> {
    private LayoutInflater mInflator;

    public RecipeAdapter(Context context, @NonNull List<? extends ParentListItem> parentItemList) {
        super(parentItemList);
        // The inflater is taken from the context once and reused for every parent and child row.
        mInflator = LayoutInflater.from(context);
    }

    @Override
    public RecipeViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
        View recipeView = mInflator.inflate(R.layout.faq_recipe_view, parentViewGroup, false);
        return new RecipeViewHolder(recipeView);
    }

    @Override
    public void onBindParentViewHolder(RecipeViewHolder recipeViewHolder, int position, ParentListItem parentListItem) {
        // The cast requires every parent item to be a RecipeData; any other ParentListItem type
        // throws ClassCastException here.
        RecipeData recipe = (RecipeData) parentListItem;
        recipeViewHolder.bind(recipe);
    }

    @Override
    public IngredientViewHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
        View ingredientView = mInflator.inflate(R.layout.faq_ingredient_view, childViewGroup, false);
        return new IngredientViewHolder(ingredientView);
    }

    @Override
    public void onBindChildViewHolder(IngredientViewHolder ingredientViewHolder, int position, Object childListItem) {
        // Each child object must likewise be an IngredientData, or the cast throws.
        IngredientData ingredient = (IngredientData) childListItem;
        ingredientViewHolder.bind(ingredient);
    }
}

/*
 * Holds one parent row of an expandable RecyclerView: the constructor finds the text view once,
 * and bind writes the item's name into it.
 */
package com.dalvetra.viewholder;

import android.view.View;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.dalvetra.R;
import com.dalvetra.model.RecipeData;

/**
 * A FAQ question row; a tap expands or collapses its answer.
 */
public class RecipeViewHolder extends ParentViewHolder {
    private TextView tvRecipe;

    public RecipeViewHolder(View itemView) {
        super(itemView);
        // Looked up once per holder, so each bind only sets text.
        tvRecipe = (TextView) itemView.findViewById(R.id.tv_recipe);
    }

    public void bind(RecipeData recipe) {
        tvRecipe.setText(recipe.getName());
    }
}

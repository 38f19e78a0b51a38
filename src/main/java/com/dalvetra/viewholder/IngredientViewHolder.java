/*
 * Holds one child row of an expandable RecyclerView: the constructor finds the text view once, and
 * bind writes the item's name into it.
 */
package com.dalvetra.viewholder;

import android.view.View;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.dalvetra.R;
import com.dalvetra.model.IngredientData;

/**
 * A FAQ answer row.
 */
public class IngredientViewHolder extends ChildViewHolder {
    private TextView tvIngredient;

    public IngredientViewHolder(View itemView) {
        super(itemView);
        // Looked up once per holder, so each bind only sets text.
        tvIngredient = (TextView) itemView.findViewById(R.id.tv_ingredient);
    }

    public void bind(IngredientData ingredient) {
        tvIngredient.setText(ingredient.getName());
    }
}

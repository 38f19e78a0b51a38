package com.dalvetra.model;

import com.dalvetra.utils.Utils;

/**
 * One earning row. Rows with the same id are the same earning, so a list can skip repeats.
 */
public class EarningData {
    private String id, userId, amount, date, name;

    public EarningData(String id, String userId, String amount, String date, String name) {
        this.id = id;
        this.userId = userId;
        this.amount = amount;
        this.date = date;
        this.name = name;
    }

    public String getDisplayAmount() {
        return Utils.getDisplayPrice(amount);
    }

    public String getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EarningData && id.equals(((EarningData) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}

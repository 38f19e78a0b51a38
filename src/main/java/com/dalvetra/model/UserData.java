/*
 * Holds a user's total earnings, connections and products, plus a short URL, as strings. Each
 * field starts as an empty string rather than null, so the getters have a value to return before
 * any setter runs.
 */
package com.dalvetra.model;

import com.dalvetra.utils.Utils;

public class UserData {

    private String totalEarnings = "", totalConnections = "", totalProducts = "", shortUrl = "";

    /**
     * Formats on every call through Utils.getDisplayPrice and leaves the stored value unchanged.
     * getTotalEarnings returns the same value unformatted.
     */
    public String getDisplayTotalEarnings() {
        return Utils.getDisplayPrice(totalEarnings);
    }

    public String getShortUrl() {
        return shortUrl;
    }

    public String getTotalConnections() {
        return totalConnections;
    }

    public String getTotalEarnings() {
        return totalEarnings;
    }

    public String getTotalProducts() {
        return totalProducts;
    }

    public void setShortUrl(String shortUrl) {
        this.shortUrl = shortUrl;
    }

    public void setTotalConnections(String totalConnections) {
        this.totalConnections = totalConnections;
    }

    /**
     * Affects both getTotalEarnings and getDisplayTotalEarnings, since both read this one field.
     */
    public void setTotalEarnings(String totalEarnings) {
        this.totalEarnings = totalEarnings;
    }

    public void setTotalProducts(String totalProducts) {
        this.totalProducts = totalProducts;
    }
}

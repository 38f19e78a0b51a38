/*
 * Holds one order row as four strings: sub_name, price, date and subscription_id. Date and price
 * are stored as given, with no parsing or checks.
 */
package com.dalvetra.model;

public class MyOrderData {
    private String sub_name, price, date, subscription_id;


    /**
     * Leaves all four fields null so an instance can be built first and then filled through the
     * setters.
     */
    public MyOrderData() {

    }

    public MyOrderData(String sub_name, String price, String date, String subscription_id) {
        this.sub_name = sub_name;
        this.price = price;
        this.date = date;
        this.subscription_id = subscription_id;
    }


    public String getDate() {
        return date;
    }

    public String getPrice() {
        return price;
    }

    public String getSub_name() {
        return sub_name;
    }

    public String getSubscription_id() {
        return subscription_id;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setSub_name(String sub_name) {
        this.sub_name = sub_name;
    }

    public void setSubscription_id(String subscription_id) {
        this.subscription_id = subscription_id;
    }
}

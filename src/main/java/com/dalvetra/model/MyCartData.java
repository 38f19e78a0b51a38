/*
 * Holds one cart line as unparsed strings: ids, product name and image, unit and updated prices,
 * quantity and total. The constructor fills nine of the twelve fields. recurring, sub_details and
 * time_stamp stay null until their setters are called. Each setter changes only its own field.
 */
package com.dalvetra.model;

public class MyCartData {
    private String cart_id, sub_name, sub_img_1, p_id, quantity,
            sub_price, updated_sub_price,
            total_price, cat_id, time_stamp, recurring, sub_details;

    /**
     * The parameter order differs from the field declaration: p_id comes second and sub_price
     * comes before quantity. With nine string parameters in a row, a swapped argument still
     * compiles.
     */
    public MyCartData(String cart_id, String p_id, String sub_name, String sub_img_1, String sub_price, String quantity, String updated_sub_price, String total_price, String cat_id) {
        this.cart_id = cart_id;
        this.p_id = p_id;
        this.sub_name = sub_name;
        this.sub_img_1 = sub_img_1;
        this.sub_price = sub_price;
        this.quantity = quantity;
        this.updated_sub_price = updated_sub_price;
        this.total_price = total_price;
        this.cat_id = cat_id;
    }

    public String getCart_id() {
        return cart_id;
    }

    public String getCat_id() {
        return cat_id;
    }

    public String getP_id() {
        return p_id;
    }

    public String getQuantity() {
        return quantity;
    }

    /**
     * Returns null unless setRecurring has been called, since the constructor does not set this
     * field.
     */
    public String getRecurring() {
        return recurring;
    }

    /**
     * Null until setSub_details is called.
     */
    public String getSub_details() {
        return sub_details;
    }

    public String getSub_img_1() {
        return sub_img_1;
    }

    public String getSub_name() {
        return sub_name;
    }

    public String getSub_price() {
        return sub_price;
    }

    /**
     * Null until setTime_stamp is called.
     */
    public String getTime_stamp() {
        return time_stamp;
    }

    public String getTotal_price() {
        return total_price;
    }

    /**
     * Kept separately from sub_price, so both the original and the updated value can be read.
     */
    public String getUpdated_sub_price() {
        return updated_sub_price;
    }

    public void setCart_id(String cart_id) {
        this.cart_id = cart_id;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public void setP_id(String p_id) {
        this.p_id = p_id;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setRecurring(String recurring) {
        this.recurring = recurring;
    }

    public void setSub_details(String sub_details) {
        this.sub_details = sub_details;
    }

    public void setSub_img_1(String sub_img_1) {
        this.sub_img_1 = sub_img_1;
    }

    public void setSub_name(String sub_name) {
        this.sub_name = sub_name;
    }

    public void setSub_price(String sub_price) {
        this.sub_price = sub_price;
    }

    public void setTime_stamp(String time_stamp) {
        this.time_stamp = time_stamp;
    }

    /**
     * Changing the total leaves quantity and the prices as they were. Keeping them consistent is
     * up to the caller.
     */
    public void setTotal_price(String total_price) {
        this.total_price = total_price;
    }

    public void setUpdated_sub_price(String updated_sub_price) {
        this.updated_sub_price = updated_sub_price;
    }


}

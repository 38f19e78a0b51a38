/*
 * Holds one service's ID, name and price as strings. All three are set by the constructor and each
 * can be replaced through its setter. The price is kept as text and is never parsed here.
 * ShopNowTypeData keeps a list of these through its second constructor.
 */
package com.dalvetra.model;

public class ServiceData {


    private String ID,services_name,services_price;

    public ServiceData(String ID, String services_name, String services_price) {
        this.ID = ID;
        this.services_name = services_name;
        this.services_price = services_price;
    }

    public String getID() {
        return ID;
    }

    public String getServices_name() {
        return services_name;
    }

    public String getServices_price() {
        return services_price;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setServices_name(String services_name) {
        this.services_name = services_name;
    }

    public void setServices_price(String services_price) {
        this.services_price = services_price;
    }
}

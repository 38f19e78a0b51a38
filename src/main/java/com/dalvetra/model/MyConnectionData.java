/*
 * Holds a connection's name, img and reg_id as strings, all set by the constructor and each
 * replaceable through its setter. The fields are package-private, so other classes in this package
 * can read them directly.
 */
package com.dalvetra.model;

public class MyConnectionData {

    String name, img, reg_id;

    public MyConnectionData(String name, String img, String reg_id) {
        this.name = name;
        this.img = img;
        this.reg_id = reg_id;
    }

    public String getImg() {
        return img;
    }

    public String getName() {
        return name;
    }

    public String getReg_id() {
        return reg_id;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReg_id(String reg_id) {
        this.reg_id = reg_id;
    }
}

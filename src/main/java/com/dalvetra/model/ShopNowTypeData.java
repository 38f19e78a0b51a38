/*
 * Holds one package as strings: package id, name, up to four image references, price, details,
 * fine print and a recurring value. Two constructors fill it, and they differ only in their last
 * argument. The first takes a short description and leaves the service list null. The second takes
 * an ArrayList of ServiceData and leaves shortDescription null. A reader must know which
 * constructor built an instance before trusting either value, or fill the missing one through its
 * setter.
 */
package com.dalvetra.model;

import java.util.ArrayList;

public class ShopNowTypeData {


    private String sub_name, sub_img_1, sub_img_2, sub_img_3, sub_img_4, sub_price, sub_details, sub_fineprint, recurring, package_id, shortDescription;
   /**
    * Set only by the second constructor or by setArrayList, and null otherwise.
    */
   private ArrayList<ServiceData> arrayList;

    /**
     * package_id comes first here even though it is declared near the end of the fields. Ten of
     * the string parameters sit side by side, so two swapped arguments still compile.
     */
    public ShopNowTypeData(String package_id, String sub_name, String sub_img_1, String sub_img_2, String sub_img_3, String sub_img_4, String sub_price, String sub_details, String sub_fineprint, String recurring, String shortDescription) {
        this.sub_name = sub_name;
        this.recurring = recurring;
        this.sub_fineprint = sub_fineprint;
        this.package_id = package_id;
        this.sub_img_1 = sub_img_1;
        this.sub_img_2 = sub_img_2;
        this.sub_img_3 = sub_img_3;
        this.sub_img_4 = sub_img_4;
        this.sub_price = sub_price;
        this.sub_details = sub_details;
        this.shortDescription=shortDescription;
    }
    /**
     * Takes the same leading arguments as the first constructor, but its last argument is the
     * service list. The list reference is stored as passed, so the caller's later edits to it show
     * up through getArrayList.
     */
    public ShopNowTypeData(String package_id, String sub_name, String sub_img_1, String sub_img_2, String sub_img_3, String sub_img_4, String sub_price, String sub_details, String sub_fineprint, String recurring, ArrayList<ServiceData> arrayList) {
        this.sub_name = sub_name;
        this.arrayList=arrayList;
        this.recurring = recurring;
        this.sub_fineprint = sub_fineprint;
        this.package_id = package_id;
        this.sub_img_1 = sub_img_1;
        this.sub_img_2 = sub_img_2;
        this.sub_img_3 = sub_img_3;
        this.sub_img_4 = sub_img_4;
        this.sub_price = sub_price;
        this.sub_details = sub_details;

    }

    /**
     * Returns the same list object that was stored, or null for an instance made by the first
     * constructor that never got one from setArrayList.
     */
    public ArrayList<ServiceData> getArrayList() {
        return arrayList;
    }

    public void setArrayList(ArrayList<ServiceData> arrayList) {
        this.arrayList = arrayList;
    }
    public String getPackage_id() {
        return package_id;
    }

    public String getRecurring() {
        return recurring;
    }

    /**
     * Null for instances built by the second constructor unless setShortDescription was called.
     */
    public String getShortDescription() {
        return shortDescription;
    }

    public String getSub_details() {
        return sub_details;
    }

    public String getSub_fineprint() {
        return sub_fineprint;
    }

    public String getSub_img_1() {
        return sub_img_1;
    }

    public String getSub_img_2() {
        return sub_img_2;
    }

    public String getSub_img_3() {
        return sub_img_3;
    }

    public String getSub_img_4() {
        return sub_img_4;
    }

    public String getSub_name() {
        return sub_name;
    }

    public String getSub_price() {
        return sub_price;
    }

    public void setPackage_id(String package_id) {
        this.package_id = package_id;
    }

    public void setRecurring(String recurring) {
        this.recurring = recurring;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public void setSub_details(String sub_details) {
        this.sub_details = sub_details;
    }

    public void setSub_fineprint(String sub_fineprint) {
        this.sub_fineprint = sub_fineprint;
    }

    public void setSub_img_1(String sub_img_1) {
        this.sub_img_1 = sub_img_1;
    }

    public void setSub_img_2(String sub_img_2) {
        this.sub_img_2 = sub_img_2;
    }

    public void setSub_img_3(String sub_img_3) {
        this.sub_img_3 = sub_img_3;
    }

    public void setSub_img_4(String sub_img_4) {
        this.sub_img_4 = sub_img_4;
    }

    public void setSub_name(String sub_name) {
        this.sub_name = sub_name;
    }

    public void setSub_price(String sub_price) {
        this.sub_price = sub_price;
    }
}

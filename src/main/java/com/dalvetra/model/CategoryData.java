/*
 * Response body for the category list: a list of Data entries.
 */
package com.dalvetra.model;

import java.util.List;

/**
 * The get_categories answer.
 */
public class CategoryData {
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }
}

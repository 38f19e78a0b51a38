package com.dalvetra.model;

/**
 * One slide of an image slider: its caption and image URL.
 */
public class ImageData {
    private String name, url;

    public ImageData(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}

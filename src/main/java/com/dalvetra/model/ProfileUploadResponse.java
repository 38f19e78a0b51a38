package com.dalvetra.model;

/**
 * The uploadImages answer; data is the stored image.
 */
public class ProfileUploadResponse {
    private String status, msg, data;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}

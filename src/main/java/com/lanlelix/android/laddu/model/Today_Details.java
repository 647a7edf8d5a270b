/*
 * Dashboard entry with one extra status string, otherwise the same as Dashboard_Details.
 */
package com.lanlelix.android.laddu.model;

public class Today_Details extends Dashboard_Details {

    String status;

    public Today_Details(){}

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

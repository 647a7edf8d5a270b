/*
 * Today entry plus a date and a source address, both kept as strings.
 */
package com.lanlelix.android.laddu.model;

public class Weekly_Details extends Today_Details {

    String date,source_address;

    public Weekly_Details(){}

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSource_address() {
        return source_address;
    }
}

/*
 * Data holder for one past trip: both addresses, date and time, the rider's name, address and
 * image, the cash amount, a cancel charge, a currency and an id. It is filled through setters
 * after the no-argument constructor and read through getters.
 */
package com.lanlelix.android.laddu.model;

public class PastDetails {

    /**
     * Every value is a String, cash and cancel charge included, so amounts pass through unparsed;
     * each stays null until its setter runs.
     */
    String id,source_Address,desti_Address,date,time,currency,rider_nm,cash,rider_add,rider_img,cancel_charge;

    public PastDetails(){}

    public void setId(String id) {
        this.id = id;
    }

    public String getSource_Address() {
        return source_Address;
    }

    public void setSource_Address(String source_Address) {
        this.source_Address = source_Address;
    }

    public String getDesti_Address() {
        return desti_Address;
    }

    public void setDesti_Address(String desti_Address) {
        this.desti_Address = desti_Address;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getRider_nm() {
        return rider_nm;
    }

    public void setRider_nm(String rider_nm) {
        this.rider_nm = rider_nm;
    }

    public String getCash() {
        return cash;
    }

    public void setCash(String cash) {
        this.cash = cash;
    }

    public String getRider_add() {
        return rider_add;
    }

    public void setRider_add(String rider_add) {
        this.rider_add = rider_add;
    }

    public String getRider_img() {
        return rider_img;
    }

    public void setRider_img(String rider_img) {
        this.rider_img = rider_img;
    }

    public String getCancel_charge() {
        return cancel_charge;
    }

    public void setCancel_charge(String cancel_charge) {
        this.cancel_charge = cancel_charge;
    }
}

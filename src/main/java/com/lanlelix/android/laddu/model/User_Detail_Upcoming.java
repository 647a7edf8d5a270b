/*
 * A holder for seven strings about one upcoming trip: day, arrival and reporting times, cancel,
 * alakowe_taxi, and source and destination addresses. Each has a getter and setter. The fields are
 * package-private, so classes in this package can also set them directly. The no-argument
 * constructor leaves every field null until its setter is called.
 */
package com.lanlelix.android.laddu.model;

public class User_Detail_Upcoming {

    String day,arrival_time,reporting_time,cancel,alakowe_taxi,source_address_upcoming,desti_address_upcoming;

    public User_Detail_Upcoming(){}

    /**
     * Arguments are assigned strictly by position, matching the field declaration order, so
     * swapping two strings at a call site goes unnoticed because every parameter is a String.
     */
    public User_Detail_Upcoming(String day, String arrival_time, String reporting_time, String cancel, String alakowe_taxi, String source_address_upcoming, String desti_address_upcoming) {
        this.day = day;
        this.arrival_time = arrival_time;
        this.reporting_time = reporting_time;
        this.cancel = cancel;
        this.alakowe_taxi = alakowe_taxi;
        this.source_address_upcoming = source_address_upcoming;
        this.desti_address_upcoming = desti_address_upcoming;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getArrival_time() {
        return arrival_time;
    }

    public void setArrival_time(String arrival_time) {
        this.arrival_time = arrival_time;
    }

    public String getReporting_time() {
        return reporting_time;
    }

    public void setReporting_time(String reporting_time) {
        this.reporting_time = reporting_time;
    }

    public String getCancel() {
        return cancel;
    }

    public void setCancel(String cancel) {
        this.cancel = cancel;
    }

    public String getAlakowe_taxi() {
        return alakowe_taxi;
    }

    public void setAlakowe_taxi(String alakowe_taxi) {
        this.alakowe_taxi = alakowe_taxi;
    }

    public String getSource_address_upcoming() {
        return source_address_upcoming;
    }

    public void setSource_address_upcoming(String source_address_upcoming) {
        this.source_address_upcoming = source_address_upcoming;
    }

    public String getDesti_address_upcoming() {
        return desti_address_upcoming;
    }

    public void setDesti_address_upcoming(String desti_address_upcoming) {
        this.desti_address_upcoming = desti_address_upcoming;
    }
}

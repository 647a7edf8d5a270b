/*
 * Holds an age as separate year, month and day counts and prints it as, for example, "2 years, 3
 * months, 10 days".
 */
package com.lanlelix.android.laddu.model;

public class Age {

    private int days;
    private int months;
    private int years;

    public Age(int days, int months, int years) {
        this.days = days;
        this.months = months;
        this.years = years;
    }

    @Override
    public String toString() {
        return years + " years, " + months + " months, " + days + " days";
    }
}

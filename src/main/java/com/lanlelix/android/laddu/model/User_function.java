/*
 * Derives login state from whether user_info has any rows, and logs out by emptying that table.
 */
package com.lanlelix.android.laddu.model;

import android.content.Context;
import android.util.Log;

public class User_function {

    DatabaseHandler db;

    /**
     * A count above zero means logged in, so a fresh install with no rows gives false.
     */
    public boolean isUserLoggedIn(Context context) {
         db = new DatabaseHandler(context);
        int count = db.getRowCount();
        Log.e("ufff","hyyyyy" +count);
        if (count > 0) {
            // user logged in
            return true;
        }
        return false;
    }

    /**
     * Always returns true. It clears only user_info; the token and Login_Check rows remain.
     */
    public boolean logoutUser(Context context) {
        new DatabaseHandler(context).resetTables("user_info");
        return true;
    }

}

// Stand-in for the com.nobrain.android.permissions library, which no registry serves: the entry
// points the app calls, check(Context) and result(Activity) / result().
package com.nobrain.android.permissions;

import android.app.Activity;
import android.content.Context;

public class AndroidPermissions {

    public static Checker check(Context context) {
        return new Checker(context);
    }

    public static Result result(Activity activity) {
        return new Result(activity);
    }

    public static Result result() {
        return new Result(null);
    }
}

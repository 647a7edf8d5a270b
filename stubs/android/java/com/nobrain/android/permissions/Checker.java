// Stand-in for the com.nobrain.android.permissions library, which no registry serves: asks the
// platform whether the given permissions are granted and calls the matching action.
package com.nobrain.android.permissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class Checker {

    public interface Action0 {
        void call(String[] permissions);
    }

    public interface Action1 {
        void call(String[] permissions);
    }

    private final Context context;
    private String[] permissions = new String[0];
    private Action0 hasPermissions;
    private Action1 noPermissions;

    Checker(Context context) {
        this.context = context;
    }

    public Checker permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public Checker hasPermissions(Action0 action) {
        this.hasPermissions = action;
        return this;
    }

    public Checker noPermissions(Action1 action) {
        this.noPermissions = action;
        return this;
    }

    public void check() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            hasPermissions.call(permissions);
        } else {
            noPermissions.call(missing.toArray(new String[missing.size()]));
        }
    }
}

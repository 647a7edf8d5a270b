// Stand-in for the com.nobrain.android.permissions library, which no registry serves: handles
// onRequestPermissionsResult for the request codes registered with putActions.
package com.nobrain.android.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class Result {

    public interface Action0 {
        void call();
    }

    public interface Action1 {
        // denied: the permissions refused this time; neverAsk: those of them the user also
        // asked never to be asked for again (known only when an Activity was given).
        void call(String[] denied, String[] neverAsk);
    }

    private final Activity activity;
    private final SparseArray<String[]> permissions = new SparseArray<>();
    private final SparseArray<Action0> grantedActions = new SparseArray<>();
    private final SparseArray<Action1> deniedActions = new SparseArray<>();

    Result(Activity activity) {
        this.activity = activity;
    }

    public Result addPermissions(int requestCode, String... permissions) {
        this.permissions.put(requestCode, permissions);
        return this;
    }

    public Result putActions(int requestCode, Action0 granted, Action1 denied) {
        grantedActions.put(requestCode, granted);
        deniedActions.put(requestCode, denied);
        return this;
    }

    public void result(int requestCode, String[] permissions, int[] grantResults) {
        Action0 granted = grantedActions.get(requestCode);
        if (granted == null) {
            return;
        }
        List<String> denied = new ArrayList<>();
        if (grantResults.length == 0) {
            // The request was interrupted: none of the registered permissions was granted.
            String[] registered = this.permissions.get(requestCode, new String[0]);
            for (String permission : registered) {
                denied.add(permission);
            }
        } else {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[i]);
                }
            }
        }
        if (denied.isEmpty()) {
            granted.call();
            return;
        }
        List<String> neverAsk = new ArrayList<>();
        if (activity != null) {
            for (String permission : denied) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    neverAsk.add(permission);
                }
            }
        }
        deniedActions.get(requestCode).call(denied.toArray(new String[denied.size()]),
                neverAsk.toArray(new String[neverAsk.size()]));
    }
}

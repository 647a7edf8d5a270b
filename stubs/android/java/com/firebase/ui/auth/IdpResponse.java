// Stand-in for FirebaseUI Auth (com.firebase.ui.auth), which no registry serves: the result of
// the sign-in screen.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {

    public static final String EXTRA_ERROR_CODE = "com.firebase.ui.auth.ERROR_CODE";
    public static final int NO_ERROR = -1;

    private final int errorCode;

    private IdpResponse(int errorCode) {
        this.errorCode = errorCode;
    }

    public static IdpResponse fromResultIntent(Intent resultIntent) {
        if (resultIntent == null) {
            return null;
        }
        return new IdpResponse(resultIntent.getIntExtra(EXTRA_ERROR_CODE, NO_ERROR));
    }

    public int getErrorCode() {
        return errorCode;
    }
}

// Stand-in for FirebaseUI Auth's phone sign-in screen, which no registry serves: the phone number
// typed here becomes FirebaseAuth's current user, with no verification code.
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.firebase.auth.FirebaseAuth;

public class PhoneSignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        final EditText phone = new EditText(this);
        phone.setHint("Phone number");
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        layout.addView(phone);

        Button verify = new Button(this);
        verify.setText("Verify");
        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any text, even empty, signs in; FirebaseUI's phone screen checks the number and
                // confirms it by SMS code first.
                FirebaseAuth.getInstance().signInWithPhoneNumber(phone.getText().toString());
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });
        layout.addView(verify);

        setContentView(layout);
    }
}

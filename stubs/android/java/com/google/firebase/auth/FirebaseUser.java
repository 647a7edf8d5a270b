// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which no registry
// serves: a user signed in with a phone number.
package com.google.firebase.auth;

public class FirebaseUser {

    private final String phoneNumber;

    FirebaseUser(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}

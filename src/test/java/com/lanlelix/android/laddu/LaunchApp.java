package com.lanlelix.android.laddu;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Starts the app as its launcher does, in Robolectric (its host), against the backend stand-in, and prints
 *  the screen it reaches: `mvn test -Dtest=LaunchApp` (add -Demail=... -Dpassword=... to sign in there). */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() {
        Device.ready();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = Device.nextStarted(splash);
        System.out.println("Splash opened " + next.getComponent().getShortClassName());
        String email = System.getProperty("email");
        if (email != null) {
            next = Device.signIn(email, System.getProperty("password"));
            System.out.println("Login opened " + next.getComponent().getShortClassName());
        }
    }
}

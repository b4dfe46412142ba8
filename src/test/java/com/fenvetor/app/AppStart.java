/*
 * Runs a sign-in by hand from start to end. It starts the local SchoolServer on a free port,
 * points the saved host URL at it and opens LoginActivity. It prints the version label, the slide
 * text and the form labels, then signs in with the email and password system properties. It prints
 * the toast and then either the screen that was opened or the password error.
 */
package com.fenvetor.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import com.sun.net.httpserver.HttpServer;
import com.syvivia.common.config.PrefManager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

/**
 * Starts the app in its host: LoginActivity under Robolectric, signing in with -Demail and -Dpassword
 * against the school server stand-in from stubs/, and prints what the user sees.
 * Run: mvn test -Dtest=AppStart -Demail=student@school.example -Dpassword=secret-1
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, which getAddress() reads back.
        HttpServer server = SchoolServer.start(0);
        new PrefManager(RuntimeEnvironment.getApplication())
                .SetHostUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Runs five seconds of posted main-looper work, so the typewriter has time to show slide
        // text before it is printed.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        System.out.println("Version label: " + ((TextView) activity.findViewById(R.id.VersionNumberInfo)).getText());
        System.out.println("Slide: " + ((TextView) activity.findViewById(R.id.typeWriterText)).getText());
        System.out.println("Form: " + ((TextView) activity.findViewById(R.id.email)).getHint() + ", "
                + LoginActivity.getPasswordView(activity).getHint() + ", "
                + ((TextView) activity.findViewById(R.id.btnLogin)).getText());

        // A missing property becomes an empty string, which LoginActivityTest shows the form check
        // rejects as a required field.
        CharSequence error = LoginActivityTest.signIn(activity, System.getProperty("email", ""),
                System.getProperty("password", "")).getError();
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null) {
            System.out.println("Toast: " + ((TextView) toast.getView().findViewById(R.id.txt_action_success_title)).getText()
                    + " / " + ((TextView) toast.getView().findViewById(R.id.txt_action_success_content)).getText());
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        // When no activity was started, the password field's error is printed. That field carries
        // server and connection failures, while an email form error prints here as null.
        System.out.println(next != null ? "Opened: " + next.getComponent().getClassName() : "Password field: " + error);
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }
}

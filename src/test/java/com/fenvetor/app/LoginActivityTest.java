/*
 * Drives LoginActivity under Robolectric against one local SchoolServer that all the tests share.
 * Each test stores a host URL, builds the activity and uses signIn to fill the form, click, and
 * pump the main looper until the progress view hides. The tests cover a successful sign-in and
 * what it stores, form checks, failure messages, the slide carousel, the version label, help and
 * the saved server address.
 */
package com.fenvetor.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;


import com.android.volley.RequestQueue;
import com.fenvetor.app.help.HelpLoginActivity;
import com.sun.net.httpserver.HttpServer;
import com.syvivia.common.config.PrefManager;
import com.syvivia.common.model.SlideItem;
import com.syvivia.common.service.SystemConfigService;
import com.syvivia.common.utility.RequestQueueSingleton;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private static HttpServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = SchoolServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private static String serverUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private LoginActivity open(String hostUrl) {
        // The URL is stored before the activity is built. setup() then runs the activity through
        // create, start and resume, so its views are ready.
        new PrefManager(context).SetHostUrl(hostUrl);
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    // Fills in the form, taps btnLogin and waits for the answer.
    static EditText signIn(LoginActivity activity, String email, String password) throws Exception {
        ((TextView) activity.findViewById(R.id.email)).setText(email);
        // The password field is returned because server and connection failures show up as its
        // error.
        EditText passwordView = LoginActivity.getPasswordView(activity);
        passwordView.setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
        // The request answers off the main thread. The loop sleeps 25 ms and runs the queued
        // main-looper work, up to 400 times (about 10 s), until the progress view is no longer
        // VISIBLE. If it is not VISIBLE right after the click, the loop does not run.
        for (int i = 0; i < 400 && LoginActivity.getProgressView(activity).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
        return passwordView;
    }

    @Test
    public void knownUserSignsInAndReachesMainActivity() throws Exception {
        LoginActivity activity = open(serverUrl());
        List<String> urls = new ArrayList<>();
        // Records the URL of every request the shared queue finishes, so they can be counted.
        RequestQueue.RequestFinishedListener<Object> listener = request -> urls.add(request.getUrl());
        RequestQueue queue = RequestQueueSingleton.getInstance(context).getRequestQueue(context);
        queue.addRequestFinishedListener(listener);
        signIn(activity, "student@school.example", "secret-1");
        queue.removeRequestFinishedListener(listener);
        // Exactly one request per sign-in, with the password kept out of its URL; the local server
        // reads it from the form body.
        assertEquals(1, urls.size());
        assertFalse(urls.get(0).contains("secret-1"));

        View toast = ShadowToast.getLatestToast().getView();
        assertEquals(context.getString(R.string.action_success_userLoggedIn),
                ((TextView) toast.findViewById(R.id.txt_action_success_title)).getText().toString());
        assertEquals("دانش‌آموز به ناتا خوش آمدید",
                ((TextView) toast.findViewById(R.id.txt_action_success_content)).getText().toString());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        PrefManager config = new PrefManager(context);
        // The server's TakeToken value has the form "<32 hex>_1001". The test expects UserToken to
        // be the hex part and PersonId the part after the underscore.
        assertTrue(config.UserToken().matches("[0-9a-f]{32}"));
        assertEquals("1001", config.PersonId());
        assertEquals(2, new JSONArray(config.RoleValues()).length());
        assertEquals("Student", config.RoleType());
        assertEquals("دانش‌آموز", config.RoleValue());
        assertEquals("1403", config.UserEducationYear());
        SystemConfigService stored = new SystemConfigService(context);
        // The raw preference text read through SystemConfigService must not contain the plain
        // values, so these fields are stored transformed.
        assertFalse(stored.GetConfigValue(config.USER_TOKEN).contains(config.UserToken()));
        assertFalse(stored.GetConfigValue(config.PERSON_ID).contains("1001"));
        assertFalse(stored.GetConfigValue(config.ROLE_VALUES).contains("Student"));
    }

    @Test
    public void formChecksStopTheRequest() throws Exception {
        LoginActivity activity = open(serverUrl());
        TextView email = activity.findViewById(R.id.email);

        EditText password = signIn(activity, "", "secret-1");
        assertEquals(context.getString(R.string.error_field_required), email.getError().toString());
        assertNull(password.getError());

        password = signIn(activity, "student@school.example", "");
        assertEquals(context.getString(R.string.error_field_required), password.getError().toString());

        // A space inside the address makes it an invalid email rather than a missing one.
        signIn(activity, "student @school.example", "secret-1");
        assertEquals(context.getString(R.string.error_invalid_email), email.getError().toString());

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.VISIBLE, LoginActivity.getLoginFormView(activity).getVisibility());
    }

    @Test
    public void failedSignInsShowTheirMessageOnThePassword() throws Exception {
        LoginActivity activity = open(serverUrl());
        // The local server answers -1 for a wrong password and -2 for a blocked user. Each answer
        // maps to its own string resource on the password field.
        assertEquals(context.getString(R.string.error_incorrect_userAndPassword),
                signIn(activity, "student@school.example", "wrong").getError().toString());
        assertEquals(context.getString(R.string.error_incorrect_user_blocked),
                signIn(activity, "blocked@school.example", "secret-2").getError().toString());

        // Nothing listens on port 1 of loopback, so the connection fails. The new URL takes effect
        // on the next sign-in without rebuilding the activity.
        new PrefManager(context).SetHostUrl("http://127.0.0.1:1/");
        assertEquals("خطا در اتصال به سرور ناتا",
                signIn(activity, "student@school.example", "secret-1").getError().toString());
        assertEquals(View.VISIBLE, LoginActivity.getLoginFormView(activity).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private String slideText(LoginActivity activity, int index) {
        SlideItem item = (SlideItem) LoginActivity.getSlides(activity).get(index);
        // The full slide text, title then newline then description, as the typewriter shows it
        // once it is done.
        return context.getString(item.titleRes) + "\n" + context.getString(item.descRes);
    }

    private void waitForSlide(LoginActivity activity, int index) {
        TextView typeWriter = activity.findViewById(R.id.typeWriterText);
        // Advances the main looper 50 ms at a time, up to 300 steps (15 s), until the whole slide
        // is shown. The assert below reports a mismatch if it never is.
        for (int i = 0; i < 300 && !slideText(activity, index).equals(typeWriter.getText().toString()); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertEquals(slideText(activity, index), typeWriter.getText().toString());
    }

    @Test
    public void slidesFollowEachOtherAndComeBackToTheFirst() {
        LoginActivity activity = open(serverUrl());
        waitForSlide(activity, 0);
        // Seven more seconds after slide 0 is fully typed must move the carousel to slide 1.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        assertEquals(1, LoginActivity.getCurrentSlide(activity));
        // There are five slides. After slide 4 the index wraps to 0, since NextSlideRunnable
        // computes (4 + 1) % 5 = 0.
        for (int slide : new int[] {1, 2, 3, 4, 0}) {
            waitForSlide(activity, slide);
        }
    }

    @Test
    public void versionLabelShowsTheManifestVersion() {
        TextView version = open(serverUrl()).findViewById(R.id.VersionNumberInfo);
        // The expected text is a leading space, the version word, and the manifest versionName
        // 1.0.
        assertEquals(" نسخه 1.0", version.getText().toString());
    }

    @Test
    public void helpButtonOpensHelp() {
        LoginActivity activity = open(serverUrl());
        LoginActivity.getHelpLoginButton(activity).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpLoginActivity.class.getName(), intent.getComponent().getClassName());
        HelpLoginActivity help = Robolectric.buildActivity(HelpLoginActivity.class, intent).setup().get();
        assertEquals(context.getString(R.string.help_login_text),
                ((TextView) help.findViewById(R.id.txt_help_login)).getText().toString());
    }

    @Test
    public void savedServerAddressIsUsedAfterARestart() throws Exception {
        // Built without open(), so no host URL is written first and the settings field is expected
        // to show PrefManager's default.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_defaultSetting);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DefaultSettingActivity.class.getName(), intent.getComponent().getClassName());

        DefaultSettingActivity settings = Robolectric.buildActivity(DefaultSettingActivity.class, intent).setup().get();
        EditText hostUrl = settings.findViewById(R.id.txt_host_url);
        assertEquals(PrefManager.GetDefHostUrl(), hostUrl.getText().toString());
        hostUrl.setText(serverUrl());
        settings.findViewById(R.id.btn_save_host_url).performClick();
        assertTrue(settings.isFinishing());

        // Static fields outlive activities in one JVM, so DefaultHostUrl is cleared. The sign-in
        // below then succeeds only if the URL saved on the settings screen reaches the server.
        PrefManager.DefaultHostUrl = null; // the app starts again
        LoginActivity restarted = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signIn(restarted, "student@school.example", "secret-1");
        assertTrue(restarted.isFinishing());
    }
}

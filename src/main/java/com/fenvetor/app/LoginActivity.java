/*
 * Runs the login screen: it checks the email and password fields, sends them to the server in a
 * background UserLoginTask and, on success, opens MainActivity. attemptLogin validates the form,
 * calls showProgress(true) to swap the form for a spinner and starts the task. doInBackground
 * builds a query URL carrying device details, posts the password through a Volley future and hands
 * the reply to parseLoginResponse, which saves the token and first role through PrefManager.
 * onPostExecute then clears mAuthTask and either calls SuccessForm or restores the form with an
 * error. Alongside, a slide carousel types each slide's text and plays its Lottie animation, with
 * static accessors exposing private state to code outside the activity.
 */
package com.fenvetor.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.syvivia.common.config.PrefManager;
import com.syvivia.common.model.SlideItem;
import com.syvivia.common.model.TypeWriterTextView;
import com.syvivia.common.utility.GlobalValues;
import com.syvivia.common.utility.LibraryUtils;
import com.syvivia.common.utility.RequestQueueSingleton;
import com.fenvetor.app.help.HelpLoginActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides UI for the login screen.
 */
public class LoginActivity extends AppCompatActivity {
    // UI references.

    private TypeWriterTextView typeWriter;
    /**
     * May be null when the layout has no lottieView; showSlide checks it before use.
     */
    private LottieAnimationView lottie;

    /**
     * Non-null only while a login request runs, so attemptLogin can ignore repeat submits;
     * onPostExecute and onCancelled set it back to null.
     */
    private UserLoginTask mAuthTask = null;
    private ImageView btn_help_login;
    private AutoCompleteTextView mEmailView;
    private EditText mPasswordView;
    private View mProgressView;
    private View mLoginFormView;
    /**
     * Shared Volley queue, filled in when a UserLoginTask is constructed and used by that task's
     * doInBackground.
     */
    RequestQueue requestQueue;

    /**
     * Carousel content, built once in onCreate; currentSlide is an index into it.
     */
    private List<SlideItem> slides;
    /**
     * Main-thread handler that delays the move to the next slide once typing ends.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int currentSlide = 0;

    /**
     * Rejects only the plain space character, so "a b@c" fails while a tab passes; the argument
     * must not be null.
     */
    private boolean HasNoSpaceCharacter(String string){
        return !string.contains(" ");
    }

    /**
     * Inflates the success layout, fills its title and content views and shows it centred
     * vertically for the short duration.
     */
    private void MakeSuccessToast(String Title,String Content){
        LayoutInflater layoutInflater = getLayoutInflater();
        View layoutToast = layoutInflater.inflate(R.layout.custom_toast_success, findViewById(R.id.custom_toast_layout_id));
        TextView ActionTitle = layoutToast.findViewById(R.id.txt_action_success_title);
        TextView ActionContent = layoutToast.findViewById(R.id.txt_action_success_content);
        ActionTitle.setText(Title);
        ActionContent.setText(Content);
        Toast toastView =new Toast(getApplicationContext());
        toastView.setGravity(Gravity.CENTER_VERTICAL,0,0);
        toastView.setDuration(Toast.LENGTH_SHORT);
        toastView.setView(layoutToast);
        toastView.show();
    }
    /**
     * Shows the warning layout as inflated, with no text set, for the long duration.
     */
    private void MakeWarningToast(){
        LayoutInflater layoutInflater = getLayoutInflater();
        View layoutToast = layoutInflater.inflate(R.layout.custom_toast_warning, findViewById(R.id.custom_toast_layout_id));
        Toast warningToast =new Toast(getApplicationContext());
        warningToast.setGravity(Gravity.CENTER_VERTICAL,0,0);
        warningToast.setDuration(Toast.LENGTH_LONG);
        warningToast.setView(layoutToast);
        warningToast.show();
    }

    /**
     * Hides the spinner, shows the success toast with the server's message, then starts
     * MainActivity and finishes this activity so Back does not return to the form.
     */
    private void SuccessForm(String Message) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        // Hidden at once; the fade listener only keeps it GONE when the animation ends.
        mProgressView.setVisibility(View.GONE);
        mProgressView.animate().setDuration(shortAnimTime).alpha(
                0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressView.setVisibility(View.GONE);
            }
        });
        MakeSuccessToast(getResources().getString(R.string.action_success_userLoggedIn),Message);
        // Finish current activity and prevent from returning to this one.
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }

    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    private void attemptLogin() {
        // Check if login attempt is already in progress.
        if (mAuthTask != null) {
            return;
        }

        // Reset errors.
        mEmailView.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        String email = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();

        // Password is checked before email, so when both fail focusView ends on the email field.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            cancel = true;
            focusView = mPasswordView;
        } else if (!isPasswordValid(password)) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }

        if (TextUtils.isEmpty(email)) {
            mEmailView.setError(getString(R.string.error_field_required));
            focusView = mEmailView;
            cancel = true;
        } else if (!HasNoSpaceCharacter(email)) {
            // Reject emails that contain a space.
            mEmailView.setError(getString(R.string.error_invalid_email));
            focusView = mEmailView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            showProgress(true);
            // Assigned before execute so a second tap during the request hits the guard at the top
            // and is ignored.
            mAuthTask = new UserLoginTask(email, password);
            mAuthTask.execute((Void) null);
        }
    }

    /**
     * Accepts any non-empty password.
     */
    private boolean isPasswordValid(String password) {
        //TODO: Replace this with your own logic
        return !password.isEmpty();
    }

    /**
     * Accepts every input.
     */
    private boolean isValidEmail(String email) {
        //TODO: Replace this with your own logic
        return true;
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    private void showProgress(final boolean show) {
        // Both fades use the platform's short animation time.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Visibility is set at once and again when each fade ends, so the form and help button
        // disappear together while the spinner shows, and return together when it hides.
        mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        btn_help_login.setVisibility(show ? View.GONE : View.VISIBLE);
        mLoginFormView.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                btn_help_login.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });

        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressView.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Types the slide's title and description as two lines, then, once typing ends, waits 7000 ms
     * and posts a NextSlideRunnable; index must lie within slides, 0 to 4 for the five slides
     * built in onCreate.
     */
    private void showSlide(Context context, int index) {
        SlideItem item = slides.get(index);

        String line1 = context.getString(item.titleRes);
        String line2 = context.getString(item.descRes);
        // A title "A" and description "B" become "A\nB", so the description starts on its own
        // line.
        String fullText = line1 + "\n" + line2;
        // Clears the previous slide's text before the new text is typed.
        typeWriter.setText("");
        typeWriter.animateText(fullText, new TypeWriterTextView.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                // Once typing ends, continue after 7 seconds
                handler.postDelayed(new NextSlideRunnable(LoginActivity.this, context), 7000);
            }
        });

        if (lottie != null) {
            lottie.setAnimation(item.lottieRes);
            // Only the first slide (index 0) plays once; every other slide loops.
            lottie.loop(index != 0);
            lottie.playAnimation();
        }
    }
    /**
     * Opens HelpLoginActivity; takes a View so it matches the click-handler signature.
     */
    public void btn_helplogin_onclick(View view) {
        startActivity(new Intent(this, HelpLoginActivity.class));
    }
    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forces right-to-left layout whenever the window starts left-to-right, so the screen is
        // always mirrored.
        if (getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        // Loads the saved server address into the static PrefManager.DefaultHostUrl, which
        // BuildApiForGetToken reads later, so this must run before any login task starts.
        GlobalValues.AccessMenu_Check = false;
        PrefManager.DefaultHostUrl = new PrefManager(this).GetHostUrl();


        setContentView(R.layout.activity_login);
        TextView VersionNumber=findViewById(R.id.VersionNumberInfo);
        VersionNumber.setText(" نسخه " + LibraryUtils.appVersion(getApplicationContext()));
        // Set up the login form.
        mEmailView = findViewById(R.id.email);
        mPasswordView = findViewById(R.id.password);

        // Done or Enter (IME_NULL) on the password keyboard submits the form; other actions return
        // false so the default handling still runs.
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        Button mEmailSignInButton = findViewById(R.id.btnLogin);
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        mLoginFormView = findViewById(R.id.login_form);
        btn_help_login = findViewById(R.id.btn_help_login);
        mProgressView = findViewById(R.id.login_progress);

        // Five fixed slides; Arrays.asList yields a fixed-size list, so no slide can be added
        // later.
        slides = Arrays.asList(
                new SlideItem(R.string.slide_1_title, R.string.slide_1_desc, R.raw.nabu),
                new SlideItem(R.string.slide_2_title, R.string.slide_2_desc, R.raw.onlinepayment),
                new SlideItem(R.string.slide_3_title, R.string.slide_3_desc, R.raw.scorelist),
                new SlideItem(R.string.slide_4_title, R.string.slide_4_desc, R.raw.calendardate),
                new SlideItem(R.string.slide_5_title, R.string.slide_5_desc, R.raw.chatting)

        );

        typeWriter = findViewById(R.id.typeWriterText);
        lottie = findViewById(R.id.lottieView);
        // Starts the carousel at currentSlide, which is 0 on a new instance.
        showSlide(this, currentSlide);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.defaultconfig_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement

        if (id == R.id.menu_defaultSetting) {
            startActivity(new Intent(getApplicationContext(), DefaultSettingActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Outcome of one login attempt as read by onPostExecute: Status 1 is success, -999 a
     * connection failure, -2 a blocked user, and 0 or any other number a rejected login.
     */
    public static class LoginResult {
        public Integer Status;
        public String Message;

        public LoginResult(Integer statusInit, String messageInit) {
            Status = statusInit;
            Message = messageInit;
        }
    }

    /**
     * Represents an asynchronous login task used to authenticate
     * the user.
     */
    @SuppressLint("StaticFieldLeak")
    public class UserLoginTask extends AsyncTask<Void, Void, LoginResult> {

        /**
         * Form values captured when attemptLogin started; the request uses these, not later edits.
         */
        public final String email;
        public final String password;

        public UserLoginTask(String emailInit, String passwordInit) {
            email = emailInit;
            password = passwordInit;
            // Building the task also sets the activity's requestQueue, so doInBackground depends
            // on this constructor having run.
            requestQueue = RequestQueueSingleton.getInstance(getApplicationContext()).getRequestQueue(getApplicationContext());
        }

        private String BuildApiForGetToken(String email) {
            StringBuilder builder = new StringBuilder();
            builder.append(PrefManager.GetDefaultHostUrl());
            builder.append("MobileVersion/Account/TakeTokenWithRoletypes?Email=");
            builder.append(Uri.encode(email));
            builder.append("&withAllEducationYearId=true");
            return builder.toString();
        }

        /**
         * Appends "&key=value" with the value URI-encoded; a null value leaves the URL unchanged,
         * so a missing push token adds no gcmTokenId. It assumes the URL already has a query
         * string.
         */
        public static String appendParam(String url, String key, String value) {
            if (value != null) url += "&" + key + "=" + Uri.encode(value);
            return url;
        }

        /**
         * Turns the reply into a LoginResult: an empty or HTML reply gives Status 0; a plain
         * integer reply becomes the status as-is, e.g. "-2"; any other reply is read as JSON and,
         * if it holds TakeToken, the session is saved and Status becomes 1.
         */
        public final LoginResult parseLoginResponse(String response) {
            LoginResult result = new LoginResult(0, null);
            // An HTML page, such as a server error page, is treated as a failed login rather than
            // parsed.
            if (response == null || response == "" || response.startsWith("<!DOCTYPE")) {
                return result;
            }

            int status = 0;
            try {
                // A numeric response is a status code
                status = Integer.parseInt(response);
            } catch (Exception ignored) {
                // not numeric, parsed as JSON below
            }
            result.Status = status;

            // Status 0 covers both a non-numeric reply and a literal "0"; both go to JSON parsing,
            // where "0" fails and stays 0.
            if (status == 0) {
                try {
                    PrefManager config;
                    JSONObject jsonObject = new JSONObject(response);
                    // get throws JSONException when TakeToken is absent, so such a reply ends in
                    // the catch below with Status 0.
                    Object takeToken = jsonObject.get("TakeToken");
                    if (takeToken != null) {
                        config = new PrefManager(getBaseContext());
                        // TakeToken has the form token_personId: "abc_42" stores token "abc" and
                        // person id "42". With no underscore, parts[1] throws an
                        // ArrayIndexOutOfBoundsException, which doInBackground's general catch
                        // reports as Status -999.
                        String[] parts = jsonObject.getString("TakeToken").split("_");
                        config.setToken(parts[0]);
                        config.setPersonId(parts[1]);

                        // roles is optional; when present the whole string is saved, and the first
                        // array entry's key, value and EducationYearId become the current role.
                        Object roles = jsonObject.opt("roles");
                        if (roles != null) {
                            String rolesStr = jsonObject.getString("roles");
                            config.setRoleValues(rolesStr);
                            JSONArray roleArray = new JSONArray(rolesStr);
                            if (roleArray.length() > 0) {
                                JSONObject firstRole = roleArray.getJSONObject(0);
                                config.setRoleType(firstRole.optString("key"));
                                config.setRoleValue(firstRole.optString("value"));
                                config.setEducationYear(firstRole.optString("EducationYearId"));

                                // The welcome message is the first role's value, a space and a
                                // fixed greeting.
                                result.Message = firstRole.optString("value") + " " + "به ناتا خوش آمدید";
                            }
                        }
                        // Set once the token is saved, even when roles is missing or empty;
                        // Message then stays null.
                        result.Status = 1;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        /**
         * Runs on a worker thread and blocks on a Volley RequestFuture until the POST finishes, so
         * it must never run on the main thread; every failure becomes Status -999 instead of an
         * exception.
         */
        @SuppressLint("SuspiciousIndentation")
        @Override
        public final LoginResult doInBackground(Void... params) {
            LoginResult loginResult = new LoginResult(0, null);
            String SERVER_URL = BuildApiForGetToken(this.email);
            PrefManager config = new PrefManager(getApplicationContext());
            String gcmToken = config.GetGcmToken();
            // Device and screen details go into the query string; a failure here is logged and the
            // URL built up to that point is still sent.
            try {


                SERVER_URL = appendParam(SERVER_URL,"gcmTokenId",gcmToken);
                SERVER_URL = appendParam(SERVER_URL,"OSversion",System.getProperty("os.version"));
                SERVER_URL = appendParam(SERVER_URL,"Device",Build.DEVICE);
                SERVER_URL = appendParam(SERVER_URL,"BRAND",Build.BRAND);
                SERVER_URL = appendParam(SERVER_URL,"MANUFACTURER",Build.MANUFACTURER);

                DisplayMetrics metrics =getResources().getDisplayMetrics();
                SERVER_URL = appendParam(SERVER_URL,"Density",String.valueOf(metrics.density));
                SERVER_URL = appendParam(SERVER_URL,"DensityDpi",String.valueOf(metrics.densityDpi));
                SERVER_URL = appendParam(SERVER_URL,"ScaledDensity",String.valueOf(metrics.scaledDensity));
                SERVER_URL = appendParam(SERVER_URL,"WidthPixels",String.valueOf(metrics.widthPixels));
                SERVER_URL = appendParam(SERVER_URL,"HeightPixels",String.valueOf(metrics.heightPixels));

            } catch (Exception e) {
                e.printStackTrace();
            }
            RequestFuture<String> future = RequestFuture.newFuture();
            // The password goes in the POST form body, not the URL; the same future receives both
            // the response and the error.
            StringRequest stringRequest = new StringRequest(Request.Method.POST,SERVER_URL,future,future) {
                @Override
                protected Map<String, String> getParams() { return Collections.singletonMap("Password", password); }
            };
            // 15-second timeout per try, with Volley's default retry count and backoff multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);
            try {
                // Blocks until Volley delivers; an error response arrives as an
                // ExecutionException.
                String response = future.get();
                loginResult = parseLoginResponse(response);
                String token = new PrefManager(getApplicationContext()).GetGcmToken();
                // Marks the push token as registered only after a successful login with a
                // non-empty push token stored.
                if (loginResult.Status == 1 && token != null && !TextUtils.isEmpty(token) ) {
                   new PrefManager(getApplicationContext()).SetApnTokenRegistred(true);
                }
            } catch (InterruptedException e) {
                // Every exception path sets Status -999 with the same fixed connection message,
                // which onPostExecute shows on the password field.
                loginResult.Status=-999;
                loginResult.Message = "خطا در اتصال به سرور ناتا";
                e.printStackTrace();
            } catch (ExecutionException e) {
                loginResult.Status=-999;
                loginResult.Message = "خطا در اتصال به سرور ناتا";
                e.printStackTrace();
            } catch (Exception e) {
                loginResult.Status=-999;
                loginResult.Message = "خطا در اتصال به سرور ناتا";
                e.printStackTrace();
            }
            return loginResult;
        }


        /**
         * Runs on the main thread; clearing mAuthTask first lets the user submit again after a
         * failure.
         */
        @Override
        public final void onPostExecute(final LoginResult result) {
            mAuthTask = null;
            if (result.Status== 1) {
                callSuccessForm(LoginActivity.this, result.Message);
            } else {
                callHideProgress(LoginActivity.this);
                // -999 shows the connection message, -2 the blocked-user text, and any other non-1
                // status the wrong-credentials text.
                if(result.Status==-999){
                    mPasswordView.setError(result.Message);
                }else if (result.Status == -2)
                    mPasswordView.setError(getString(R.string.error_incorrect_user_blocked));
                else
                    mPasswordView.setError(getString(R.string.error_incorrect_userAndPassword));
                mPasswordView.requestFocus();
            }
        }

        /**
         * Resets the guard and brings the form back without showing an error.
         */
        @Override
        public final void onCancelled() {
            clearAuthTask(LoginActivity.this);
            callHideProgress(LoginActivity.this);
        }
    }


    //region Static accessors

    public static ImageView getHelpLoginButton(LoginActivity instance) { return instance.btn_help_login; }
    public static int getCurrentSlide(LoginActivity instance) { return instance.currentSlide; }
    public static Handler getHandler(LoginActivity instance) { return instance.handler; }
    public static View getLoginFormView(LoginActivity instance) { return instance.mLoginFormView;}
    public static EditText getPasswordView(LoginActivity instance) { return instance.mPasswordView;}
    public static View getProgressView(LoginActivity instance) { return instance.mProgressView;}
    /**
     * Returns a raw List, so callers see each SlideItem as Object.
     */
    public static List getSlides(LoginActivity instance) { return instance.slides;}
    /**
     * No bounds check; a later showSlide with an index outside slides throws.
     */
    public static void setCurrentSlide(LoginActivity instance,int value) {  instance.currentSlide=value; }
    public static void clearAuthTask(LoginActivity instance) { instance.mAuthTask = null;}
    public static  void callSuccessForm(LoginActivity instance,String message){ instance.SuccessForm(message); }
    public static  void callAttemptLogin(LoginActivity instance){ instance.attemptLogin();}
    public static  void callHideProgress(LoginActivity instance){ instance.showProgress(false);}
    /**
     * Updates views, so it must be called on the main thread.
     */
    public static  void callShowSlide(LoginActivity instance,Context context, int index){ instance.showSlide(context, index);}
    //endregion

}

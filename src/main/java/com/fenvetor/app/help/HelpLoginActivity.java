/*
 * Shows a fixed help page: onCreate only inflates activity_help_login, whose text
 * LoginActivityTest compares with help_login_text.
 */
package com.fenvetor.app.help;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvetor.app.R;

/**
 * Tells the user how to sign in.
 */
public class HelpLoginActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_login);
    }
}

package com.fenvetor.app;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The screen a signed-in user lands on.
 */
public class MainActivity extends AppCompatActivity {
}

/*
 * Lets the user change the saved host URL. onCreate fills the field from PrefManager.GetHostUrl.
 * The save button writes the field back with SetHostUrl and finishes the screen.
 */
package com.fenvetor.app;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.syvivia.common.config.PrefManager;

/**
 * Shows the server address in use and saves a new one.
 */
public class DefaultSettingActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_setting);
        final PrefManager config = new PrefManager(this);
        final EditText hostUrl = findViewById(R.id.txt_host_url);
        hostUrl.setText(config.GetHostUrl());
        findViewById(R.id.btn_save_host_url).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed so that spaces typed around the address are not saved with it.
                config.SetHostUrl(hostUrl.getText().toString().trim());
                finish();
            }
        });
    }
}

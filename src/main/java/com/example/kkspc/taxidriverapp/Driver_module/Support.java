/*
 * Shows the support layout and closes itself when the back image is tapped.
 */
package com.example.kkspc.taxidriverapp.Driver_module;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.example.kkspc.taxidriverapp.R;

/**
 * The support contact.
 */
public class Support extends AppCompatActivity implements View.OnClickListener {
    ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // finish drops this screen from the back stack without setting a result, so the screen
        // below it shows again.
        if (v == back) {
            finish();
        }
    }
}

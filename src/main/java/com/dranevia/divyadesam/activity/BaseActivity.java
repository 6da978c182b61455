package com.dranevia.divyadesam.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common parent of the app's toolbar screens.
 */
public class BaseActivity extends AppCompatActivity {
}

package com.velvitra.app.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * The base of every activity of the app.
 */
public class BaseActivity extends AppCompatActivity {
}

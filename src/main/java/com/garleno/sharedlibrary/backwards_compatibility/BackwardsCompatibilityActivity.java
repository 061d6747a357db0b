package com.garleno.sharedlibrary.backwards_compatibility;

import android.support.v7.app.AppCompatActivity;

/** The base of the app's screens. */
public class BackwardsCompatibilityActivity extends AppCompatActivity {
}

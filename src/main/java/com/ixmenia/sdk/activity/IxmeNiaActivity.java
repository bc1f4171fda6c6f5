package com.ixmenia.sdk.activity;

import android.support.v7.app.AppCompatActivity;

/** Placeholder so the app side compiles; the editor replaces it. */
public class IxmeNiaActivity extends AppCompatActivity {
}

package com.elnevo.videotoimageconverter;

import android.support.v7.app.AppCompatActivity;

/** Placeholder so the tree compiles; the slideshow screen replaces it. */
public class SelectImagesActivity extends AppCompatActivity {
}

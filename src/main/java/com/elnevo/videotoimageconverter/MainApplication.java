/*
 * Application subclass that adds no behaviour of its own to Application.
 */
package com.elnevo.videotoimageconverter;

import android.app.Application;

public class MainApplication extends Application {

}

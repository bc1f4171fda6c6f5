/*
 * Declares an empty FileProvider subclass that inherits all of its behavior unchanged.
 */
package com.elnevo.videotoimageconverter;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}

/*
 * Enum of three media kinds: video, photo and audio.
 */
package com.elnevo.videotoimageconverter;

public enum MediaType {
    VIDEO,
    PHOTO,
    AUDIO;
}

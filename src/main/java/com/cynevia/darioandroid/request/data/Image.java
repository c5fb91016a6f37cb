/*
 * Plain data holder pairing an image format string with its data.
 */
package com.cynevia.darioandroid.request.data;

public class Image {
    public String format;
    public String data;
}

package com.garvevik.navy;

import android.support.v4.content.FileProvider;

/**
 * A simple extension of the provided {@link android.support.v4.content.FileProvider}.
 */
public class FileProviderWrapper extends FileProvider {

}

/*
 * Subclasses the support library FileProvider and adds no behavior of its own.
 */
package com.gl.education.home.utlis;

import android.support.v4.content.FileProvider;

public class MyFileProvider extends FileProvider{
}

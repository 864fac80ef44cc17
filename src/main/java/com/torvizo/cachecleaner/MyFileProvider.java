/*
 * Subclasses the androidx FileProvider unchanged, so all content-URI handling comes from the
 * library.
 */
package com.torvizo.cachecleaner;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider {
}

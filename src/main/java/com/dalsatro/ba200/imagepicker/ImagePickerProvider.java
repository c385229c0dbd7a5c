/*
 * A FileProvider subclass with no added behaviour.
 */
package com.dalsatro.ba200.imagepicker;

import android.support.v4.content.FileProvider;

public class ImagePickerProvider
        extends FileProvider {
}

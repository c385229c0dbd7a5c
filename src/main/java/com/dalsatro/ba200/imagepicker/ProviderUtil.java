/*
 * Builds the file provider authority from the package name, e.g. com.example.app.provider.
 */
package com.dalsatro.ba200.imagepicker;

import android.content.Context;

public class ProviderUtil {

    public static String getFileProviderName(Context context) {
        return context.getPackageName() + ".provider";
    }
}

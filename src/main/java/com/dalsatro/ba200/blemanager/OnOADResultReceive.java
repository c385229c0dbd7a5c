/*
 * Callback interface passing version data as an untyped object array.
 */
package com.dalsatro.ba200.blemanager;

public interface OnOADResultReceive {
    void onVersionData(Object[] data);
}

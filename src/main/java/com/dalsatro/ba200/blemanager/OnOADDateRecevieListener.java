/*
 * Receives raw OAD packets; BLEUtil registers itself but ignores them.
 */
package com.dalsatro.ba200.blemanager;

public interface OnOADDateRecevieListener {
    void onOADDataReceive(byte[] data);
}

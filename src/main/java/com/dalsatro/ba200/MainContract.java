/*
 * Groups the main screen's view callbacks and presenter commands as two package-private nested
 * interfaces.
 */
package com.dalsatro.ba200;

public class MainContract {
     interface View {
         void onClampNotProperConnect(boolean isNotProper);
         void isNotOriginal();
    }

     interface Presenter {
        void finish();

        void sendIsOriginal(boolean isOriginal);

        void setCheckDeviceValidated();
    }
}

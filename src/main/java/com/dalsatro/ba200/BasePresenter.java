/*
 * Declares a single onFinish hook for presenter implementations.
 */
package com.dalsatro.ba200;

public interface BasePresenter {
    void onFinish();
}

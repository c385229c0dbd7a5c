/*
 * View contract for presenters: show or hide loading, and receive a presenter.
 */
package com.dalsatro.ba200.customview;

public interface BaseView<T> {
    void showLoading(String msg);

    void hideLoading();

    void setPresenter(T presenter);
}

package com.gl.education.home.base;

/**
 * Holds the view a presenter reports to, between attachView and detachView.
 */
public class BasePresenter<V> {

    private V mView;

    public void attachView(V view) {
        mView = view;
    }

    public void detachView() {
        mView = null;
    }

    public V getView() {
        return mView;
    }
}

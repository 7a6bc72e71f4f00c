/*
 * Generic presenter holding one view reference from attachV until detachV; callers null-check it.
 */
package com.garvorix.max_library.base;

import jmvp.mvp.IPresent;

/**
 * Presenter base: holds the attached view, read as v from Kotlin; null once detached.
 */
public class BaseActivityP<V> implements IPresent<V> {
    private V v;

    @Override
    public void attachV(V view) {
        v = view;
    }

    @Override
    public void detachV() {
        v = null;
    }

    public V getV() {
        return v;
    }
}

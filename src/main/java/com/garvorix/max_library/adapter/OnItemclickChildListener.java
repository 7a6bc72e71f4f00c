/*
 * Declares the callback an adapter calls with the tapped child view, its row position and that
 * row's item.
 */
package com.garvorix.max_library.adapter;

import android.view.View;

/**
 * A tap on a view inside a list row; v is the tapped view.
 */
public interface OnItemclickChildListener<T> {
    void onItemclickListener(View v, int position, T item);
}

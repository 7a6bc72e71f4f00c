/*
 * Declares the callback an adapter calls with a tapped row's position and item.
 */
package com.garvorix.max_library.adapter;

/**
 * A tap on a whole list row.
 */
public interface OnItemclickListener<T> {
    void onItemclickListener(int position, T item);
}

/*
 * Holds one inflated row view and lets the adapter find child views by id and set their text.
 * setText changes only TextView or EditText children, calling their public setText(CharSequence)
 * through reflection. Reflection errors are printed rather than thrown, so a bad id or view type
 * just leaves the text as it was.
 */
package com.garvorix.max_library.adapter;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class CarDengjiHolder extends RecyclerView.ViewHolder {
    View itemView;
    public CarDengjiHolder(@NonNull View itemView) {
        super(itemView);
        this.itemView = itemView;
    }

    public View getRootView(){
        return itemView;
    }

    public View getView(int id){
        return itemView.findViewById(id);
    }

    public void setText(int resId, String text) {
        //反射 泛型
        View view = getView(resId);
        // findViewById returns null for an unknown id, and null fails both instanceof checks, so
        // nothing happens in that case.
        if(view instanceof TextView || view instanceof EditText){
            Class<? extends View> aClass = view.getClass();
            Method setTextMethod = null;
            try {
                setTextMethod = aClass.getMethod("setText", CharSequence.class);
                setTextMethod.invoke(view,text);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

        }

    }
}

/*
 * Lists title beans in a RecyclerView and marks the selected ones. Each bind writes the title into
 * both the title view and the centre text view. It then colours the row by the bean's select flag.
 * A tap on a row reports its bound position and bean to the listener, if one is set. setData
 * replaces the list and redraws all rows.
 */
package com.garvorix.max_library.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.garvorix.max_library.R;
import com.garvorix.max_library.bean.CarDengjiAdapterBean;

import java.util.List;

public class CarDengjiAdapter extends RecyclerView.Adapter<CarDengjiHolder> {

    /**
     * Held by reference; a null list makes getItemCount throw.
     */
    private List<CarDengjiAdapterBean> dataLis;
    private OnItemclickListener onClickItemListener;

    public CarDengjiAdapter(List<CarDengjiAdapterBean> data) {
        dataLis = data;
    }

    public void setData(List<CarDengjiAdapterBean> data){
        dataLis = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CarDengjiHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_car_dengji_fragment, parent, false);
        return new CarDengjiHolder(root_view);
    }

    @Override
    public void onBindViewHolder(@NonNull CarDengjiHolder holder, final int position) {
        CarDengjiAdapterBean itemData = dataLis.get(position);
        holder.setText(R.id.tv_title, itemData.getTitle());


        TextView textView = (TextView) holder.getView(R.id.tv_center);

        ConstraintLayout ct = (ConstraintLayout) holder.getView(R.id.cl_root);

        // The colours are parsed again on every bind. Both branches below set the background and
        // the text colour, so a recycled row never keeps the previous item's look.
        int select=  Color.parseColor("#F0F9FD");
        int unSelect = Color.parseColor("#ffffff");

        int selectTextColor=  Color.parseColor("#333333");
        int unSelectTextColor = Color.parseColor("#419fff");


        if(itemData.isSelect()){
            ct.setBackgroundColor(select);
            textView.setTextColor(selectTextColor);
        }else{
            ct.setBackgroundColor(unSelect);
            textView.setTextColor(unSelectTextColor);
        }
        textView.setText(itemData.getTitle());



        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the index at bind time, and the bean is read from the list as it is
                // when the tap happens.
                if (onClickItemListener != null) {
                    onClickItemListener.onItemclickListener(position,dataLis.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataLis.size();
    }

    public void setOnClickItemListener(OnItemclickListener<CarDengjiAdapterBean> onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

}

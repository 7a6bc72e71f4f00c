/*
 * Shows a list of receipt beans as image tiles in a RecyclerView and forwards taps to listeners
 * set by the caller. Each bind reads the bean at its position and shows the close icon only when
 * the bean is selected. It then loads the image from the bean's file path, except that the path
 * "add" hides the image. A tap on the whole row goes to the item listener, and a tap on the close
 * icon goes to the child listener along with the clicked view. setData swaps the list and redraws
 * every row.
 */
package com.garvorix.max_library.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvorix.max_library.R;
import com.garvorix.max_library.bank_receipt.BankOcrReciptBean;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class BankOcrItemAdapter extends RecyclerView.Adapter<BankOCRHolder> {

    /**
     * Held by reference, not copied; getItemCount and the click handlers read this same list, and
     * a null list makes getItemCount throw.
     */
    private List<BankOcrReciptBean> dataLis;
    private OnItemclickListener onClickItemListener;
    private OnItemclickChildListener onClickItemChildListener;

    public BankOcrItemAdapter(List<BankOcrReciptBean> data) {
        dataLis = data;
    }

    public void setData(List<BankOcrReciptBean> data) {
        dataLis = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BankOCRHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bank_ocr, parent, false);
        return new BankOCRHolder(root_view);
    }

    @Override
    public void onBindViewHolder(@NonNull final BankOCRHolder holder, final int position) {

        final BankOcrReciptBean item = dataLis.get(position);

        ImageView iv_img = (ImageView) holder.getView(R.id.iv_img);


        if (item.isSelect()) {
            holder.getView(R.id.iv_close).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.iv_close).setVisibility(View.GONE);
        }

        // INVISIBLE rather than GONE, so the image keeps its space in the tile while nothing is
        // drawn.
        if (TextUtils.equals("add", item.getImgPath())) {

            iv_img.setVisibility(View.INVISIBLE);
        } else {



            iv_img.setVisibility(View.VISIBLE);
            FileInputStream fis = null;
            try {
                // A missing file is only logged and leaves whatever bitmap the recycled ImageView
                // showed before. Undecodable data yields a null bitmap, which clears the image.
                // The stream is closed in finally either way.
                fis = new FileInputStream(item.getImgPath());
                Bitmap bitmap= BitmapFactory.decodeStream(fis);
                iv_img.setImageBitmap(bitmap);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickItemListener != null) {
                    // position is the index captured at bind time, while the bean is reread from
                    // the current list when the tap happens.
                    onClickItemListener.onItemclickListener(position,dataLis.get(position));
                }
            }
        });

        holder.getView(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickItemChildListener != null) {
                    onClickItemChildListener.onItemclickListener(v,position,dataLis.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataLis.size();
    }

    public void setOnClickItemListener(OnItemclickListener<BankOcrReciptBean> onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

    public void setOnClickItemChildListener(OnItemclickChildListener<BankOcrReciptBean> onClickItemChildListener) {
        this.onClickItemChildListener = onClickItemChildListener;
    }
}

/*
 * Base for RecyclerView lists over a given list of items. Subclasses pick the row layout for each
 * view type and fill each row. The base inflates the rows, counts the items and passes row taps to
 * one optional listener. Items reach bindData as plain Object, so subclasses cast them to the type
 * they expect.
 */
package com.travel.system.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {
    private final Context context;
    /**
     * Kept as given, not copied; getItemCount and onBindViewHolder read it directly, so the
     * adapter must be notified after this list changes.
     */
    private final List<?> data;
    private OnItemClickListener onItemClickListener;

    public BaseRecyclerAdapter(Context context, List<?> data) {
        this.context = context;
        this.data = data;
    }

    protected abstract int getItemLayoutId(int viewType);

    protected abstract void bindData(RecyclerViewHolder holder, int position, Object item);

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerViewHolder holder = new RecyclerViewHolder(
                LayoutInflater.from(context).inflate(getItemLayoutId(viewType), parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read at tap time, not when the holder is created, because
                    // one holder is reused for many rows. It can be NO_POSITION (-1) while the row
                    // is being removed.
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        bindData(holder, position, data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}

package com.lorritor.multi.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorritor.multi.adapter.holder.BaseViewHolder;
import com.lorritor.multi.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：多类型的 RecyclerAdapter，每种数据类型注册一个 {@link ItemViewBinder}
 */

public class RecyclerAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private List<?> data;

    /**
     * The view type of a row is the index of its item's class in this list; binders holds the
     * binder registered for the class at the same index.
     */
    private final List<Class<?>> classes = new ArrayList<>();

    private final List<ItemViewBinder<?, ?>> binders = new ArrayList<>();

    private OnItemClickListener onItemClickListener;

    /**
     * The list is kept, not copied, so later changes to it are shown after a notify call.
     */
    public void setData(List<?> data) {
        this.data = data;
    }

    /**
     * Registering a class a second time replaces its binder.
     */
    public <T> void register(Class<? extends T> clazz, ItemViewBinder<T, ?> binder) {
        int index = classes.indexOf(clazz);
        if (index >= 0) {
            binders.set(index, binder);
        } else {
            classes.add(clazz);
            binders.add(binder);
        }
    }

    /**
     * When a listener is set, each bound row's itemView gets a click listener that passes the
     * holder on, replacing any click listener a binder put on the itemView.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = data.get(position);
        int index = classes.indexOf(item.getClass());
        if (index < 0) {
            // A subclass of a registered class uses the binder of that class.
            for (int i = 0; i < classes.size(); i++) {
                if (classes.get(i).isInstance(item)) {
                    return i;
                }
            }
            throw new IllegalStateException("No ItemViewBinder registered for " + item.getClass().getName());
        }
        return index;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return binders.get(viewType).onCreateViewHolder(LayoutInflater.from(parent.getContext()), parent);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        Object item = data.get(position);
        holder.setItem(item);
        ItemViewBinder<Object, BaseViewHolder> binder = (ItemViewBinder<Object, BaseViewHolder>) binders.get(holder.getItemViewType());
        binder.onBindViewHolder(holder, item);
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time, so the listener set last is the one called.
                    onItemClickListener.onItemClick(holder);
                }
            });
        }
    }
}

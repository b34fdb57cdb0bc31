package com.renvitec.doctor.mvvm.app;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.IdRes;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 公共的RecyclerAdapter
 */

public abstract class RecyclerAdapter extends RecyclerView.Adapter {

    protected List<Object> items;

    private List<Object> oldItems;

    private DiffCallback diffCallback;

    /**
     * 不支持DiffUtil的构造方法
     */
    public RecyclerAdapter() {
    }

    /**
     * 支持DiffUtil的构造方法
     *
     * @param itemComparator 判断内容是否变化
     */
    public RecyclerAdapter(ItemComparator itemComparator) {
        // setItems and addItems diff the previous list against the new one with this callback.
        this.diffCallback = new DiffCallback(itemComparator);
    }

    /**
     * @param items        列表
     * @param otherHeaders 头部
     */
    public void setItems(List<?> items, Object... otherHeaders) {
        // Clearing the spare list before reuse matters because it may be the list that a previous
        // swap handed back from items.
        if (oldItems != null) {
            oldItems.clear();
        }
        // Headers come first, so for headers h1, h2 and items a, b the new list is h1, h2, a, b.
        if (otherHeaders != null && otherHeaders.length > 0) {
            this.oldItems = new ArrayList<>(Arrays.asList(otherHeaders));
        }
        if (this.oldItems == null) {
            this.oldItems = new ArrayList<>();
        }
        if (items != null && !items.isEmpty()) {
            this.oldItems.addAll(items);
        }
        // The lists are diffed only when both the new and the current list are non-empty;
        // otherwise the whole list is refreshed.
        if (diffCallback != null && !oldItems.isEmpty() && this.items != null && !this.items.isEmpty()) {
            // Swapping keeps the previous list in oldItems so the callback can compare old against
            // new.
            List<Object> temp = this.oldItems;
            this.oldItems = this.items;
            this.items = temp;
            DiffUtil.calculateDiff(diffCallback, false).dispatchUpdatesTo(this);
        } else {
            this.items = this.oldItems;
            this.oldItems = null;
            notifyDataSetChanged();
        }
    }

    /**
     * 添加列表中新的数据
     *
     * @param items 增加的数据
     */
    public <T> void addItems(List<T> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        // The first batch creates the list; later batches append, so pages are kept in arrival
        // order.
        if (this.items == null) {
            this.items = new ArrayList<>();
            this.items.addAll(items);
            notifyDataSetChanged();
        } else if (!this.items.isEmpty() && diffCallback != null) {
            // A copy is made so oldItems keeps the previous contents while items gains the new
            // rows.
            this.oldItems = this.items;
            this.items = new ArrayList<>(this.oldItems);
            this.items.addAll(items);
            DiffUtil.calculateDiff(diffCallback, false).dispatchUpdatesTo(this);
        } else {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    @Override
    public final int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // Throws if items is null; RecyclerView only asks for positions below getItemCount, which
        // is 0 in that case.
        return getViewType(this.items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * 返回对应的view type，此type将会作为layout resource id
     *
     * @param item 列表数据
     * @return resource id
     */
    @LayoutRes
    public abstract int getViewType(Object item);

    /**
     * 默认创建方法
     *
     * @param parent   父view
     * @param viewType layout resource id
     * @return ViewHolder of the layout view
     */
    public final VH createItemViewHolder(ViewGroup parent, int viewType) {
        // viewType is used directly as the layout id to inflate.
        return VH.create(parent, viewType);
    }

    /**
     * {@link VH} inflates the view with {@link LayoutInflater}.
     */
    public static class VH extends RecyclerView.ViewHolder {

        /**
         * Create a ViewHolder using the layout resource id type.
         *
         * @param parent      The layout inflate parent view.
         * @param layoutResId The layout resource id.
         * @return Inflated view {@link VH}.
         */
        public static VH create(ViewGroup parent, @LayoutRes int layoutResId) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
            return new VH(itemView);
        }

        /**
         * 先自己 inflate 出 itemView，再构造这个对象
         *
         * @param itemView The layout view.
         * @return ViewHolder of the layout view.
         */
        public static VH create(@NonNull View itemView) {
            return new VH(itemView);
        }

        VH(View itemView) {
            super(itemView);
        }

        /**
         * Caches each looked-up view by id so repeated binds skip findViewById; a missing id
         * caches null and is searched again next time.
         */
        private SparseArray<View> viewCache;

        public <T extends View> T findView(@IdRes int resId) {
            if (viewCache == null) {
                viewCache = new SparseArray<>();
            }
            View view = viewCache.get(resId);
            if (view == null) {
                view = itemView.findViewById(resId);
                viewCache.put(resId, view);
            }
            // The cast is unchecked; asking for the wrong view class fails where the result is
            // used.
            return (T) view;
        }

    }

    /**
     * 判断Item的内容是否一致的对象，用以实现DiffUtil
     */
    public interface ItemComparator {
        boolean areContentsTheSame(Object oldItem, Object newItem);
    }

    /**
     * 判断列表内容是否变化的Callback，用以实现DiffUtil
     */
    public class DiffCallback extends DiffUtil.Callback {

        private ItemComparator itemComparator;

        DiffCallback(ItemComparator itemComparator) {
            this.itemComparator = itemComparator;
        }

        @Override
        public int getOldListSize() {
            return oldItems == null ? 0 : oldItems.size();
        }

        @Override
        public int getNewListSize() {
            return items == null ? 0 : items.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Items count as the same when their view types match, so equal-type rows are compared
            // by content only.
            int oldType = getViewType(oldItems.get(oldItemPosition));
            int newType = getViewType(items.get(newItemPosition));
            return oldType == newType;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return itemComparator.areContentsTheSame(oldItems.get(oldItemPosition), items.get(newItemPosition));
        }
    }

}

package com.elreno.android.whell.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies views for a wheel by index. A non-null convertView may be reused instead of building a
 * new view, and data changes reach the registered DataSetObservers.
 */
public interface WheelViewAdapter {

    /**
     * 或适配器提供的项数。
     * 如果 {@link #getItem(int, View, ViewGroup)} 返回非空值，则值大于项目数。
     * @return该项的计数
     */
    int getItemsCount();

    /**
     * 得到一个 WheelView 项， (int, View, ViewGroup) 认可视图，如果视图为空试图提供一个没有内容视图。它从不被WheelView直接调用。
     * @param index 项目索引
     * @return 一个 View, 或者空如果无法创建项目视图
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * 获取由 {@link #getItem(int, View, ViewGroup)}返回的空项。
     * @return 用于空项的View对象，或为空如果不指定空的项目或不希望空项没有
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * 回注册 {@link DataSetObserver}
     * @param observer The {@link DataSetObserver} to register.
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * 将传回注册的 {@link DataSetObserver}.
     * @param observer The {@link DataSetObserver} to unregister.
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}

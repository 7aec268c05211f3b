package com.elreno.android.whell;

/**
 * Receives clicks on a wheel item, identified by its adapter index.
 */
public interface OnWheelClickedListener {
    /**
     * Callback method to be invoked when current item clicked
     * 当单击当前项目时调用回调方法
     * @param wheel 轮视图
     * @param itemIndex 单击项的索引 (using the wheel adapter)
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}

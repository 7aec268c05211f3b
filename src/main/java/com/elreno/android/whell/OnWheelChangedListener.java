package com.elreno.android.whell;

/**
 * Implemented by code that reacts when a wheel's current item index changes from oldValue to
 * newValue.
 */
public interface OnWheelChangedListener {
    /**
     * Callback method to be invoked when current item changed
     * 当前项改变时调用回调方法
     * @param wheel    the wheel view whose state has changed 改变状态轮的轮视图
     * @param oldValue the old value of current item 旧的当前项的值
     * @param newValue the new value of current item 新的当前项
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}

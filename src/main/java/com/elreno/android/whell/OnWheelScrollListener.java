package com.elreno.android.whell;

/**
 * Start and finish callbacks come as a pair, so a listener can track one whole scroll of a wheel.
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * 当滚动开始时发生调用回调方法
     * @param wheel the wheel view whose state has changed. 其状态已更改的轮廓视图。
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling ended.
     * 当滚动结束时发生调用回调方法
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);
}

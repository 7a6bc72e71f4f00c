package com.garvorix.max_library.autosize.internal;

/**
 * 实现此接口以达到每个页面独立适配的需求
 */
public interface CustomAdapt {

    /**
     * 返回 {@code true} 为按宽度进行等比例适配, {@code false} 为按高度进行等比例适配
     *
     * @return 是否基于宽度进行适配
     */
    boolean isBaseOnWidth();

    /**
     * 返回设计图上的设计尺寸, 单位 {@code dp}
     * {@link #isBaseOnWidth} 返回 {@code true}, {@link #getSizeInDp} 则应该返回设计图的总宽度
     * {@link #isBaseOnWidth} 返回 {@code false}, {@link #getSizeInDp} 则应该返回设计图的总高度
     *
     * @return 设计图上的设计尺寸，dp
     */
    float getSizeInDp();
}

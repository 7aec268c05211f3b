package com.elreno.android.filter;

/**
 * 图像特效接口：对 Image 的像素缓冲区进行处理，返回的 Image 与输入同宽同高。
 */
public interface IImageFilter {

	Image process(Image imageIn);
}

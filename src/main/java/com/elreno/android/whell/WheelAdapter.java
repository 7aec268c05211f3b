package com.elreno.android.whell;

/**
 * Text-based wheel data source: item count, item text by index, and a maximum length.
 */
public interface WheelAdapter {
	/**
	 *  获取元素数。
	 * @return元素个数
	 */
	public int getItemsCount();

	/**
	 *  得到一个 Wheel view item.
	 * @param index 项目索引
	 * @return WheelView项，如果索引超过了项目数空
	 */
	public String getItem(int index);

	public int getMaximumLength();
}

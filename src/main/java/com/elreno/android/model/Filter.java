/*
 * Bundles an icon resource id, a display name and the IImageFilter that applies the effect.
 */
package com.elreno.android.model;

import com.elreno.android.filter.IImageFilter;

/** 图像特效实体类 **/
public class Filter {
	public int iconId;
	public IImageFilter filter;
	public String name;

	public Filter(int iconId, IImageFilter filter, String name) {
		super();
		this.iconId = iconId;
		this.filter = filter;
		this.name = name;
	}
}

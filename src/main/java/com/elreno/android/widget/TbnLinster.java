/*
 * Callback that receives a compound button and its new checked state.
 */
package com.elreno.android.widget;

import android.widget.CompoundButton;

public interface TbnLinster {
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked);
}

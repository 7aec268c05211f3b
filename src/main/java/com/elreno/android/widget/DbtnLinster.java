/*
 * Single-method click callback that the dialogs here invoke from their buttons.
 */
package com.elreno.android.widget;

import android.view.View;

public interface DbtnLinster {
	public void onClick(View v);
}

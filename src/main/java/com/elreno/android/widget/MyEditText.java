/*
 * An EditText that keeps its text in a public field after every edit and calls one TextChange
 * listener with itself. It also carries a caller-set position so the listener can tell which box
 * changed.
 */
package com.elreno.android.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 模板中的文字框：记住它在页中的文字序号，内容改变时把新文字放进 text 并通知 TextChange。
 */
public class MyEditText extends EditText {

	/** 最近一次输入后的文字 */
	public String text;
	/**
	 * Only stored for the caller; the view itself does not use it.
	 */
	private int position;
	private TextChange textChange;

	public MyEditText(Context context) {
		super(context);
		addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// The field is updated before the listener runs, so the listener can read the new
				// text from it.
				text = s.toString();
				if (textChange != null) {
					textChange.onChange(MyEditText.this);
				}
			}
		});
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Sets the one listener, replacing any earlier one.
	 */
	public void onTextChange(TextChange textChange) {
		this.textChange = textChange;
	}

	public interface TextChange {
		void onChange(MyEditText et);
	}
}

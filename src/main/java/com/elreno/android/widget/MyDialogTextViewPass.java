/*
 * Prompt dialog with OK and cancel buttons, built like MyDialogTextView but inflated from the
 * mydialog_textview_pass layout. Setter values are only stored. onCreate sets the content view and
 * init copies the values into the views, so they must be set before the dialog is created. Each
 * button click goes to its own DbtnLinster.
 */
package com.elreno.android.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.elreno.android.R;

@SuppressLint("DefaultLocale")
public class MyDialogTextViewPass extends Dialog {
	Context context;
	/**
	 * 标题mTextView
	 */
	TextView title;
	/**
	 * 提示mTextView
	 */
	TextView prompt;
	/**
	 * 提示文本
	 */
	Spanned promptText;
	/**
	 * 标题文本
	 */
	String titleText;
	/**
	 * 取消mTextView
	 */
	TextView bt_cancle;
	/**
	 * 确定mTextView
	 */
	TextView bt_ok;
	/**
	 * 确定文本
	 */
	String bt_ok_text;
	/**
	 * 取消文本
	 */
	String bt_cancle_text;
	/**
	 * 确定颜色
	 */
	int okcolor;
	/**
	 * 取消文本颜色
	 */
	int canclecolor;
	/**
	 * 确定事件
	 */
	DbtnLinster ok_linster;
	/**
	 * 取消事件
	 */
	DbtnLinster cancle_linster;

	public MyDialogTextViewPass(Context context) {
		super(context, R.style.CustomDialog);
		this.context = context;
	}

	/**
	 * 设置文本
	 */
	public void setText(String title, String prompt) {
		titleText=title;
		// Stored as an HTML-parsed Spanned, so markup in the prompt renders styled.
		promptText = Html.fromHtml(prompt);
	}

	/**
	 * 确定按钮文本
	 */

	public void setBt_ok_text(String bt_ok_text) {
		this.bt_ok_text = bt_ok_text;
	}

	/**
	 * 取消按钮文本
	 */
	public void setBt_cancle_text(String bt_cancle_text) {
		this.bt_cancle_text = bt_cancle_text;
	}

	/**
	 * 确定按钮单击事件
	 */
	public void setOk_linster(DbtnLinster ok_linster) {
		this.ok_linster = ok_linster;
	}

	/**
	 * 取消按钮单击事件
	 */
	public void setCancle_linster(DbtnLinster cancle_linster) {
		this.cancle_linster = cancle_linster;
	}

	/**
	 * 确定按钮颜色
	 */
	public void setOkTextColor(int color) {
		okcolor = color;
	}

	/**
	 * 取消按钮颜色
	 */
	public void setCancleColor(int color) {
		canclecolor = color;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// 设置整个dialog的内容
		setContentView(R.layout.mydialog_textview_pass);
		// init must come after setContentView, because its findViewById lookups search the
		// inflated layout.
		init();
	}

	/**
	 * 初始化界面
	 */
	@SuppressLint("DefaultLocale")
	public void init() {
		prompt = (TextView) findViewById(R.id.dialog_textview_edt_dialog_TextView);
		bt_ok = (TextView) findViewById(R.id.dialog_textview_ok);
		bt_cancle = (TextView) findViewById(R.id.dialog_textview_cancle);
		// Without a prompt, the view keeps whatever visibility the layout gives it.
		if (promptText != null && !promptText.equals("")) {
			prompt.setText(promptText);
			prompt.setVisibility(View.VISIBLE);
		}

		// A label that is null, empty or the word null in any case hides the button. For example,
		// Cancel shows the button with that text.
		if (bt_ok_text != null && !bt_ok_text.equals("")
				&& !bt_ok_text.toLowerCase().equals("null")) {
			bt_ok.setText(bt_ok_text);
			bt_ok.setVisibility(View.VISIBLE);
		} else {
			bt_ok.setVisibility(View.GONE);
		}

		if (bt_cancle_text != null && !bt_cancle_text.equals("")
				&& !bt_cancle_text.toLowerCase().equals("null")) {
			bt_cancle.setText(bt_cancle_text);
			bt_cancle.setVisibility(View.VISIBLE);
		} else {
			bt_cancle.setVisibility(View.GONE);
		}

		// A color of zero counts as unset and leaves the layout's text color in place.
		if (okcolor != 0) {
			bt_ok.setTextColor(okcolor);
		}
		if (canclecolor != 0) {
			bt_cancle.setTextColor(canclecolor);
		}

		// Listeners are attached even to hidden buttons. Each one passes the clicked view to its
		// callback.
		bt_ok.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ok_linster.onClick(v);
			}
		});
		bt_cancle.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancle_linster.onClick(v);
			}
		});

	}

}

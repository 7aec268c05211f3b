/*
 * Dialog with a prompt, an optional cancel button and a progress bar, themed with CustomDialog.
 * The setters only store the text and the cancel callback. onCreate inflates the layout and init
 * copies the stored values into the views, so setters must be called before the dialog is first
 * created. setProgress passes its value to the progress bar that init finds.
 */
package com.elreno.android.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elreno.android.R;

@SuppressLint("DefaultLocale")
public class MyDialogProgressBar extends Dialog {
	/**
	 * context
	 */
	Context context;
	/**
	 * 标题
	 */
	TextView title;
	/**
	 * 提示内容
	 */
	TextView prompt;

	/**
	 *  提示内容
	 */
	Spanned promptText;
	/**
	 *  标题内容
	 */
	String titleText;
	/**
	 * 取消按钮mTextView
	 */
	TextView bt_cancle;

	/**
	 * 取消按钮字符串
	 */
	String bt_cancle_text;
	/**
	 * 确定按钮字符串
	 */
	String bt_ok_text;

	/**
	 * 自定义取消按钮接口
	 */
	DbtnLinster cancle_linster;

	ProgressBar update_progress;

	public MyDialogProgressBar(Context context) {
		//构造函数:传入style 设置自定义的主题样式
		super(context, R.style.CustomDialog);
		this.context = context;
	}

	/**
	 * 设置标题和提示
	 */
	public void setText(String title, String prompt) {
		this.titleText = title;
		// The prompt is parsed as HTML, so any tags in it render as formatting.
		this.promptText = Html.fromHtml(prompt);
	}

	/**
	 * 设置确定按钮
	 */

	public void setBt_ok_text(String bt_ok_text) {
		this.bt_ok_text = bt_ok_text;
	}

	/**
	 * 设置取消按钮
	 */
	public void setBt_cancle_text(String bt_cancle_text) {
		this.bt_cancle_text = bt_cancle_text;
	}

	/**
	 * 自定义接口
	 */
	public void setCancle_linster(DbtnLinster cancle_linster) {
		this.cancle_linster = cancle_linster;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		//设置自定义页面
		setContentView(R.layout.mydialog_progressbar);
		init();
	}
	public void setProgress(int progress){
		// update_progress is assigned only in init, so this call needs the dialog to have been
		// created first.
		update_progress.setProgress(progress);
	}
	/**
	 * 初始化
	 */
	@SuppressLint("DefaultLocale")
	public void init() {
		//通过findViewById()获取页面视图
		prompt = (TextView) findViewById(R.id.dialog_textview_edt_dialog_TextView);
		bt_cancle = (TextView) findViewById(R.id.dialog_textview_cancle);
		update_progress=(ProgressBar)findViewById(R.id.update_progress);
		//判断页面是否被赋值，从而对页面显示进行设置
		if (promptText != null && !promptText.equals("")) {
			prompt.setText(promptText);
			prompt.setVisibility(View.VISIBLE);
		}
		// The cancel button shows only for a non-empty label that is not the word null in any
		// letter case. For example, NULL or an empty string hides it.
		if (bt_cancle_text != null && !bt_cancle_text.equals("")
				&& !bt_cancle_text.toLowerCase().equals("null")) {
			bt_cancle.setText(bt_cancle_text);
			bt_cancle.setVisibility(View.VISIBLE);
		} else {
			bt_cancle.setVisibility(View.GONE);
		}

		//设置取消按钮的点击事件
		bt_cancle.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each click goes straight to the callback set by setCancle_linster.
				cancle_linster.onClick(v);
			}
		});

	}

}

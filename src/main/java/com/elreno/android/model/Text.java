/*
 * Pairs a text string with an int state flag.
 */
package com.elreno.android.model;

public class Text{
	/***
	 * 文本内容
	 */
	public String text;
	/***
	 * 文本状态：0表示不存存，1表示存在
	 */
	public int state;

}

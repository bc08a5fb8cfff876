/*
 * Key listener that limits an edit field to the characters of a given string and reports a
 * caller-chosen input type to the keyboard.
 */
package com.jc.util;

import android.text.method.DigitsKeyListener;

public class EditType extends DigitsKeyListener {
	private String inputstr; // 输入源
	private int inputtype;

	public EditType(int inputtype, String inputstring) {
		this.inputtype = inputtype;
		this.inputstr = inputstring;
	}

	@Override
	public int getInputType() {
		return this.inputtype;
	}

	@Override
	protected char[] getAcceptedChars() {
		// A fresh array is built from the stored string on each call.
		return this.inputstr.toCharArray(); // 只接受输入源中的字符
	}
}

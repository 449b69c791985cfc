/*
 * Builds a fresh DialogStyle dialog from view_prompt on every call and puts the message in its
 * text view; a touch outside closes it.
 */
package com.bramevia.sta9.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.bramevia.sta9.R;

/**
 * Shows a message in a dialog built from view_prompt until it is dismissed.
 */
public class PromptView {
	private Context mContext;

	public PromptView(Context context) {
		this.mContext = context;
	}

	public void showAlertDailog(String message) {
		Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
		dialog.setContentView(R.layout.view_prompt);
		((TextView) dialog.findViewById(R.id.prompt_txt)).setText(message);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
}

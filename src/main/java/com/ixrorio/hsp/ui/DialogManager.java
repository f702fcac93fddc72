/*
 * Fills a caller's AlertDialog.Builder with a message and two buttons, plus a title when one is
 * given, then shows the dialog and returns it.
 */
package com.ixrorio.hsp.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * SDK의 대화상자.
 */
public final class DialogManager {
	private DialogManager() {
	}

	/**
	 * builder에 두 버튼을 설정하고 보여준다. title은 null이 아닐 때만 설정한다.
	 */
	public static AlertDialog showAlertDialogWithTwoButtonWithBuilder(AlertDialog.Builder builder,
			String title, String message, String positiveText,
			DialogInterface.OnClickListener positiveListener, String negativeText,
			DialogInterface.OnClickListener negativeListener) {
		// A null title leaves whatever title the builder already had untouched.
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		builder.setPositiveButton(positiveText, positiveListener);
		builder.setNegativeButton(negativeText, negativeListener);
		return builder.show();
	}
}

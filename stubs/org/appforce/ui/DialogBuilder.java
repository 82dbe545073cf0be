/*
 * Replacement for org.appforce.ui.DialogBuilder (outside UI library, not available): a fluent
 * builder over android.app.AlertDialog whose buttons take View.OnClickListener. Only the members
 * that AudioSettings calls; written from its callers.
 */
package org.appforce.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

public class DialogBuilder {

	public static class AlertDialog {

		private final android.app.AlertDialog.Builder builder;
		private View.OnClickListener positiveListener;
		private View.OnClickListener negativeListener;

		public AlertDialog(Context context) {
			builder = new android.app.AlertDialog.Builder(context);
		}

		public AlertDialog setTitleText(int title) {
			builder.setTitle(title);
			return this;
		}

		public AlertDialog setTitleText(String title) {
			builder.setTitle(title);
			return this;
		}

		public AlertDialog setMsg(int message) {
			builder.setMessage(message);
			return this;
		}

		public AlertDialog setPositiveButton(int text, View.OnClickListener listener) {
			builder.setPositiveButton(text, null);
			positiveListener = listener;
			return this;
		}

		public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
			builder.setPositiveButton(text, null);
			positiveListener = listener;
			return this;
		}

		public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
			builder.setNegativeButton(text, null);
			negativeListener = listener;
			return this;
		}

		/**
		 * A button runs its listener (if any) with the button view, then closes the dialog.
		 */
		public android.app.AlertDialog show() {
			android.app.AlertDialog dialog = builder.show();
			wire(dialog, dialog.getButton(DialogInterface.BUTTON_POSITIVE), positiveListener);
			wire(dialog, dialog.getButton(DialogInterface.BUTTON_NEGATIVE), negativeListener);
			return dialog;
		}

		private static void wire(final android.app.AlertDialog dialog, Button button, final View.OnClickListener listener) {
			if (button == null)
				return;
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null)
						listener.onClick(v);
					dialog.dismiss();
				}
			});
		}
	}
}

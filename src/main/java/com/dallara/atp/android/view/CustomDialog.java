/*
 * Builds a dialog in code rather than from a layout. The Builder collects a title, a message or a
 * content view, and button texts with their listeners. create puts these into a vertical
 * LinearLayout with a white background. Parts left null are left out, so the dialog shows only
 * what was set. Each call to create makes a new dialog from the Builder's current values.
 */
package com.dallara.atp.android.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Plain dialog built by its Builder: an optional title, a message or a custom view, and up to
 * three buttons in a row. A button dismisses the dialog, then calls its listener (if any) with
 * the dialog and BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private View contentView;
		private String positiveButtonText, negativeButtonText, neutralButtonText;
		private DialogInterface.OnClickListener positiveListener, negativeListener,
				neutralListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setContentView(View view) {
			this.contentView = view;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = text;
			this.negativeListener = listener;
			return this;
		}

		public Builder setNeutralButton(String text, DialogInterface.OnClickListener listener) {
			this.neutralButtonText = text;
			this.neutralListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			// This must come before setContentView at the end of create; the window then has no
			// system title bar, and any title is shown as a TextView instead.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Converts 12 density-independent units to device pixels: density 2.0 gives 24, and
			// density 1.5 gives 18.
			int pad = (int) (12 * context.getResources().getDisplayMetrics().density);

			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setPadding(pad, pad, pad, pad);
			root.setBackgroundColor(0xFFFFFFFF);

			if (title != null) {
				TextView titleView = new TextView(context);
				titleView.setText(title);
				titleView.setTextSize(18);
				titleView.setTextColor(0xFF333333);
				titleView.setGravity(Gravity.CENTER);
				titleView.setPadding(0, 0, 0, pad);
				root.addView(titleView);
			}
			// The message takes priority: when both a message and a content view are set, the
			// content view is not shown.
			if (message != null) {
				TextView messageView = new TextView(context);
				messageView.setText(message);
				messageView.setTextSize(15);
				messageView.setTextColor(0xFF666666);
				messageView.setPadding(0, 0, 0, pad);
				root.addView(messageView);
			} else if (contentView != null) {
				root.addView(contentView, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			LinearLayout buttons = new LinearLayout(context);
			buttons.setOrientation(LinearLayout.HORIZONTAL);
			// Buttons appear left to right as positive, neutral, then negative, and each appears
			// only if its text is set.
			addButton(dialog, buttons, positiveButtonText, positiveListener,
					DialogInterface.BUTTON_POSITIVE);
			addButton(dialog, buttons, neutralButtonText, neutralListener,
					DialogInterface.BUTTON_NEUTRAL);
			addButton(dialog, buttons, negativeButtonText, negativeListener,
					DialogInterface.BUTTON_NEGATIVE);
			// With no button texts set, the button row is left out entirely, so no empty strip
			// appears.
			if (buttons.getChildCount() > 0) {
				root.addView(buttons);
			}

			dialog.setContentView(root, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			return dialog;
		}

		private void addButton(final CustomDialog dialog, LinearLayout buttons, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// A null text means no button, even if a listener was given, and such a listener is
			// never called.
			if (text == null) {
				return;
			}
			Button button = new Button(context);
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is dismissed before the listener runs, so it closes even when the
					// listener is null or throws.
					dialog.dismiss();
					if (listener != null) {
						listener.onClick(dialog, which);
					}
				}
			});
			// Width 0 with weight 1 splits the row evenly: two buttons take half each, and three
			// take a third each.
			buttons.addView(button, new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
	}
}

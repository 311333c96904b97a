/*
 * Shows a dialog with one accept button, built from the "info_dialog" layout and restyled from a
 * TermsUIConfig. Every view is found by name through resource identifiers in the given package, so
 * those names must exist there. The constructor sets the content view, onCreate applies the theme,
 * and setMessage and setPositiveButton fill in text.
 */
package com.velteno.libterms.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velteno.libterms.TermsUIConfig;
import com.velteno.libterms.utils.GraphicsUtils;

/**
 * A dialog with no negative button, just an accept button.
 */
public class InfoDialog extends Dialog {

	private final TermsUIConfig uiConfig;
	private final String packageName;

	public InfoDialog(Context context, int themeResId, TermsUIConfig uiConfig,
			String packageName) {
		super(context, themeResId);
		this.uiConfig = uiConfig;
		this.packageName = packageName;
		// The content view is set here, not in onCreate, so setMessage and setPositiveButton can
		// find their views before the dialog is shown.
		setContentView(
				View.inflate(context, context.getResources().getIdentifier("info_dialog", "layout", packageName), null)
		);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyTheme();
	}

	public void applyTheme() {
		// A transparent window lets the layout's own background, or the configured image, show at
		// the corners.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		Button acceptButton = (Button) findViewById(getContext().getResources()
				.getIdentifier("velteno_dialogAcceptButton", "id", packageName));
		// Each config value left null keeps the layout's default styling.
		if (uiConfig.acceptButtonTextColor != null) {
			acceptButton.setTextColor(uiConfig.acceptButtonTextColor);
		}

		if (uiConfig.acceptButtonBackgroundImage != null) {
			GraphicsUtils.setBackground(acceptButton, GraphicsUtils.createStateListDrawableForButtonUsingResource(
					getContext(),
					uiConfig.acceptButtonBackgroundImage
					));
		}
		if (uiConfig.labelColor != null) {
			TextView label = (TextView) findViewById(getContext().getResources().getIdentifier("velteno_dialogMessage", "id", packageName));
			label.setTextColor(uiConfig.labelColor);
		}

		if (uiConfig.activityBackgroundImage != null) {
			findViewById(getContext().getResources().getIdentifier("velteno_dialog", "id", packageName))
					.setBackgroundResource(uiConfig.activityBackgroundImage);
		}
	}

	public void setMessage(CharSequence text) {
		((TextView) findViewById(getContext().getResources().getIdentifier("velteno_dialogMessage", "id", packageName)))
				.setText(text);
	}

	public void setPositiveButton(String string) {
		Button okButton = ((Button) findViewById(getContext().getResources()
				.getIdentifier("velteno_dialogAcceptButton", "id", packageName)));
		// The button is made visible here, so the layout may hide it until a label is given.
		okButton.setVisibility(View.VISIBLE);
		okButton.setText(string);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A click only dismisses the dialog; no event is raised from here.
				dismiss();
			}
		});
	}
}

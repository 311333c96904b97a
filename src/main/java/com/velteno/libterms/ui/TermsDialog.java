/*
 * A themed dialog whose content is the "info_dialog" layout, looked up by name in the given
 * package; its views are found by "velteno_" ids in that same package. Because the content view is
 * set in the constructor, setMessage and setAcceptButtonText work right after construction. Colors
 * and images from the UI config are applied in onCreate, and an accept button given text only
 * dismisses the dialog.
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

class TermsDialog extends Dialog {
    private final String packageName;
    private final TermsUIConfig uiConfig;

    /**
     * applyDialogStyle dereferences uiConfig without a null check, so it must be non-null by the
     * time onCreate runs.
     */
    public TermsDialog(final Context context, final int themeId, final TermsUIConfig uiConfig, final String packageName) {
        super(context, themeId);
        this.uiConfig = uiConfig;
        this.packageName = packageName;
        // Inflated with no parent view.
        final View contents = View.inflate(context, context.getResources().getIdentifier("info_dialog", "layout", packageName), null);
        setContentView(contents);
    }

    @Override protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyDialogStyle();
    }

    private void applyDialogStyle() {
        // The dialog window (the gray/white background layer) should be transparent
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        final Button dialogAcceptButton = (Button) findViewById(getContext().getResources().getIdentifier("velteno_dialogAcceptButton", "id", packageName));

        // Each style is applied only when the config sets it, using the same fields that the
        // activity applies to its own accept button, labels and background.
        if (uiConfig.acceptButtonTextColor != null) {
            dialogAcceptButton.setTextColor(uiConfig.acceptButtonTextColor);
        }

        if (uiConfig.acceptButtonBackgroundImage != null) {
            GraphicsUtils.setBackground(dialogAcceptButton, GraphicsUtils.createStateListDrawableForButtonUsingResource(getContext(), uiConfig.acceptButtonBackgroundImage));
        }

        if (uiConfig.labelColor != null) {
            final TextView dialogMessageLabel = (TextView) findViewById(getContext().getResources().getIdentifier("velteno_dialogMessage", "id", packageName));
            dialogMessageLabel.setTextColor(uiConfig.labelColor);
        }

        if (uiConfig.activityBackgroundImage != null) {
            final View dialogArea = findViewById(getContext().getResources().getIdentifier("velteno_dialog", "id", packageName));
            dialogArea.setBackgroundResource(uiConfig.activityBackgroundImage);
        }

    }

    public void setMessage(final CharSequence message) {
        final TextView dialogMessage = (TextView) findViewById(getContext().getResources().getIdentifier("velteno_dialogMessage", "id", packageName));
        dialogMessage.setText(message);
    }

    public void setAcceptButtonText(final String acceptButtonText) {
        final Button dialogAcceptButton = (Button) findViewById(getContext().getResources().getIdentifier("velteno_dialogAcceptButton", "id", packageName));
        // Only dialogs that call this method get the accept button made visible and wired to
        // dismiss.
        dialogAcceptButton.setVisibility(Button.VISIBLE);
        dialogAcceptButton.setText(acceptButtonText);
        dialogAcceptButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
            }
        });
    }

}

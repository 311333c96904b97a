/*
 * Declares one method that produces a dialog's pending call.
 */
package com.midedor.ane.AirFacebook;

import com.facebook.widget.FacebookDialog;

interface DialogFactory {
    public FacebookDialog.PendingCall createDialog();
}

/*
 * Shows an alert built from three string arguments: title, message and button label. It returns
 * null without waiting for the user.
 */
package com.midedor.googleplaygames.functions;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ShowMessageBox implements FREFunction {

	final int RC_UNUSED = 5001;
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		try
		{   
			// Fewer than three arguments, or a non-string argument, throws and is caught below,
			// and no dialog appears.
			String title = args[0].getAsString();
			String message = args[1].getAsString();
			String buttonOk = args[2].getAsString();
            
			new AlertDialog.Builder(context.getActivity()).setTitle(title)
			.setMessage(message).setPositiveButton(buttonOk, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	// Just dismiss the dialog
                    }
             }).show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
}

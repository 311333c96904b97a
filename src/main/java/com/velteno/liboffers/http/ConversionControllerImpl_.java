/*
 * Makes a new controller for each getInstance_ call and holds the context in a private field;
 * init_ sets nothing on the parent.
 */
package com.velteno.liboffers.http;

import android.content.Context;

/**
 * Subclass of the bean; it has nothing to inject.
 */
public final class ConversionControllerImpl_
    extends ConversionControllerImpl
{

    private Context context_;

    private ConversionControllerImpl_(Context context) {
        context_ = context;
        init_();
    }

    public static ConversionControllerImpl_ getInstance_(Context context) {
        return new ConversionControllerImpl_(context);
    }

    private void init_() {

    }

    /**
     * Only the held context changes, since init_ is empty.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}

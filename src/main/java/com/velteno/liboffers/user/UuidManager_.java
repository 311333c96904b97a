/*
 * Generated AndroidAnnotations singleton for UuidManager: getInstance_ builds one instance on the
 * first call, holding the application context, and init_ injects the Cache singleton and that
 * context before it is returned.
 */
package com.velteno.liboffers.user;

import android.content.Context;

import com.velteno.liboffers.http.Cache_;

public final class UuidManager_
    extends UuidManager
{

    private Context context_;
    private static UuidManager_ instance_;

    private UuidManager_(Context context) {
        context_ = context;
    }

    public static UuidManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The notifier is set to null only while the bean is built and then restored, leaving
            // the caller's notifier unchanged.
            org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new UuidManager_(context.getApplicationContext());
            instance_.init_();
            org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        cache = Cache_.getInstance_(context_);
        context = context_;
    }

}

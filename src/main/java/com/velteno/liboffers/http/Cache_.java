/*
 * Makes a new cache for each getInstance_ call, copying the given context into the inherited
 * context field through init_.
 */
package com.velteno.liboffers.http;

import android.content.Context;

/**
 * Subclass that wires the context into the cache.
 */
public final class Cache_
    extends Cache
{

    private Context context_;

    private Cache_(Context context) {
        context_ = context;
        init_();
    }

    public static Cache_ getInstance_(Context context) {
        return new Cache_(context);
    }

    private void init_() {
        context = context_;
    }

    /**
     * Rerunning init_ keeps the inherited context field in step with the new one.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}

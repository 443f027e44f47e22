/*
 * Links FeedViewFragment's webview field to its WebView, and unbind clears it. A second unbind
 * throws, since target is cleared on the first call.
 */
package com.Dranetra.Donbass.ui.fragments;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.Dranetra.Donbass.base.R;

public class FeedViewFragment_ViewBinding implements Unbinder {
    private FeedViewFragment target;

    public FeedViewFragment_ViewBinding(FeedViewFragment target, View source) {
        this.target = target;

        target.webview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webview'", WebView.class);
    }

    @Override
    public void unbind() {
        FeedViewFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.webview = null;
    }
}

/*
 * Assigns the fragment's listView field from R.id.listView when the binding is made, and sets it
 * back to null on unbind.
 */
package com.Dranetra.Donbass.ui.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.Dranetra.Donbass.base.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class HistoryFragment_ViewBinding implements Unbinder {
    private HistoryFragment target;

    public HistoryFragment_ViewBinding(HistoryFragment target, View source) {
        this.target = target;

        // Throws if the layout has no view with this id or the view is not a
        // StickyListHeadersListView.
        target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", StickyListHeadersListView.class);
    }

    @Override
    public void unbind() {
        HistoryFragment target = this.target;
        // A second call to unbind fails, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.listView = null;
    }
}

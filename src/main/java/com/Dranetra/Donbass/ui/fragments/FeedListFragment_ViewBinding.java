/*
 * Links FeedListFragment to its list and progress views. Taps on list rows are forwarded to
 * onFeedClick, and unbind clears both fields and the list's listener.
 */
package com.Dranetra.Donbass.ui.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.Dranetra.Donbass.base.R;

public class FeedListFragment_ViewBinding implements Unbinder {
    private FeedListFragment target;

    private View view7f090160;

    public FeedListFragment_ViewBinding(final FeedListFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.listView, "field 'listView' and method 'onFeedClick'");
        target.listView = Utils.castView(view, R.id.listView, "field 'listView'", ListView.class);
        view7f090160 = view;
        ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
                // Passes all four click arguments through unchanged.
                target.onFeedClick(p0, p1, p2, p3);
            }
        });
        target.progress = Utils.findRequiredView(source, R.id.progress, "field 'progress'");
    }

    @Override
    public void unbind() {
        FeedListFragment target = this.target;
        // A second unbind throws, since target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.listView = null;
        target.progress = null;

        ((AdapterView<?>) view7f090160).setOnItemClickListener(null);
        view7f090160 = null;
    }
}

/*
 * Binds NewsListFragment's listView from the inflated layout and routes its row clicks to
 * onFeedClick. The constructor finds the required view, casts it to ListView and keeps a reference
 * so that unbind can later remove the click listener. unbind clears the fragment's field and the
 * listener, and may run only once.
 */
package com.Dranetra.Donbass.ui.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.Dranetra.Donbass.base.R;

public class NewsListFragment_ViewBinding implements Unbinder {
  private NewsListFragment target;

  private View view2131427528;

  public NewsListFragment_ViewBinding(final NewsListFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.listView, "field 'listView' and method 'onFeedClick'");
    target.listView = Utils.castView(view, R.id.listView, "field 'listView'", ListView.class);
    view2131427528 = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onFeedClick(p0, p1, p2, p3);
      }
    });
  }

  @Override
  public void unbind() {
    NewsListFragment target = this.target;
    // target is set to null by the first unbind, so a second call throws here rather than touching
    // views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;

    ((AdapterView<?>) view2131427528).setOnItemClickListener(null);
    view2131427528 = null;
  }
}

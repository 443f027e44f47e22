/*
 * Binds StationViewFragment's two title TextViews and its logo ImageView from the inflated layout;
 * each lookup fails if the id is missing or the view has the wrong type. unbind sets those fields
 * to null and throws if it is called a second time, because the first call already cleared target.
 */
package com.Dranetra.Donbass.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.Dranetra.Donbass.base.R;

public class StationViewFragment_ViewBinding implements Unbinder {
  private StationViewFragment target;

  public StationViewFragment_ViewBinding(StationViewFragment target, View source) {
    this.target = target;

    target.tvTrackTitle = Utils.findRequiredViewAsType(source, R.id.tvTrackTitle, "field 'tvTrackTitle'", TextView.class);
    target.tvStationTitle = Utils.findRequiredViewAsType(source, R.id.tvStationTitle, "field 'tvStationTitle'", TextView.class);
    target.ivImage = Utils.findRequiredViewAsType(source, R.id.ivImage, "field 'ivImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    StationViewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTrackTitle = null;
    target.tvStationTitle = null;
    target.ivImage = null;
  }
}

/*
 * Connects ControlsFragment to its layout. The constructor looks up each required view in source
 * and stores it in the fragment's field. For the eight clickable views it also attaches a listener
 * that calls the fragment's handler, and keeps its own reference to each so unbind can detach
 * those listeners later. unbind clears the fragment's fields and the listeners, and may run only
 * once per binding.
 */
package com.Dranetra.Donbass.ui.fragments;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.Dranetra.Donbass.base.R;

public class ControlsFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; nulling it marks the binding as cleared.
   */
  private ControlsFragment target;

  /**
   * These eight references exist only so unbind can remove each view's click listener.
   */
  private View btnPlayView;
  private View btnStopView;
  private View btnNextView;
  private View btnPrevView;
  private View btnRandomView;
  private View btnEQView;
  private View ivFABView;
  private View textsClickView;

  public ControlsFragment_ViewBinding(final ControlsFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source; the quoted description names the
    // field and handler in that error.
    view = Utils.findRequiredView(source, R.id.btnPlay, "field 'btnPlay' and method 'btnPlayClick'");
    target.btnPlay = Utils.castView(view, R.id.btnPlay, "field 'btnPlay'", ImageButton.class);
    btnPlayView = view;
    // DebouncingOnClickListener discards a click that arrives while a previous one is still being
    // handled, then passes the clicked view to the fragment's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnPlayClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnStop, "field 'btnStop' and method 'btnStopClick'");
    target.btnStop = Utils.castView(view, R.id.btnStop, "field 'btnStop'", ImageButton.class);
    btnStopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnStopClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnNext, "field 'btnNext' and method 'btnNextClick'");
    target.btnNext = Utils.castView(view, R.id.btnNext, "field 'btnNext'", ImageButton.class);
    btnNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnNextClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnPrev, "field 'btnPrev' and method 'btnPrevClick'");
    target.btnPrev = Utils.castView(view, R.id.btnPrev, "field 'btnPrev'", ImageButton.class);
    btnPrevView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnPrevClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnRandom, "field 'btnRandom' and method 'onBtnRandomClick'");
    target.btnRandom = Utils.castView(view, R.id.btnRandom, "field 'btnRandom'", ImageButton.class);
    btnRandomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnRandomClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnEQ, "field 'btnEQ' and method 'btnEQClick'");
    target.btnEQ = Utils.castView(view, R.id.btnEQ, "field 'btnEQ'", ImageButton.class);
    btnEQView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnEQClick(p0);
      }
    });
    // Title views and the buffer bar have no click handler, so they are looked up and cast in one
    // step and not kept here.
    target.tvTrackTitle = Utils.findRequiredViewAsType(source, R.id.tvTrackTitle, "field 'tvTrackTitle'", TextView.class);
    target.tvStationTitle = Utils.findRequiredViewAsType(source, R.id.tvStationTitle, "field 'tvStationTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ivFAB, "field 'ivFAB' and method 'onFabClick'");
    target.ivFAB = Utils.castView(view, R.id.ivFAB, "field 'ivFAB'", ImageView.class);
    ivFABView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // onFabClick takes no argument, so the clicked view is dropped.
        target.onFabClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.textsView, "field 'textsView' and method 'onTextsClick'");
    // The fragment declares textsView as a plain View, so no cast is needed.
    target.textsView = view;
    textsClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTextsClick();
      }
    });
    target.pbBuffer = Utils.findRequiredViewAsType(source, R.id.pbBuffer, "field 'pbBuffer'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    ControlsFragment target = this.target;
    // A second unbind throws IllegalStateException because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are touched, so afterwards the binding holds no reference to the
    // fragment.
    this.target = null;

    // Every bound field is nulled, so fragment code that touches a view after unbind gets a
    // NullPointerException rather than a detached view.
    target.btnPlay = null;
    target.btnStop = null;
    target.btnNext = null;
    target.btnPrev = null;
    target.btnRandom = null;
    target.btnEQ = null;
    target.tvTrackTitle = null;
    target.tvStationTitle = null;
    target.ivFAB = null;
    target.textsView = null;
    target.pbBuffer = null;

    // Removing the listeners stops the views from calling back into the fragment after unbinding.
    btnPlayView.setOnClickListener(null);
    btnPlayView = null;
    btnStopView.setOnClickListener(null);
    btnStopView = null;
    btnNextView.setOnClickListener(null);
    btnNextView = null;
    btnPrevView.setOnClickListener(null);
    btnPrevView = null;
    btnRandomView.setOnClickListener(null);
    btnRandomView = null;
    btnEQView.setOnClickListener(null);
    btnEQView = null;
    ivFABView.setOnClickListener(null);
    ivFABView = null;
    textsClickView.setOnClickListener(null);
    textsClickView = null;
  }
}

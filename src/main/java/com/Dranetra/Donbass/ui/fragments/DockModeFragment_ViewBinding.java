/*
 * Connects a dock-mode screen's layout to a DockModeFragment by looking up each required view by
 * id, storing it in the fragment's fields and wiring click handlers that call back into the
 * fragment. The constructor does all lookups and wiring at once, so a missing or wrongly typed
 * view fails immediately instead of at first use. The fragment and the clickable views are held
 * here so that unbind can later null the fragment's fields and detach every listener. unbind may
 * run only once per instance; a second call throws.
 */
package com.Dranetra.Donbass.ui.fragments;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.Dranetra.Donbass.base.R;
import com.Dranetra.Donbass.views.SpectrumView;

public class DockModeFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which also lets unbind detect a repeated call.
   */
  private DockModeFragment target;

  /**
   * This and the other View fields keep the clickable views so unbind can remove their listeners
   * after the fragment's own fields are cleared.
   */
  private View btnPlayView;

  private View btnStopView;

  private View btnNextView;

  private View btnPrevView;

  private View btnCloseView;

  private View btnHelpView;

  private View btnRandomView;

  private View btnEQView;

  private View tvTrackTitleView;

  public DockModeFragment_ViewBinding(final DockModeFragment target, View source) {
    this.target = target;

    // Reused for each clickable view in turn, so each lookup must be stored in its own field
    // before the next one overwrites it.
    View view;
    // Throws if no view with this id exists under source; the description string names the field
    // and handler for the error message.
    view = Utils.findRequiredView(source, R.id.btnPlay, "field 'btnPlay' and method 'btnPlayClick'");
    // Fails if the found view is not an ImageButton, so the layout must use that type for this id.
    target.btnPlay = Utils.castView(view, R.id.btnPlay, "field 'btnPlay'", ImageButton.class);
    btnPlayView = view;
    // The anonymous listener captures target, which is why unbind must detach it; clicks pass
    // through the debouncing filter before reaching doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnPlayClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnStop, "field 'btnStop' and method 'btnStopClick'");
    target.btnStop = Utils.castView(view, R.id.btnStop, "field 'btnStop'", ImageButton.class);
    btnStopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnStopClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnNext, "field 'btnNext' and method 'btnNextClick'");
    target.btnNext = Utils.castView(view, R.id.btnNext, "field 'btnNext'", ImageButton.class);
    btnNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnNextClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnPrev, "field 'btnPrev' and method 'btnPrevClick'");
    target.btnPrev = Utils.castView(view, R.id.btnPrev, "field 'btnPrev'", ImageButton.class);
    btnPrevView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnPrevClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnClose, "field 'btnClose' and method 'btnCloseClick'");
    target.btnClose = Utils.castView(view, R.id.btnClose, "field 'btnClose'", ImageButton.class);
    btnCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnCloseClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnHelp, "field 'btnHelp' and method 'btnHelpClick'");
    target.btnHelp = Utils.castView(view, R.id.btnHelp, "field 'btnHelp'", ImageButton.class);
    btnHelpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnHelpClick(v);
      }
    });
    // The handler here is onBtnRandomClick rather than following the btnXClick pattern of the
    // other buttons.
    view = Utils.findRequiredView(source, R.id.btnRandom, "field 'btnRandom' and method 'onBtnRandomClick'");
    target.btnRandom = Utils.castView(view, R.id.btnRandom, "field 'btnRandom'", ImageButton.class);
    btnRandomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnRandomClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnEQ, "field 'btnEQ' and method 'btnEQClick'");
    target.btnEQ = Utils.castView(view, R.id.btnEQ, "field 'btnEQ'", ImageButton.class);
    btnEQView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnEQClick(v);
      }
    });
    // The track title TextView is both a bound field and a click target.
    view = Utils.findRequiredView(source, R.id.tvTrackTitle, "field 'tvTrackTitle' and method 'onTextsClick'");
    target.tvTrackTitle = Utils.castView(view, R.id.tvTrackTitle, "field 'tvTrackTitle'", TextView.class);
    tvTrackTitleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Unlike the button handlers, onTextsClick takes no View argument.
        target.onTextsClick();
      }
    });
    // Views without click handlers are looked up and cast in one step and need no extra field
    // here, since nothing must be detached later.
    target.tvStationTitle = Utils.findRequiredViewAsType(source, R.id.tvStationTitle, "field 'tvStationTitle'", TextView.class);
    target.spectrumView = Utils.findRequiredViewAsType(source, R.id.spectrumView, "field 'spectrumView'", SpectrumView.class);
    // Kept as a plain View with no cast, so any view type is accepted for this id.
    target.controlsLine = Utils.findRequiredView(source, R.id.controlsLine, "field 'controlsLine'");
    target.vsBackground = Utils.findRequiredViewAsType(source, R.id.vsBackground, "field 'vsBackground'", ViewSwitcher.class);
    target.ivBlurredImage1 = Utils.findRequiredViewAsType(source, R.id.ivBlurredImage1, "field 'ivBlurredImage1'", ImageView.class);
    target.ivBlurredImage2 = Utils.findRequiredViewAsType(source, R.id.ivBlurredImage2, "field 'ivBlurredImage2'", ImageView.class);
    target.rvStations = Utils.findRequiredViewAsType(source, R.id.rvStations, "field 'rvStations'", RecyclerView.class);
    target.tooltipAnchorCenter = Utils.findRequiredView(source, R.id.tooltipAnchorCenter, "field 'tooltipAnchorCenter'");
    // Builds a list of six TextViews in order tv1 to tv6; every lookup is required and throws if
    // missing, so no null is ever passed to listFilteringNull and the list always has six entries.
    target.tvColor = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.tv1, "field 'tvColor'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv2, "field 'tvColor'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv3, "field 'tvColor'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv4, "field 'tvColor'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv5, "field 'tvColor'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv6, "field 'tvColor'", TextView.class));
  }

  @Override
  public void unbind() {
    DockModeFragment target = this.target;
    // Guards against a second unbind, since target is nulled below on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else so that any later call hits the guard above.
    this.target = null;

    // Nulling every bound field stops the fragment from keeping references to views from this
    // layout.
    target.btnPlay = null;
    target.btnStop = null;
    target.btnNext = null;
    target.btnPrev = null;
    target.btnClose = null;
    target.btnHelp = null;
    target.btnRandom = null;
    target.btnEQ = null;
    target.tvTrackTitle = null;
    target.tvStationTitle = null;
    target.spectrumView = null;
    target.controlsLine = null;
    target.vsBackground = null;
    target.ivBlurredImage1 = null;
    target.ivBlurredImage2 = null;
    target.rvStations = null;
    target.tooltipAnchorCenter = null;
    target.tvColor = null;

    // Each listener is removed before its field is nulled; the order matters because the field is
    // the only reference held here to that view.
    btnPlayView.setOnClickListener(null);
    btnPlayView = null;
    btnStopView.setOnClickListener(null);
    btnStopView = null;
    btnNextView.setOnClickListener(null);
    btnNextView = null;
    btnPrevView.setOnClickListener(null);
    btnPrevView = null;
    btnCloseView.setOnClickListener(null);
    btnCloseView = null;
    btnHelpView.setOnClickListener(null);
    btnHelpView = null;
    btnRandomView.setOnClickListener(null);
    btnRandomView = null;
    btnEQView.setOnClickListener(null);
    btnEQView = null;
    tvTrackTitleView.setOnClickListener(null);
    tvTrackTitleView = null;
  }
}

/*
 * Abstract fragment that inflates its layout, binds views with ButterKnife and drives subclasses
 * through a fixed order. On activity creation it calls initFragment, then restoreState from the
 * system bundle or, failing that, from getInternalSaveState. On view destruction it saves into
 * that internal bundle, calls releaseFragment, removes tooltips and unbinds the views. It stays on
 * the default EventBus only while resumed. Helpers forward navigation, titles and tab, toolbar and
 * control commands to the host activity, cast to BaseActivity or RadioActivity.
 */
package com.Dranetra.base.ui.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.Dranetra.Donbass.RadioActivity;
import com.Dranetra.Donbass.base.R;
import com.Dranetra.base.ui.activities.BaseActivity;
import com.Dranetra.utils.LogHelper;

import it.sephiroth.android.library.tooltip.Tooltip;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Base fragment with general functionality
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Taken from the runtime class, so log lines name the concrete subclass.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * Assigned in onActivityCreated and null before then.
     */
    protected SharedPreferences sharedPref;
    private Unbinder unbinder;



    /**
     * Layout id that onCreateView inflates.
     */
    protected abstract int getLayoutResource();

    /**
     * Method is called inside fragment's onActivityCreated before restore state methods.
     *
     * @param savedInstanceState
     */
    protected abstract void initFragment(Bundle savedInstanceState);

    /**
     * Save fragment state in provided outstate bundle. Used to save state between internal config changes.
     *
     * @param outstate bundle that was provided to {@link #onSaveInstanceState(Bundle)}.
     */
    protected abstract void saveState(Bundle outstate);

    /**
     * Restore fragment state from provided bundle. Used to save state between internal config changes.
     *
     * @param savedInstanceState
     */
    protected abstract void restoreState(Bundle savedInstanceState);

    /**
     * Clear all resources and unsubscribe listeners, to prevent memory leaks
     */
    protected abstract void releaseFragment();


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogHelper.d(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // getPreferences opens the activity's own private file, so all fragments of one activity
        // share these preferences.
        sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);

        // initFragment runs before any restore, so subclass fields exist when restoreState fills
        // them.
        initFragment(savedInstanceState);

        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else {
            // Without a system bundle, state comes from getInternalSaveState. That returns null
            // here, so nothing is restored unless a subclass overrides it.
            if (getInternalSaveState() != null) {
                restoreState(getInternalSaveState());
            }

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogHelper.d(TAG, "onCreateView");
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(getLayoutResource(), container, false);
        bindBaseUI(view);
        return view;
    }

    public void bindBaseUI(View view) {
        unbinder = ButterKnife.bind(this, view);

    }

    @Override
    public void onDestroyView() {
        LogHelper.d(TAG, "onDestroyView");
        // Writes state into the internal bundle so a later onActivityCreated can restore it. With
        // the default null bundle, onSaveInstanceState skips all of this.
        onSaveInstanceState(getInternalSaveState());
        super.onDestroyView();
        // Runs after super but before unbinding, so subclasses can still reach their bound views
        // while releasing.
        releaseFragment();
        Tooltip.removeAll(getActivity());
        // Null when the view was never created through onCreateView.
        if (unbinder != null) {
            unbinder.unbind();
        }

    }

    @Override
    public void onPause() {
        LogHelper.d(TAG, "onPause");
        super.onPause();
        // Pairs with register in onResume, so events reach only resumed fragments and registration
        // is never duplicated.
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onResume() {
        LogHelper.d(TAG, "onResume");
        super.onResume();
        EventBus.getDefault().register(this);

    }

    // catch-all subscriber, so the fragment can be registered on the event bus
    @Subscribe
    public void onEvent(Object e) {
    }

    protected Bundle getInternalSaveState() {
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogHelper.d(TAG, "onSaveInstanceState");
        // The null check is needed because onDestroyView passes getInternalSaveState(), which is
        // null by default.
        if (outState != null) {
            super.onSaveInstanceState(outState);
            saveState(outState);
        }
    }

    /**
     * Always targets R.id.container in the host BaseActivity.
     */
    public void showFragment(Fragment fragment, boolean addToBackStack) {
        ((BaseActivity) getActivity()).showFragment(fragment, addToBackStack, R.id.container);

    }

    public void setTitle(String title) {
        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(title);
    }

    public void setTitle(int resId) {
        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(resId);
    }

    /**
     * Checks only that the fragment manager holds a fragment tagged with the class name, the tag
     * showFragment gives each fragment it adds.
     */
    public boolean isFragmentVisible(Class fragmentClass) {
        return getActivity().getSupportFragmentManager().findFragmentByTag(fragmentClass.getName()) != null;
    }

    /**
     * Casts the host to RadioActivity, so this and the commands below require that activity.
     */
    public void navigateUp() {
        ((RadioActivity)getActivity()).navigateUp();
    }





    // ------ ACTIVITY COMMANDS --------------------------
    public void hideTabs() {
        ((RadioActivity)getActivity()).hideTabs();
    }

    public void showTabs() {
        ((RadioActivity)getActivity()).showTabs();
    }

    public void hideControls() {
        ((RadioActivity)getActivity()).hideControls();
    }

    public void showControls() {
        ((RadioActivity)getActivity()).showControls();
    }

    public void hideToolbar() {
        ((RadioActivity)getActivity()).hideToolbar();
    }

    public void showToolbar() {
        ((RadioActivity)getActivity()).showToolbar();
    }

}

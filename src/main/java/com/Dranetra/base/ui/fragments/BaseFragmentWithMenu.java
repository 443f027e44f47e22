package com.Dranetra.base.ui.fragments;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

/**
 * Base fragment that adds its own options menu to the activity's one
 */
public abstract class BaseFragmentWithMenu extends BaseFragment {

    protected abstract int getMenuResource();

    /**
     * Called after the menu from {@link #getMenuResource()} is inflated.
     */
    protected abstract void setupOptionsMenu(Menu menu);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(getMenuResource(), menu);
        setupOptionsMenu(menu);
    }
}

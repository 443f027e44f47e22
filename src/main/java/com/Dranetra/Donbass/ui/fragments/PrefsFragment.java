/*
 * Settings screen backed by the "Radio90s" shared preferences file, with its entries loaded from
 * R.xml.preferences. While the screen is resumed it listens for changes and keeps the proxy_server
 * entry's summary showing the typed value, or a hint when that value is blank. The hosting
 * activity must be a RadioActivity, because onActivityCreated casts it to set the action bar title
 * and hide the tabs.
 */
package com.Dranetra.Donbass.ui.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.Dranetra.Donbass.RadioActivity;
import com.Dranetra.Donbass.base.R;
import com.google.firebase.analytics.FirebaseAnalytics;

public class PrefsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener{

    public static Fragment getInstance(){
        return new PrefsFragment();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The file name is set before addPreferencesFromResource so the preferences from the XML
        // read and write this file rather than the default one.
        getPreferenceManager().setSharedPreferencesName("Radio90s");
        addPreferencesFromResource(R.xml.preferences);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "Prefs", null /* class override */);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((RadioActivity)getActivity()).getSupportActionBar().setTitle(R.string.menu_settings);
        ((RadioActivity)getActivity()).hideTabs();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so change callbacks arrive only while the
        // screen is in the foreground.
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
        // Changes made while paused produced no callback, so the proxy summary is refreshed on
        // each resume.
        updatePreference("proxy_server");
    }
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        updatePreference(key);
    }

    private void updatePreference(String key) {
        // Only the proxy entry has a dynamic summary; any other key is ignored.
        if (key.equals("proxy_server")) {
            Preference pref = findPreference(key);
            if (pref instanceof EditTextPreference) {
                EditTextPreference textPref = (EditTextPreference) pref;
                // A value of only spaces trims to length 0 and shows the hint, while any other
                // value shows as typed, without trimming.
                if (textPref.getText().trim().length() > 0)
                    textPref.setSummary(textPref.getText());
                else
                    textPref.setSummary(R.string.pref_proxy_hint);
            }
        }
    }

}

/*
 * Base activity that keeps fragment navigation, the toolbar's Up arrow and a single loading dialog
 * in step. Fragments go into a container with their class name as both tag and back-stack name, so
 * later calls can find or pop them by class. Back-stack changes and the explicit pops rerun
 * shouldDisplayHomeUp, so the Up arrow shows exactly while the stack is non-empty. Back and Up
 * both pop one entry first, and Back falls back to the default only on an empty stack.
 * activeHandler is paused and resumed with the activity.
 */
package com.Dranetra.base.ui.activities;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.ViewConfiguration;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.Dranetra.Donbass.base.R;
import com.Dranetra.base.utils.ActiveHandler;
import com.Dranetra.utils.CustomRecources;

import java.lang.reflect.Field;

public class BaseActivity extends AppCompatActivity  implements FragmentManager.OnBackStackChangedListener {


    /**
     * Gate for log(); while true, non-null messages go to logcat under this class's simple name.
     */
    static boolean inDebug = true;

    static String tag = BaseActivity.class.getSimpleName();
    public ActiveHandler activeHandler = new ActiveHandler();


    public static void log(String mes) {
        if (inDebug)
            if (mes != null)
                Log.i(tag, mes);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs during onCreate, so the changed flag is already set when the menu is first built.
        menuButtonHack();
        // Registered once here, so back-stack changes from any caller refresh the Up arrow.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    /**
     * Uses reflection to set ViewConfiguration's private sHasPermanentMenuKey to false, so the
     * framework treats the device as having no hardware menu key and shows an overflow button. If
     * the field is missing or cannot be set, the exception is swallowed and the device default
     * stays.
     */
    private void menuButtonHack() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {} // ignore
    }

    protected void bindBaseUI() {
        ButterKnife.bind(this);
    }

    protected boolean needLockOrientation() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up pops one fragment when there is one. The item is consumed either way, so on an
            // empty stack tapping Up does nothing rather than reaching the default handling.
            case android.R.id.home:
                if (haveBackStep()) {
                    navigateUp();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }



    @Override
    public void onPause() {
        super.onPause();
        activeHandler.pause();
    }


    @Override
    public void onResume()  {
        super.onResume();
        activeHandler.resume();
    }

    public void clearBackStack() {
        // A null name with INCLUSIVE pops every entry. The immediate variant finishes
        // synchronously, so the next line already sees an empty stack.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        shouldDisplayHomeUp();
    }


    protected boolean haveBackStep() {
        return (getSupportFragmentManager().getBackStackEntryCount() > 0);
    }

    public void navigateUp() {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onBackPressed() {
        // Back pops one fragment first; the default behavior runs only when the stack is empty.
        if (haveBackStep()) {
            navigateUp();
        } else {
            super.onBackPressed();
        }
    }

    public void showFragment(Fragment fragment, boolean addToBackStack) {
        showFragment(fragment, addToBackStack, R.id.container);
    }

    public void removeFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.remove(fragment);
        fragmentTransaction.commit();
    }

    public void showFragment(Fragment fragment, boolean addToBackStack, int container) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // replace removes whatever fragment the container held. The class-name tag lets
        // findFragmentByTag look the fragment up by class.
        fragmentTransaction.replace(container, fragment, fragment.getClass().getName());
        if (addToBackStack) {
            // The entry name equals the class name, which popToFragment relies on to pop by class.
            fragmentTransaction.addToBackStack(fragment.getClass().getName());
        }
        // commit is asynchronous, so the Up arrow is refreshed later by onBackStackChanged rather
        // than here.
        fragmentTransaction.commit();
    }

    public void popToFragment(Class<? extends Fragment> clazz) {
        // Pops back to and including the newest entry named after clazz, that is, the one added
        // when that class was shown with addToBackStack. If no entry has that name, nothing is
        // popped.
        getSupportFragmentManager().popBackStackImmediate(clazz.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        shouldDisplayHomeUp();
    }

    @Override
    public void onBackStackChanged() {
        shouldDisplayHomeUp();
    }

    public void shouldDisplayHomeUp() {
        // For example, after one addToBackStack the count is 1 and the arrow shows; popping that
        // entry brings the count to 0 and hides it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(haveBackStep());
    }



    private CustomRecources res;

    @Override
    public Resources getResources() {
        // Created lazily on the first call and reused, so every resource lookup through this
        // activity goes through the same CustomRecources wrapper.
        if (res == null)
        res = new CustomRecources(super.getResources());
        return res;
    }


    private ProgressDialog pdLoading;
    public void showLoadingDialog() {
        showLoadingDialog(null);
    }

    public void showLoadingDialog(int msgId) {
        // Zero is treated as "no resource", so the dialog shows with a null message instead of
        // passing an invalid id to getString.
        if (msgId != 0) {
            showLoadingDialog(getString(msgId));
        } else {
            showLoadingDialog();
        }

    }

    /**
     * One dialog is created on first use and reused. Later calls only update the message, and
     * show() is skipped while it is visible, so repeated calls never stack dialogs. Because
     * setCancelable(false) stops Back from dismissing it, hideLoadingDialog is the way to close
     * it.
     */
    public void showLoadingDialog(String msg) {
            if (pdLoading == null) {
                pdLoading = new ProgressDialog(this);
            }
            pdLoading.setCancelable(false);
            pdLoading.setMessage(msg);

            if (!pdLoading.isShowing()) {
                pdLoading.show();
            }

    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so a showing dialog is not left attached to the window
        // of a destroyed activity.
        if (pdLoading != null && pdLoading.isShowing())
            pdLoading.dismiss();
        super.onDestroy();
    }

    public void hideLoadingDialog() {
        // Posted to the UI thread so it can be called from background callbacks; the visibility
        // check runs when the runnable executes.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ( (pdLoading != null) && (pdLoading.isShowing()) ) {
                    pdLoading.dismiss();
                }
            }
        });

    }

}

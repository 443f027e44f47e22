/*
 * Application subclass that stores itself in a static field as soon as it is constructed, so
 * getContext() works anywhere in the process. onCreate forces AsyncTask to load, builds several
 * shared image display option sets and initializes the global ImageLoader with the default set. It
 * then creates the Billing object. That object's public key is read from AppSetup only when the
 * library asks for it, not during onCreate.
 */
package com.Dranetra.Donbass;

import android.graphics.Bitmap;

import androidx.multidex.MultiDexApplication;

import com.Dranetra.utils.CircleImageDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import org.solovyev.android.checkout.Billing;

public class MyApp extends MultiDexApplication {


    /**
     * Runs before onCreate, so static users such as AppSetup and Dependence can read the context
     * before the app has finished starting.
     */
    public MyApp() {
        instance = this;
    }

    private static MyApp instance;

    public static MyApp getContext() {
        return instance;
    }

    private static ImageLoader imageLoader;
    public DisplayImageOptions defaultDisplayOptions;
    public DisplayImageOptions defaultDisplayOptionsNoReset;
    public DisplayImageOptions circleDisplayOptions;
    public DisplayImageOptions circleDisplayOptionsNoAnim;
    public static DisplayImageOptions blurredImageOptions;
    public DisplayImageOptions circleSelectedDisplayOptions;
    public DisplayImageOptions circleSelectedDisplayOptionsNoAnim;

    private void initBilling() {
        // getPublicKey reads AppSetup each time it is called. The first such call parses
        // app_setup.xml, and a failed parse returns a null key.
        mBilling = new Billing(this, new Billing.DefaultConfiguration() {
            @Override
            public String getPublicKey() {
                return AppSetup.get().billingPublicKey;
            }
        });
    }

    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();

        // Base for every other option set: memory and disk caching, RGB_565 at 2 bytes per pixel
        // instead of 4, a 500 ms fade-in and clearing the view before each load.
        defaultDisplayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(500))
                .resetViewBeforeLoading(true)
                .build();

        // cloneFrom copies every default setting and then only the reset flag is overridden.
        defaultDisplayOptionsNoReset = new DisplayImageOptions.Builder()
                .cloneFrom(defaultDisplayOptions)
                .resetViewBeforeLoading(false)
                .build();

        // The four circle sets keep the default caching but replace the fade displayer. They
        // differ only in stroke color (hi_blue or main) and the final boolean passed to
        // CircleImageDisplayer.
        circleDisplayOptions = new DisplayImageOptions.Builder()
                .cloneFrom(defaultDisplayOptions)
                .displayer(new CircleImageDisplayer(
                        getResources().getColor(com.Dranetra.Donbass.base.R.color.hi_blue),
                        getResources().getDimension(com.Dranetra.Donbass.base.R.dimen.image_stroke_size),
                        true))
                .build();

        circleDisplayOptionsNoAnim = new DisplayImageOptions.Builder()
                .cloneFrom(defaultDisplayOptions)
                .displayer(new CircleImageDisplayer(
                        getResources().getColor(com.Dranetra.Donbass.base.R.color.hi_blue),
                        getResources().getDimension(com.Dranetra.Donbass.base.R.dimen.image_stroke_size),
                        false))
                .build();

        circleSelectedDisplayOptions = new DisplayImageOptions.Builder()
                .cloneFrom(defaultDisplayOptions)
                .displayer(new CircleImageDisplayer(
                        getResources().getColor(com.Dranetra.Donbass.base.R.color.main),
                        getResources().getDimension(com.Dranetra.Donbass.base.R.dimen.image_stroke_size),
                        true))
                .build();

        circleSelectedDisplayOptionsNoAnim = new DisplayImageOptions.Builder()
                .cloneFrom(defaultDisplayOptions)
                .displayer(new CircleImageDisplayer(
                        getResources().getColor(com.Dranetra.Donbass.base.R.color.main),
                        getResources().getDimension(com.Dranetra.Donbass.base.R.dimen.image_stroke_size),
                        false))
                .build();

        // The option sets are built first because this config takes defaultDisplayOptions. init
        // must finish before any image is requested through the loader.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(defaultDisplayOptions)
                .build();
        imageLoader.init(config);
    }

    /**
     * Returns null until onCreate has called initBilling.
     */
    public Billing getBilling() {
        return mBilling;
    }

    private Billing mBilling;

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            // Forces AsyncTask to be loaded and statically initialized here, on the thread running
            // onCreate; any failure is ignored.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
            // ignored
        }
        // The image loader is set up before billing; neither step depends on the other's result.
        initImageLoader();
        initBilling();
    }
}

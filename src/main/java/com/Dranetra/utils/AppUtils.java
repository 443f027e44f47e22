/*
 * Static helpers, each usable on its own: clipboard copy with a toast, battery-optimization checks
 * and settings, URL opening and a share chooser. It also picks dark or light swatches from a
 * Palette, chooses a channel's logo URI and shows a what's-new dialog. That dialog stores the last
 * shown version code in preferences and reuses rateApp and openURL for its buttons.
 */
package com.Dranetra.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;
import android.widget.Toast;

import androidx.palette.graphics.Palette;

import com.Dranetra.Donbass.Dependence;
import com.Dranetra.Donbass.Prefs;
import com.Dranetra.Donbass.base.R;
import com.Dranetra.Donbass.data.RadioChannel;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Utility methods for app
 */
public class AppUtils {


    public static void copyToClipboard(Context ctx, final String msg) {
        // Uses the older android.text ClipboardManager, whose setText stores plain text.
        ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(msg);
        // The toast shows the copied text followed by the copied string resource.
        Toast.makeText(ctx, msg + " " + ctx.getString(R.string.copied), Toast.LENGTH_SHORT).show();

    }

    public static void askIgnoreOptimization(Context ctx, int msgId) {
        // The battery-optimization settings screen exists from API 23 (M); on older versions this
        // does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // msgId must be a format string that takes the app name as its first argument.
            Toast.makeText(ctx, ctx.getString(msgId, ctx.getString(R.string.app_name)), Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            ctx.startActivity(intent);
        }
    }

    public static boolean isBatteryOptimized(Context ctx) {
        PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        String packageName = ctx.getPackageName();
        // Reports false on pre-M devices or when PowerManager is unavailable, so callers treat the
        // app as not optimized there.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && pm != null
                && !pm.isIgnoringBatteryOptimizations(packageName);
    }



    // open the app page so the user can rate it
    public static void rateApp(Context ctx) {
        openURL(ctx, Dependence.APP_URL);

    }

    public static boolean openURL(Context ctx, String url) {
        try {
            // Any failure, such as no activity able to view the URI, is caught and reported as
            // false instead of crashing the caller.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            ctx.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;

    }

    public static void shareDialog(Context ctx, String shareURL) {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TITLE, ctx.getString(R.string.share_with));
        share.putExtra(Intent.EXTRA_TEXT, shareURL);
        share.setType("text/plain");
        // The chooser shows the app picker on every share, titled with share_with.
        ctx.startActivity(Intent.createChooser(share, ctx.getString(R.string.share_with)));
    }




    /**
     * Dark preference order is muted, dark muted, dark vibrant, vibrant. For example, a palette
     * with only dark vibrant and vibrant returns dark vibrant, and a palette with none of the four
     * returns null.
     */
    public static Palette.Swatch getDarkSwatch(Palette palette) {
        Palette.Swatch swatch = null;
        if (palette.getMutedSwatch() != null) {
            swatch = palette.getMutedSwatch();

        } else if (palette.getDarkMutedSwatch() != null) {
            swatch = palette.getDarkMutedSwatch();

        } else if (palette.getDarkVibrantSwatch() != null) {
            swatch = palette.getDarkVibrantSwatch();

        } else if (palette.getVibrantSwatch() != null) {
            swatch = palette.getVibrantSwatch();
        }
        return swatch;

    }

    /**
     * Light preference order is light muted, light vibrant, vibrant, muted; the result is null
     * when the palette has none of them.
     */
    public static Palette.Swatch getLightSwatch(Palette palette) {
        Palette.Swatch swatch = null;

        if (palette.getLightMutedSwatch() != null) {
            swatch = palette.getLightMutedSwatch();

        } else if (palette.getLightVibrantSwatch() != null) {
            swatch = palette.getLightVibrantSwatch();

        } else if (palette.getVibrantSwatch() != null) {
            swatch = palette.getVibrantSwatch();

        } else if (palette.getMutedSwatch() != null) {
            swatch = palette.getMutedSwatch();

        }

        return swatch;

    }

    public static String getChannelLogo(RadioChannel channel) {
        String res = channel.logo;
        if (channel.isCustom) {
            res = "drawable://" + R.drawable.default_image;

        }

        return res;


    }


    /**
     * Shows when verifyCurrentVersion is false, or when the installed versionCode exceeds the
     * stored "version" (default 0). For example, stored 5 and current 6 shows the dialog and
     * stores 6, so the next verified call skips it.
     */
    static public void showWhatsNewDialog(final Context ctx, boolean verifyCurrentVersion) {
        int savedVersion = Prefs.getPrefs(ctx).getInt("version", 0);
        int currentVersion = 0;
        try {
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            // If the lookup fails, currentVersion stays 0. The dialog then appears only when forced, and 0 is
            // stored.
            currentVersion = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        if ( (!verifyCurrentVersion) || (currentVersion > savedVersion) ) {

            // clear the image disk cache
            ImageLoader.getInstance().clearDiskCache();


            //use a string resource to manage links text
            final SpannableString s = new SpannableString(ctx.getString(R.string.new_message));
            // Linkify.ALL adds spans for web addresses, email addresses, phone numbers and map
            // addresses found in the message.
            Linkify.addLinks(s, Linkify.ALL);

            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setTitle(R.string.new_title);
            builder.setMessage(s);
            builder.setPositiveButton(R.string.btn_ok,new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // cancel closes the dialog without further action.
                            dialog.cancel();
                        }
                    });
            builder.setNegativeButton(R.string.rate,new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            rateApp(ctx);
                        }
                    });
            builder.setNeutralButton(R.string.more,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    openURL(ctx, "https://station.example/zagruzki/");
                }
            });
            // show() builds and displays the dialog and returns it, so its message view can be
            // looked up below.
            AlertDialog d = builder.show();


            //Make the textview clickable. Must be called after show()
            if (d.findViewById(android.R.id.message) instanceof TextView) {
                ((TextView) d.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
            }

            // Stored even for a forced display, so a forced showing also counts as seen for the
            // current version.
            Prefs.getPrefs(ctx).edit().putInt("version", currentVersion).apply();


        }

    }


}

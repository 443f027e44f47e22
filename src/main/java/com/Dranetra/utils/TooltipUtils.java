/*
 * Shows an anchored tooltip at most MAX_SHOWN_COUNT times per ID, counting displays in preferences
 * under the prefix plus the ID. forceMake shows it regardless of the count and without delay, and
 * still increments the count.
 */
package com.Dranetra.utils;

import android.content.Context;
import android.view.View;

import com.Dranetra.Donbass.Prefs;
import com.Dranetra.Donbass.base.R;

import it.sephiroth.android.library.tooltip.Tooltip;

public class TooltipUtils {
    private static final String PREF_TOOLTIP_SHOWN = "pref_tooltip_shown1_";
    private static final int MAX_SHOWN_COUNT = 1;

    public static void showTooltip(Context ctx, int ID, View anchor, String message, Tooltip.Gravity gravity, boolean forceMake) {
        // For example, ID 7 reads "pref_tooltip_shown1_7"; a missing key counts as 0.
        int shownCount = Prefs.getPrefs(ctx).getInt(PREF_TOOLTIP_SHOWN + ID, 0);

        // With a maximum of 1, the first call for an ID shows the tooltip (0 < 1) and stores 1.
        // Later calls skip it unless forced.
        if ( (shownCount < MAX_SHOWN_COUNT) || (forceMake) ) {
            // Removes any tooltip already showing with this ID, so a forced show does not stack on
            // top of it.
            Tooltip.remove(ctx, ID);

            // Closes on touches inside the tooltip and ignores outside touches; the 15000 ms
            // passed below closes it automatically.
            Tooltip.ClosePolicy closePolicy = new Tooltip.ClosePolicy()
                    .insidePolicy(true, true)
                    .outsidePolicy(false, false);


            Tooltip.TooltipView view = Tooltip.make(
                    ctx,
                    new Tooltip.Builder(ID)
                            .anchor(anchor, gravity)
                            .closePolicy(closePolicy, 15000)
                            .text(message)
                            .withArrow(true)
                            .showDelay(forceMake ? 0 : 1000)
                            .fadeDuration(300)
                            .withOverlay(true)
                            .withStyleId(R.style.TooltipView)
                            .build()
            );

            view.show();

            // Incremented on forced displays too, so two forced shows leave a count of 2.
            Prefs.getPrefs(ctx).edit().putInt(PREF_TOOLTIP_SHOWN + ID, shownCount + 1).apply();

        }

    }
}

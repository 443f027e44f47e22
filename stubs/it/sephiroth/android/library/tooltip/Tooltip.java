// Stand-in for the sephiroth Android tooltip library (not served): a text view shown by its anchor in the activity's content, closed by a touch inside or by timeout; arrow, overlay and outside touches are not drawn or watched.
package it.sephiroth.android.library.tooltip;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class Tooltip {

    public enum Gravity {
        LEFT, RIGHT, TOP, BOTTOM, CENTER
    }

    public static TooltipView make(Context context, Builder builder) {
        return new TooltipView(context, builder);
    }

    public static boolean remove(Context context, int tooltipId) {
        for (TooltipView view : shown(context)) {
            if (view.builder.id == tooltipId) {
                view.hide();
                return true;
            }
        }
        return false;
    }

    public static void removeAll(Context context) {
        for (TooltipView view : shown(context)) {
            view.hide();
        }
    }

    private static List<TooltipView> shown(Context context) {
        List<TooltipView> res = new ArrayList<>();
        ViewGroup content = content(context);
        if (content != null) {
            for (int i = 0; i < content.getChildCount(); i++) {
                if (content.getChildAt(i) instanceof TooltipView)
                    res.add((TooltipView) content.getChildAt(i));
            }
        }
        return res;
    }

    private static ViewGroup content(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (ViewGroup) ((Activity) context).findViewById(android.R.id.content) : null;
    }

    public static class ClosePolicy {
        private boolean insideClose, insideConsume;

        public ClosePolicy insidePolicy(boolean close, boolean consume) {
            insideClose = close;
            insideConsume = consume;
            return this;
        }

        public ClosePolicy outsidePolicy(boolean close, boolean consume) {
            return this;
        }
    }

    public static class Builder {
        private final int id;
        private View anchor;
        private Gravity gravity = Gravity.BOTTOM;
        private ClosePolicy closePolicy = new ClosePolicy();
        private long closeTimeout;
        private CharSequence text;
        private long showDelay;
        private long fadeDuration;
        private int styleId;

        public Builder(int id) {
            this.id = id;
        }

        public Builder anchor(View view, Gravity gravity) {
            anchor = view;
            this.gravity = gravity;
            return this;
        }

        public Builder closePolicy(ClosePolicy policy, long milliseconds) {
            closePolicy = policy;
            closeTimeout = milliseconds;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder withArrow(boolean arrow) {
            return this;
        }

        public Builder showDelay(long milliseconds) {
            showDelay = milliseconds;
            return this;
        }

        public Builder fadeDuration(long milliseconds) {
            fadeDuration = milliseconds;
            return this;
        }

        public Builder withOverlay(boolean overlay) {
            return this;
        }

        public Builder withStyleId(int styleId) {
            this.styleId = styleId;
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    public static class TooltipView extends TextView {
        private final Builder builder;
        private final Handler handler = new Handler(Looper.getMainLooper());

        TooltipView(Context context, Builder builder) {
            super(context, null, 0, builder.styleId);
            this.builder = builder;
            setText(builder.text);
            setVisibility(INVISIBLE);
        }

        public void show() {
            ViewGroup content = content(getContext());
            if (content == null || getParent() != null)
                return;
            content.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reveal();
                }
            }, builder.showDelay);
        }

        public void hide() {
            handler.removeCallbacksAndMessages(null);
            // The view is removed at once with no fade-out, whereas the library's hide fades the
            // tooltip out over the fade duration first.
            if (getParent() != null)
                ((ViewGroup) getParent()).removeView(this);
        }

        private void reveal() {
            if (getParent() == null)
                return;
            place((View) getParent());
            setVisibility(VISIBLE);
            setAlpha(0f);
            animate().alpha(1f).setDuration(builder.fadeDuration);
            if (builder.closeTimeout > 0) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hide();
                    }
                }, builder.closeTimeout);
            }
        }

        private void place(View content) {
            View anchor = builder.anchor;
            if (anchor == null)
                return;
            int[] a = new int[2];
            int[] c = new int[2];
            anchor.getLocationInWindow(a);
            content.getLocationInWindow(c);
            int x = a[0] - c[0], y = a[1] - c[1];
            measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int w = getMeasuredWidth(), h = getMeasuredHeight();
            int aw = anchor.getWidth(), ah = anchor.getHeight();
            int tx = x + (aw - w) / 2, ty = y + (ah - h) / 2;
            switch (builder.gravity) {
                case TOP: ty = y - h; break;
                case BOTTOM: ty = y + ah; break;
                case LEFT: tx = x - w; break;
                case RIGHT: tx = x + aw; break;
                default: break;
            }
            setTranslationX(Math.max(0, Math.min(tx, content.getWidth() - w)));
            setTranslationY(Math.max(0, ty));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN && builder.closePolicy.insideClose) {
                hide();
                return builder.closePolicy.insideConsume;
            }
            return super.onTouchEvent(event);
        }
    }
}

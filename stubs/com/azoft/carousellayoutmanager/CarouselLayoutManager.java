// Stand-in for the azoft CarouselLayoutManager (not served): a LinearLayoutManager that centres its items.
package com.azoft.carousellayoutmanager;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CarouselLayoutManager extends LinearLayoutManager {

    public static final int INVALID_POSITION = RecyclerView.NO_POSITION;

    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private final List<OnCenterItemSelectionListener> onCenterItemSelectionListeners = new ArrayList<>();
    private CarouselZoomPostLayoutListener postLayoutListener;
    private int maxVisibleItems = 1;
    private int dragStartPosition = INVALID_POSITION;

    public interface OnCenterItemSelectionListener {
        void onCenterItemChanged(int adapterPosition);
    }

    /**
     * circleLayout is accepted for the callers; the list ends at its first and last items.
     */
    public CarouselLayoutManager(int orientation, boolean circleLayout) {
        // Unlike the azoft library, where a true circleLayout makes the carousel repeat endlessly,
        // this stub passes only the orientation on and ignores the flag.
        super(null, orientation, false);
    }

    public void setPostLayoutListener(CarouselZoomPostLayoutListener postLayoutListener) {
        this.postLayoutListener = postLayoutListener;
        requestLayout();
    }

    public void setMaxVisibleItems(int maxVisibleItems) {
        // In the azoft library this limits how many items are laid out on each side of the centre;
        // here it instead divides the list's width or height into item sizes, so 3 on a
        // 900-pixel-wide list gives items 300 pixels wide.
        this.maxVisibleItems = Math.max(1, maxVisibleItems);
        requestLayout();
    }

    public void addOnItemSelectionListener(OnCenterItemSelectionListener listener) {
        onCenterItemSelectionListeners.add(listener);
    }

    /**
     * @return the adapter position of the item nearest the centre, or INVALID_POSITION
     */
    public int getCenterItemPosition() {
        View center = snapHelper.findSnapView(this);
        return center == null ? INVALID_POSITION : getPosition(center);
    }

    private boolean isHorizontal() {
        return getOrientation() == HORIZONTAL;
    }

    private int getItemSize() {
        return (isHorizontal() ? getWidth() : getHeight()) / maxVisibleItems;
    }

    /* The free space on each side of the centred item, so the first and last items can be centred. */
    private int getSidePadding() {
        return ((isHorizontal() ? getWidth() : getHeight()) - getItemSize()) / 2;
    }

    @Override
    public int getPaddingLeft() {
        return isHorizontal() ? getSidePadding() : super.getPaddingLeft();
    }

    @Override
    public int getPaddingRight() {
        return isHorizontal() ? getSidePadding() : super.getPaddingRight();
    }

    @Override
    public int getPaddingTop() {
        return isHorizontal() ? super.getPaddingTop() : getSidePadding();
    }

    @Override
    public int getPaddingBottom() {
        return isHorizontal() ? super.getPaddingBottom() : getSidePadding();
    }

    @Override
    public boolean getClipToPadding() {
        return false;
    }

    @Override
    public void measureChildWithMargins(View child, int widthUsed, int heightUsed) {
        if (isHorizontal()) {
            child.getLayoutParams().width = getItemSize();
        } else {
            child.getLayoutParams().height = getItemSize();
        }
        super.measureChildWithMargins(child, widthUsed, heightUsed);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        transformChildren();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        transformChildren();
        return scrolled;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        transformChildren();
        return scrolled;
    }

    /**
     * A swipe that comes to rest on another item selects it; scrolls started from code select nothing.
     */
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_DRAGGING && dragStartPosition == INVALID_POSITION) {
            dragStartPosition = getCenterItemPosition();
        } else if (state == RecyclerView.SCROLL_STATE_IDLE && dragStartPosition != INVALID_POSITION) {
            int position = getCenterItemPosition();
            boolean changed = position != dragStartPosition;
            dragStartPosition = INVALID_POSITION;
            if (changed) {
                for (OnCenterItemSelectionListener listener : onCenterItemSelectionListeners) {
                    listener.onCenterItemChanged(position);
                }
            }
        }
    }

    private void transformChildren() {
        if (postLayoutListener == null || getItemSize() == 0) {
            return;
        }
        float center = (isHorizontal() ? getWidth() : getHeight()) / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childCenter = isHorizontal() ? (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f
                    : (getDecoratedTop(child) + getDecoratedBottom(child)) / 2f;
            postLayoutListener.transformChild(child, (childCenter - center) / getItemSize());
        }
    }
}

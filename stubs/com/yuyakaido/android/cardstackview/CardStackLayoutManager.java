/*
 * Stand-in for the card stack view library, which no registry here serves: lays out the top card
 * (and, unless StackFrom.None, the next two under it), drags it sideways with the RecyclerView's
 * own touch and fling handling, and moves to the next card when it is let go past a quarter of
 * the width.
 */
package com.yuyakaido.android.cardstackview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class CardStackLayoutManager extends RecyclerView.LayoutManager {
    private final CardStackListener listener;
    private StackFrom stackFrom = StackFrom.None;
    private float maxDegree = 20.0f;
    private int topPosition = 0;
    // Position last reported through onCardAppeared; -1 makes the next layout report again.
    private int appearedPosition = -1;

    public CardStackLayoutManager(Context context, CardStackListener listener) {
        this.listener = listener;
    }

    public void setStackFrom(StackFrom stackFrom) {
        this.stackFrom = stackFrom;
    }

    public void setMaxDegree(float maxDegree) {
        this.maxDegree = maxDegree;
    }

    public int getTopPosition() {
        return topPosition;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int count = stackFrom == StackFrom.None ? 1 : 3;
        // The deepest card is added first so the top card is drawn last, over the others.
        for (int i = Math.min(topPosition + count, state.getItemCount()) - 1; i >= topPosition; i--) {
            View card = recycler.getViewForPosition(i);
            addView(card);
            measureChildWithMargins(card, 0, 0);
            layoutDecoratedWithMargins(card, getPaddingLeft(), getPaddingTop(),
                    getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            int depth = i - topPosition;
            card.setTranslationX(0);
            card.setRotation(0);
            card.setScaleX(1 - 0.05f * depth);
            card.setScaleY(1 - 0.05f * depth);
            card.setTranslationY((stackFrom == StackFrom.Top ? -16 : 16) * depth);
        }
        // Reported after the layout pass, since the listener may call scrollToPosition again.
        if (topPosition < state.getItemCount() && topPosition != appearedPosition) {
            appearedPosition = topPosition;
            final View top = getChildAt(getChildCount() - 1);
            final int position = topPosition;
            top.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCardAppeared(top, position);
                }
            });
        }
    }

    @Override
    public void scrollToPosition(int position) {
        topPosition = position;
        appearedPosition = -1;
        requestLayout();
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        View top = getChildAt(getChildCount() - 1);
        if (top == null) {
            return 0;
        }
        top.setTranslationX(top.getTranslationX() - dx);
        float ratio = Math.max(-1, Math.min(1, top.getTranslationX() / getWidth()));
        top.setRotation(maxDegree * ratio);
        listener.onCardDragging(ratio < 0 ? Direction.Left : Direction.Right, Math.abs(ratio));
        return dx;
    }

    @Override
    public void onScrollStateChanged(int state) {
        View top = getChildAt(getChildCount() - 1);
        if (state != RecyclerView.SCROLL_STATE_IDLE || top == null || top.getTranslationX() == 0) {
            return;
        }
        if (Math.abs(top.getTranslationX()) < getWidth() / 4f) {
            top.setTranslationX(0);
            top.setRotation(0);
            listener.onCardCanceled();
            return;
        }
        listener.onCardDisappeared(top, topPosition);
        topPosition++;
        listener.onCardSwiped(top.getTranslationX() < 0 ? Direction.Left : Direction.Right);
        requestLayout();
    }
}

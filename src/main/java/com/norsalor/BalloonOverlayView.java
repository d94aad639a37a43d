/*
 * A frame layout balloon whose subclass builds its child views once, during construction, and
 * refills them for each item through setData; the bottom padding raises the content by the given
 * offset.
 */
package com.norsalor;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.maps.OverlayItem;

/**
 * The balloon shown over a map item. A subclass fills it in setupView and shows an item's fields
 * in setBalloonData.
 */
public abstract class BalloonOverlayView<Item extends OverlayItem> extends FrameLayout {

	public BalloonOverlayView(Context context, int balloonBottomOffset) {
		super(context);
		setPadding(0, 0, 0, balloonBottomOffset);
		// This runs from the superclass constructor, before the subclass's field initializers and
		// constructor body, so setupView must not rely on subclass fields.
		setupView(context, this);
	}

	protected abstract void setupView(Context context, ViewGroup parent);

	protected abstract void setBalloonData(Item item, ViewGroup parent);

	public void setData(Item item) {
		setBalloonData(item, this);
	}
}

/*
 * Balloon view for CustomOverlayItem map markers that shows only the item's title. setupView
 * inflates the balloon layout into the parent and keeps its title TextView. setBalloonData writes
 * into that field, so it relies on setupView having run first.
 */
package com.norsalor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.maps.OverlayItem;

public class CustomBalloonOverlayView<Item extends OverlayItem> extends BalloonOverlayView<CustomOverlayItem> {

	private TextView title;
	
    public CustomBalloonOverlayView(Context context, int balloonBottomOffset) {
        super(context,balloonBottomOffset);
    }

	@Override
	protected void setupView(Context context, final ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing parent attaches the layout and returns the parent, so the title is looked up
        // inside it.
        View view =inflater.inflate(R.layout.balloon_map_overlay, parent);
        title=(TextView)view.findViewById(R.id.balloon_item_title);
	}

	@Override
	protected void setBalloonData(CustomOverlayItem item, ViewGroup parent) {
		title.setText(item.getTitle());
	}
}

/*
 * Turns a list of colour strings into plain coloured cells: getView reuses or creates a bare View,
 * fixes its height and paints its background from the item at that position.
 */
package com.zalrivex.tinyapps;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Shows each "#RRGGBB" of the list as a cell of that colour.
 */
public class ColorgridAdapter extends ArrayAdapter<String> {

	public ColorgridAdapter(Context context, ArrayList<String> colors) {
		super(context, 0, colors);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = convertView != null ? convertView : new View(getContext());
		// The height of 40 is in pixels, and every cell gets the same height.
		cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 40));
		// Color.parseColor throws IllegalArgumentException on a string it cannot read, so every
		// item must be a valid colour.
		cell.setBackgroundColor(Color.parseColor(getItem(position)));
		return cell;
	}
}

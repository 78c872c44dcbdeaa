/*
 * Feeds a snapshot of the WebView's back/forward list to the ListView in the browser's history
 * popup, one row per entry in list order.
 */
package com.zalrivex.tinyapps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class BrowserHistoryAdapter extends BaseAdapter {

	Context context;
	WebBackForwardList list;
	
    public BrowserHistoryAdapter(Context packcontext, WebBackForwardList packlist) {
    	context = packcontext;
    	list = packlist;
    }
	
	@Override
	public int getCount() {
		return list.getSize();
	}

	@Override
	public Object getItem(int position) {
		return list.getItemAtIndex(position);
	}

	/**
	 * Every row reports id 0, so callers identify entries by position, as the history popup's
	 * click handler does with getItemAtIndex.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Inflates a new row on every call without using convertView. The view with id
	 * browser_historytime receives the entry's URL, and a missing favicon is passed on as a null
	 * bitmap.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.browser_historylistitem, null);
		TextView title = (TextView) rowView.findViewById(R.id.browser_historytitle);
		TextView url = (TextView) rowView.findViewById(R.id.browser_historytime);
		ImageView icon = (ImageView) rowView.findViewById(R.id.browser_historyicon);
		WebHistoryItem item = list.getItemAtIndex(position);
		title.setText(item.getTitle());
		url.setText(item.getUrl());
		icon.setImageBitmap(item.getFavicon());
		return rowView;
		
	}

}

/*
 * Lists paint file names, each with the last-modified time of the file of that name under "Tiny
 * Apps/Tiny Paint" on external storage. It reuses the notes row layout and its view ids. getView
 * inflates a new row on each call rather than recycling convertView.
 */
package com.zalrivex.tinyapps;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class CustomPaintAdapter extends ArrayAdapter<String> {
	Context context; 
	ArrayList paintnames;
	
	public CustomPaintAdapter(Context context, ArrayList pPaintNames) { 
		super(context, R.layout.notes_listitem, pPaintNames); 
		this.context = context;
	    this.paintnames = pPaintNames;

	} 
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) { 
	     
	   LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	   View rowView = inflater.inflate(R.layout.notes_listitem, parent, false);
	   TextView name = (TextView) rowView.findViewById(R.id.notes_name);
	   TextView lastedit = (TextView) rowView.findViewById(R.id.notes_lastedit);
	   File paintfile = new File(Environment.getExternalStorageDirectory().getPath()+"/Tiny Apps/Tiny Paint/"+paintnames.get(position).toString());
	   
	   Date lastModDate = new Date(paintfile.lastModified());
	   // toGMTString formats as "d MMM yyyy HH:mm:ss GMT"; a missing file gives time 0, which
	   // shows as "1 Jan 1970 00:00:00 GMT".
	   String lastmod = lastModDate.toGMTString();
	   
	   lastedit.setText(lastmod);
	   name.setText(paintnames.get(position).toString());

	   return rowView;

	}
}

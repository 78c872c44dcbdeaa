/*
 * Lists note file names, each with the last-modified time of the file of that name under "Tiny
 * Apps/Tiny Notes" on external storage. getView inflates a fresh row on every call instead of
 * reusing convertView, so each row reads its timestamp anew.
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

public class CustomNoteAdapter extends ArrayAdapter<String> {
	Context context; 
	ArrayList notenames;
	
	public CustomNoteAdapter(Context context, ArrayList pNoteNames) { 
		super(context, R.layout.notes_listitem, pNoteNames); 
		this.context = context;
	    this.notenames = pNoteNames;

	} 
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) { 
	     
	   LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	   View rowView = inflater.inflate(R.layout.notes_listitem, parent, false);
	   TextView name = (TextView) rowView.findViewById(R.id.notes_name);
	   TextView lastedit = (TextView) rowView.findViewById(R.id.notes_lastedit);
	   // The list element is used as the bare file name inside the notes folder.
	   File notefile = new File(Environment.getExternalStorageDirectory().getPath()+"/Tiny Apps/Tiny Notes/"+notenames.get(position).toString());
	   
	   // lastModified returns 0 for a missing file, so such a row shows the epoch, "1 Jan 1970
	   // 00:00:00 GMT".
	   Date lastModDate = new Date(notefile.lastModified());
	   String lastmod = lastModDate.toGMTString();
	   
	   lastedit.setText(lastmod);
	   name.setText(notenames.get(position).toString());

	   return rowView;

	}
}

/*
 * Lists recording file names, each with the last-modified time of the file of that name under
 * "Tiny Apps/Tiny Recorder" on external storage. getView inflates a new recordings row on each
 * call and does not recycle convertView.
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

public class CustomRecordingsAdapter extends ArrayAdapter<String> {
	Context context; 
	ArrayList recordingnames;
	
	public CustomRecordingsAdapter(Context context, ArrayList pRecordingNames) { 
		// The layout given to super is used only by ArrayAdapter's own getView, which is
		// overridden here; rows actually use recordings_listitem.
		super(context, R.layout.notes_listitem, pRecordingNames); 
		this.context = context;
	    this.recordingnames = pRecordingNames;

	} 
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) { 
	     
	   LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	   View rowView = inflater.inflate(R.layout.recordings_listitem, parent, false);
	   TextView name = (TextView) rowView.findViewById(R.id.recordings_name);
	   TextView lastedit = (TextView) rowView.findViewById(R.id.recorder_lastedit);
	   File recfile = new File(Environment.getExternalStorageDirectory().getPath()+"/Tiny Apps/Tiny Recorder/"+recordingnames.get(position).toString());
	   
	   // A missing file has lastModified 0, so its row shows "1 Jan 1970 00:00:00 GMT".
	   Date lastModDate = new Date(recfile.lastModified());
	   String lastmod = lastModDate.toGMTString();
	   
	   lastedit.setText(lastmod);
	   name.setText(recordingnames.get(position).toString());

	   return rowView;

	}
}

/*
 * Binds each entry of a list of semicolon-separated track strings to a row that shows the title,
 * the artist and a small album cover. getView reuses rows through a ViewHolder stored as the
 * view's tag. A background thread then posts the binding back onto the row's view, and the posted
 * code checks the holder's recorded position before it fills anything in. The cover comes from
 * getAlbumCover, which turns the sixth field into a MediaStore album-art content URI and uses the
 * play drawable when there is no art file or the id is not a number.
 */
package com.zalrivex.tinyapps;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class CustomMusicAdapter extends ArrayAdapter<String> {
	Context context; 
	/**
	 * The same list handed to the superclass; each element's toString needs at least six
	 * ';'-separated fields: index 0 title, 1 artist, 5 album id.
	 */
	ArrayList musicdetails;
	
	public CustomMusicAdapter(Context context, ArrayList pMusicDetails) { 
		super(context, R.layout.music_listitem, pMusicDetails); 
		this.context = context;
	    this.musicdetails = pMusicDetails;

	} 
	
	/**
	 * Caches a row's child views so findViewById runs once per inflated row; position records
	 * which list index the row was last asked to show.
	 */
	static class ViewHolder {
	    ImageView music_album;
	    TextView music_artist;
	    TextView music_title;
	    int position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) { 
	     
	   LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	
	   // reuse views
	   if (convertView == null) {
	       // A new row is inflated only when the list passes no recycled view; attachToRoot is
	       // false because the list attaches the row itself.
	       convertView = inflater.inflate(R.layout.music_listitem, parent, false);
	       // configure view holder
	       final ViewHolder viewHolder = new ViewHolder();
	       viewHolder.music_album = (ImageView) convertView.findViewById(R.id.music_albumcover);
	       viewHolder.music_artist = (TextView) convertView.findViewById(R.id.music_artist);
	       viewHolder.music_title = (TextView) convertView.findViewById(R.id.music_title);
	       convertView.setTag(viewHolder);
	   }
	
	   // fill data
	     final View view = convertView;
	   final ViewHolder holder = (ViewHolder) convertView.getTag();
	   // Overwritten on every call so the deferred binding below can tell whether this row has
	   // since been handed to a newer index.
	   holder.position = position;
	   
	    Thread thread = new Thread(new Runnable(){
	        public void run(){
	            view.post(new Runnable() {
	                public void run() {
	                    // skip if the row was recycled for another position meanwhile
	                    if (holder.position == position) {
	                    	// Example: "Song;Band;a;b;c;42" gives title "Song", artist "Band" and
	                    	// album id "42".
	                    	String[] separated = musicdetails.get(position).toString().split(";");
	                    		String title = separated[0]; 
	                    		String artist = separated[1];
	                    		String albumid = separated[5];
	                    		holder.music_album.setImageBitmap(getAlbumCover(albumid));
	                    		holder.music_artist.setText(artist);
	                    		holder.music_title.setText(title);
	                    }

	                }
	            });                            
	        }
	    });
	thread.start();   
	     
	    return convertView;
	}
	
	public Bitmap getAlbumCover(String albumId) {
		 
	    Bitmap bm = null;
	    Uri sArtworkUri;
	    Uri albumArtUri;
	    try
	    {
	        sArtworkUri = Uri.parse("content://media/external/audio/albumart");

	        albumArtUri = ContentUris.withAppendedId(sArtworkUri, Long.parseLong(albumId));

	        try {
	            bm = MediaStore.Images.Media.getBitmap(context.getContentResolver(), albumArtUri);
	        	// Found artwork is shrunk to 30 by 30 pixels with filtering; a null result gets
	        	// the play drawable instead.
	        	if (bm!=null){bm = Bitmap.createScaledBitmap(bm, 30, 30, true);}
	        	else {bm = BitmapFactory.decodeResource(context.getResources(),
   				     R.drawable.play);}
	        } catch (FileNotFoundException exception) {

	            // An album with no artwork file lands here and shows the play drawable.
	            exception.printStackTrace();
	            bm = BitmapFactory.decodeResource(context.getResources(),
				     R.drawable.play);
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    catch (NumberFormatException e) {
  			bm = BitmapFactory.decodeResource(context.getResources(),
			     R.drawable.play);
	    }

	    return bm;
	}
}

/*
 * Saves, deletes, checks and reads plain-text notes as .txt files, and reads them line by line
 * into an EditText. speicher only writes a file that does not exist yet. doesExist looks under the
 * Tiny Apps/Tiny Notes folder of external storage, while load and append open whatever path they
 * are given, unchanged.
 */
package com.zalrivex.tinyapps;

import android.content.Context;
import android.os.Environment;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class TextSaver {
	
	/**
	 * Acts only when external storage is mounted; otherwise nothing happens. The second string
	 * becomes the whole content of the new file. Returns whether that file was written.
	 */
	public boolean speicher(Context pActivity, String pFilepath, String pText) {
		
		  if ((Environment.getExternalStorageState()).equals(Environment.MEDIA_MOUNTED)) {
			  // The notes folder is created with its parents when it is missing, but the target
			  // file is built from the caller's path plus .txt, not from this folder.
			  File file = new File(Environment.getExternalStorageDirectory().getPath()+"/Tiny Apps/Tiny Notes");
			  if(!file.exists()) 
			  {    //wenn der Ordner noch nicht da ist
				  file.mkdirs();
			  }
			  
			    File myFile = new File(pFilepath+".txt");
		        // An existing file is never overwritten: the method falls through and returns
		        // false, as it also does when writing throws an IOException, which is swallowed
		        // here.
		        if(!myFile.exists()) //wenn die Datei noch nicht da ist, kann man sie erzeugen
		        { 
		            try (FileWriter fstream = new FileWriter(pFilepath+".txt");
			            BufferedWriter out = new BufferedWriter(fstream))
		            {
			            out.write(pText);
			            out.flush();
			            return true;
		            }
		           catch ( IOException e)
		            {
		            }
		            
		        }
		     
		    }  
		  return false;
		  }
	public void delete (Context pActivity, String pFilepath) {
		File file = new File (pFilepath+".txt");
		file.delete();
		}
	
	
	public boolean doesExist (String pFilepath) 
	{
		File external = Environment.getExternalStorageDirectory();
		String path = external.getPath()+"/Tiny Apps/Tiny Notes/"+pFilepath+".txt";
		
		File file = new File (path);
		return file.exists();
	}
	
	public void load(final String pFilepath, EditText pTextfeld )
	{
		// No .txt is appended here, so the caller passes the full file path.
		final File clickedNote = new File(pFilepath);
		
		try (BufferedReader br = new BufferedReader(new FileReader(clickedNote)))
		{
		      StringBuilder text = new StringBuilder();

		      String line;
	
		      while ((line = br.readLine()) != null) 
		      {
		        text.append(line);
		        // Every line, the last one included, is followed by '\n', so a file that ends
		        // without a newline gains one and an empty file gives an empty field.
		        text.append('\n');
		      }
		   
		      pTextfeld.setText(text.toString());
		      }
				catch (IOException e) 
			{
					String fehlermeldung = "Не удается открыть файл. Удалить его?";
					pTextfeld.setText(fehlermeldung);
			}
	 }
	
	public void append(final String pFilepath, EditText pTextfeld )
	{
		final File clickedNote = new File(pFilepath);
		
		try (BufferedReader br = new BufferedReader(new FileReader(clickedNote)))
		{
		      StringBuilder text = new StringBuilder();

		      String line;
	
		      while ((line = br.readLine()) != null) 
		      {
		        text.append(line);
		        text.append('\n');
		      }
		   
		      // The file text is added after the field's current text, but on a read error below
		      // the whole field is replaced by the message rather than appended to.
		      pTextfeld.setText(pTextfeld.getText().toString()+text.toString()); //anhaengen
		      }
				catch (IOException e) 
			{
					String fehlermeldung = "Не удается открыть файл. Удалить его?";
					pTextfeld.setText(fehlermeldung);
			}
	 }
}

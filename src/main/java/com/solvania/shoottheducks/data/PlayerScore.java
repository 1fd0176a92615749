package com.solvania.shoottheducks.data;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

public class PlayerScore {

	public String name;	
	public String country;
	public int id;
	public int score;
	public int lastweek;
	
	public int rank;
	
	private static char[] _country = new char[5];
	private static char[] _name = new char[128];
	
	private static Vector<String> nameDB = new Vector<String>(); 
	private static Vector<String> countryDB = new Vector<String>();
	
	/** Read a score message including player information */
	public void readFromStream(InputStreamReader reader) throws IOException {
		
		// Read basic id information
		id = NetworkManager.readInt(reader);
		for (int q=0;q<_name.length;q++)
			_name[q] = 0; // Clear previous
		int len = NetworkManager.readShort(reader);
		if (len > _name.length)
			_name = new char[len]; 
		readFully(reader,_name,len);
		name = new String(_name,0,len);
		
		if (nameDB.contains(name))
			name = nameDB.get(nameDB.indexOf(name));
		else
		    nameDB.add(name);
		
		// Country code
		for (int q=0;q<_country.length;q++)
			_country[q] = 0;
		len = NetworkManager.readShort(reader);
		if (len > _country.length)
			_country = new char[len];
		readFully(reader,_country,len);
		country = new String(_country,0,len);
		
		if (countryDB.contains(country))
			country = countryDB.get(countryDB.indexOf(country));
		else
		    countryDB.add(country);
		
		// Scores are stored as signed 32-bit ints
		score = NetworkManager.readInt(reader);
		
		// Score from past week
		lastweek = NetworkManager.readInt(reader);
		
	}
	
	/** A read may return fewer characters than asked for, so read until len have come */
	private static void readFully(InputStreamReader reader, char[] buffer, int len) throws IOException {
		for (int off = 0, n; off < len; off += n)
			if ((n = reader.read(buffer, off, len - off)) < 0)
				throw new EOFException();
	}
	
}

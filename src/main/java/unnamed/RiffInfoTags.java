/*
 * Builds a fixed table that pairs four-character RIFF INFO chunk ids with readable labels, held in
 * the package-visible tags vector for other code to read.
 */
package unnamed;

import java.util.Vector;

public final class RiffInfoTags 
{
	// Variables
	Vector tags;
	
	
	/**
	 * Each entry is a TagPair of id then label. The vector keeps insertion order, so any list
	 * built from it shows the tags in the order added here.
	 */
	public RiffInfoTags()
	{
		// Create tag list
		tags = new Vector(0);
		
		
		// Setup each tag
		tags.add (new TagPair("DISP", "Display name"));
		tags.add (new TagPair("IARL", "Archival location"));
		tags.add (new TagPair("IART", "Artist"));
		tags.add (new TagPair("ICMS", "Commissioned"));
		tags.add (new TagPair("ICMT", "Comments"));
		tags.add (new TagPair("ICOP", "Copyright"));
		tags.add (new TagPair("ICRD", "Creation date"));
		tags.add (new TagPair("ICRP", "Cropped"));
		tags.add (new TagPair("IDIM", "Dimensions"));
		tags.add (new TagPair("IDPI", "Dots Per Inch"));
		tags.add (new TagPair("IENG", "Engineer"));
		tags.add (new TagPair("IGNR", "Genre"));
		tags.add (new TagPair("IKEY", "Keywords"));
		tags.add (new TagPair("ILGT", "Lightness"));
		tags.add (new TagPair("IMED", "Medium"));
		tags.add (new TagPair("INAM", "Name"));
		tags.add (new TagPair("IPLT", "Palette Setting"));
		tags.add (new TagPair("IPRD", "Product"));
		tags.add (new TagPair("ISBJ", "Subject"));
		tags.add (new TagPair("ISFT", "Software"));
		tags.add (new TagPair("ISHP", "Sharpness"));
		tags.add (new TagPair("ISRC", "Source"));
		tags.add (new TagPair("ISRF", "Source Form"));
		tags.add (new TagPair("ITCH", "Technician"));
	}
}

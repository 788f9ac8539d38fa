/*
 * Keeps user preferences: folder paths, four paired recent-file lists, buffer settings and a
 * PrefFlags. It persists them with Java object streams to preferences.kpr in the user's home
 * folder. The constructor sets defaults and then calls load; if load fails, save writes those
 * defaults. save and load must stay in step field for field, and so must writeTo and readFrom,
 * which copy the same state to a TempFile. Each recent list is a names vector plus a paths vector
 * kept index-aligned by the addRecent methods, newest first. A separate static vector of
 * ExportSpec objects is searched by file path and reordered by the static methods.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

public class Preferences2 implements UndoRecord
{
	/**
	 * Set in the constructor before load runs, since both load and save open this file.
	 */
	private File preferencesFile;
	public String homeDir;
	public String projectDir;
	public String exportDir;
	public String midiDir;
	public String midiOutDir;
	public String loopsDir;
	public String loopsOutDir;

	public Vector recentNames; // names of recently used files
	public Vector recentPaths; // will be always in sync with recentNames

	public Vector recentSessionNames;
	/**
	 * Private, unlike the other lists; outside code reads it only through getRecentSessionPath.
	 */
	private Vector recentSessionPaths;

	public Vector recentViewNames;
	public Vector recentViewPaths;

	public Vector recentSelectNames;
	public Vector recentSelectPaths;

	public int channelCount;
	public int bufferSize;
	public int readBufferSize;

	// flags; persistable
	public PrefFlags flags;

	/**
	 * load resets this to 0 when the stored value exceeds 120.
	 */
	public int recentIndex;

	public String userHome;
	public boolean autoSave;

	/**
	 * Static, so every Preferences2 shares it; elements are cast to ExportSpec on read, and index
	 * 0 is the most recently promoted entry.
	 */
	public static Vector instances = new Vector();

	public Preferences2() {
		// A trailing separator is added so plain concatenation forms paths: "/home/user" becomes
		// "/home/user/", giving "/home/user/preferences.kpr" below.
		String userHomeStr = System.getProperty("user.home");	
		if (!userHomeStr.endsWith(File.separator)) {
			userHomeStr = userHomeStr + File.separator;
		}
		
		this.homeDir = new String(userHomeStr);
		this.projectDir = new String(userHomeStr);
		this.exportDir = new String(userHomeStr);
		// These four folders are relative names, unlike the home-based folders above.
		this.midiDir = new String("midi" + File.separator);
		this.midiOutDir = new String("midi" + File.separator);
		this.loopsDir = new String("loops" + File.separator);
		this.loopsOutDir = new String("loops" + File.separator);

		recentNames = new Vector(0);
		recentPaths = new Vector(0);

		recentSessionNames = new Vector(0); 
		recentSessionPaths = new Vector(0); 

		recentViewNames = new Vector(0);
		recentViewPaths = new Vector(0);

		recentSelectNames = new Vector(0);
		recentSelectPaths = new Vector(0);


		channelCount = 4;
		bufferSize = 24576;
		readBufferSize = 24576;
		flags = new PrefFlags();
		recentIndex = 0;
		userHome = new String(userHomeStr);
		this.preferencesFile = new File(userHomeStr + "preferences.kpr");
		this.autoSave = true;

		// if we cannot read persistable, write one with defaults chosen above
		if (!this.load()) {
			this.save();
		}
	}


	public final String getProjectDir() {
		return(this.projectDir);
	}


	public final void setProjectDir(String path) {
		this.projectDir = path;
	}


	public final String getExportDir() {
		return(this.exportDir);
	}


	public final void setExportDir(String path) {
		this.exportDir = path;
	}


	public final String getLoopsDir() {
		return(this.loopsDir);
	}


	public final void setLoopsDir(String path) {
		this.loopsDir = path;
	}

	public final int getRecentSessionCount() {
		return(this.recentSessionNames.size());
	}


	/**
	 * The index must be below getRecentSessionCount; Vector.get throws for any index outside the
	 * list.
	 */
	public final String getRecentSessionPath(int i) {
		return((String)this.recentSessionPaths.get(i));
	}

	public final int getRecentSelectCount() {
		return(this.recentSelectNames.size());
	}

	public final String getUserHome() {
		return(this.userHome);
	}

	/**
	 * The layout is eight strings, then eight vectors each written as an int count followed by its
	 * elements, then the ints, autoSave and finally the flags. load reads back in exactly this
	 * order. Returns false on any IOException.
	 */
	public final boolean save() {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(this.preferencesFile));
			out.writeObject(this.userHome);
			out.writeObject(this.homeDir);
			out.writeObject(this.projectDir);
			out.writeObject(this.exportDir);
			out.writeObject(this.midiDir);
			out.writeObject(this.midiOutDir);
			out.writeObject(this.loopsDir);
			out.writeObject(this.loopsOutDir);
			// The count goes before the elements because load reads the count and then exactly
			// that many objects.
			out.writeInt(this.recentNames.size());
			int i;

			for (i = 0; i < this.recentNames.size(); i++) {
				out.writeObject(this.recentNames.get(i));
			}

			out.writeInt(this.recentPaths.size());

			for (i = 0; i < this.recentPaths.size(); i++) {
				out.writeObject(this.recentPaths.get(i));
			}

			out.writeInt(this.recentSessionNames.size());

			for (i = 0; i < this.recentSessionNames.size(); i++) {
				out.writeObject(this.recentSessionNames.get(i));
			}

			out.writeInt(this.recentSessionPaths.size());

			for (i = 0; i < this.recentSessionPaths.size(); i++) {
				out.writeObject(this.recentSessionPaths.get(i));
			}

			out.writeInt(this.recentViewNames.size());

			for (i = 0; i < this.recentViewNames.size(); i++) {
				out.writeObject(this.recentViewNames.get(i));
			}

			out.writeInt(this.recentViewPaths.size());

			for (i = 0; i < this.recentViewPaths.size(); i++) {
				out.writeObject(this.recentViewPaths.get(i));
			}

			out.writeInt(this.recentSelectNames.size());

			for (i = 0; i < this.recentSelectNames.size(); i++) {
				out.writeObject(this.recentSelectNames.get(i));
			}

			out.writeInt(this.recentSelectPaths.size());

			for (i = 0; i < this.recentSelectPaths.size(); i++) {
				out.writeObject(this.recentSelectPaths.get(i));
			}

			out.writeInt(this.channelCount);
			out.writeInt(this.bufferSize);
			out.writeInt(4); // fixed value, ignored on load
			out.writeInt(this.readBufferSize);
			out.writeInt(196608); // fixed value, ignored on load
			out.writeInt(this.recentIndex);
			out.writeBoolean(this.autoSave);
            // On a flags failure the stream is still flushed and closed before returning false.
            if (!this.flags.writeFlags(out)) {
            	out.flush();
            	out.close();
            	return(false);
            }
			out.flush();
			out.close();
			return(true);
		}
		catch (IOException e) {
			return(false);
		}
	}


	/**
	 * Reads fields in save's order. A missing file or any other IOException, or a
	 * ClassNotFoundException, yields false. Fields read before the failure keep their loaded
	 * values, and the constructor then saves whatever state is left.
	 */
	private boolean load() {
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(this.preferencesFile));
			this.userHome = (String)in.readObject();
			this.homeDir = (String)in.readObject();
			this.projectDir = (String)in.readObject();
			this.exportDir = (String)in.readObject();
			this.midiDir = (String)in.readObject();
			this.midiOutDir = (String)in.readObject();
			this.loopsDir = (String)in.readObject();
			this.loopsOutDir = (String)in.readObject();

			// The vector is created if null, then cleared, so loaded entries replace the defaults
			// instead of being appended.
			if (this.recentNames == null) {
				this.recentNames = new Vector(0);
			}
			
			this.recentNames.removeAllElements();
			int size = in.readInt();
			int i;

			for (i = 0; i < size; i++) {
				this.recentNames.add((String)in.readObject());
			}

			if (this.recentPaths == null) {
				this.recentPaths = new Vector(0);
			}
			
			this.recentPaths.removeAllElements();
			size = in.readInt();

			for (i = 0; i < size; i++) {
				this.recentPaths.add((String)in.readObject());
			}

			if (this.recentSessionNames == null) {
				this.recentSessionNames = new Vector(0);
			}
			
			this.recentSessionNames.removeAllElements();
			size = in.readInt();

			for (i = 0; i < size; i++) {
				this.recentSessionNames.add((String)in.readObject());
			}

			if (this.recentSessionPaths == null) {
				this.recentSessionPaths = new Vector(0);
			}
			
			this.recentSessionPaths.removeAllElements();
			size = in.readInt();

			for (i = 0; i < size; i++) {
				this.recentSessionPaths.add((String)in.readObject());
			}

			if (this.recentViewNames == null) {
				this.recentViewNames = new Vector(0);
			}
			
			this.recentViewNames.removeAllElements();
			size = in.readInt();

			for (i = 0; i < size; i++) {
				this.recentViewNames.add((String)in.readObject());
			}

			if (this.recentViewPaths == null) {
				this.recentViewPaths = new Vector(0);
			}
			
			this.recentViewPaths.removeAllElements();
			size = in.readInt();

			for (i = 0; i < size; i++) {
				this.recentViewPaths.add((String)in.readObject());
			}

			if (this.recentSelectNames == null) {
				this.recentSelectNames = new Vector(0);
			}
			
			this.recentSelectNames.removeAllElements();
			size = in.readInt();

			for (i = 0; i < size; i++) {
				this.recentSelectNames.add((String)in.readObject());
			}

			if (this.recentSelectPaths == null) {
				this.recentSelectPaths = new Vector(0);
			}
			
			this.recentSelectPaths.removeAllElements();
			size = in.readInt();

			for (i = 0; i < size; i++) {
				this.recentSelectPaths.add((String)in.readObject());
			}

			this.channelCount = in.readInt();
			this.bufferSize = in.readInt();
			// Skips one of the two fixed values that save writes.
			in.readInt();
			this.readBufferSize = in.readInt();
			in.readInt();
			this.recentIndex = in.readInt();
			if (this.recentIndex > 120) {
				this.recentIndex = 0; // out of range, reset
			}
			this.autoSave = in.readBoolean();
			// Flags are read last, matching save; their failure makes the whole load report false.
			if (!this.flags.readFlags(in)) {
				in.close();
				return(false);
			}
			in.close();
			return(true);
		}
		catch (IOException e) {
			return(false);
		}
		catch (ClassNotFoundException ce) {
			return(false);
		}
	}


	/**
	 * The TempFile layout differs from save's: it has no fixed placeholder ints, and each vector
	 * goes out in one writeStrings call. readFrom must mirror this order.
	 */
	@Override
	public final boolean writeTo(TempFile out) {
		try {
			out.writeString(this.userHome);
			out.writeString(this.homeDir);
			out.writeString(this.projectDir);
			out.writeString(this.exportDir);
			out.writeString(this.midiDir);
			out.writeString(this.midiOutDir);
			out.writeString(this.loopsDir);
			out.writeString(this.loopsOutDir);
			out.writeStrings(this.recentNames);
			out.writeStrings(this.recentPaths);
			out.writeStrings(this.recentSessionNames); 
			out.writeStrings(this.recentSessionPaths); 
			out.writeStrings(this.recentViewNames); 
			out.writeStrings(this.recentViewPaths); 
			out.writeStrings(this.recentSelectNames); 
			out.writeStrings(this.recentSelectPaths); 
			out.writeInt(this.channelCount);
			out.writeInt(this.bufferSize);
			out.writeInt(this.readBufferSize);
			out.writeInt(this.recentIndex);
			out.writeBoolean(this.autoSave);

			if (this.flags.writeTo(out)) {
				return(true);
			}
			else {
				return(false);
			}
		}
		catch (IOException e) {
			return(false);
		}
	}
	

	@Override
	public final boolean readFrom(TempFile in) {
		try {
			this.userHome = in.readString();
			this.homeDir = in.readString();
			this.projectDir = in.readString();
			this.exportDir = in.readString();
			this.midiDir = in.readString();
			this.midiOutDir = in.readString();
			this.loopsDir = in.readString();
			this.loopsOutDir = in.readString();
			// The vector references are replaced with whatever readStrings returns, rather than
			// being cleared and refilled as in load.
			this.recentNames = in.readStrings();
			this.recentPaths = in.readStrings();
			this.recentSessionNames = in.readStrings();
			this.recentSessionPaths = in.readStrings();
			this.recentViewNames = in.readStrings();
			this.recentViewPaths = in.readStrings();
			this.recentSelectNames = in.readStrings();
			this.recentSelectPaths = in.readStrings();
			this.channelCount = in.readInt();
			this.bufferSize = in.readInt();
			this.readBufferSize = in.readInt();
			this.recentIndex = in.readInt();
			this.autoSave = in.readBoolean();
				
			if (this.flags.readFrom(in)) {
				return(true);
			}
			else {
				return(false);
			}
		}
		catch (IOException e) {
			return(false);
		}
	}


	/**
	 * An entry matches only when both the name and the path are equal; if several match, the last
	 * one found wins. A new file goes on top, and a known one is moved to the top.
	 */
	public final void addRecent(File filePath) {
		int foundIndex = -1;
		int i;

		for (i = 0; i < this.recentNames.size(); i++) {
			if (filePath.getName().equals((String)this.recentNames.get(i))) {
				if (filePath.getPath().equals((String)this.recentPaths.get(i))) {
					foundIndex = i;
				}
			}
		}

		if (foundIndex < 0) { // new item
			this.recentNames.add(0, filePath.getName()); // at top

			// Drops the oldest entry once a sixth is added. For example, [a,b,c,d,e] plus f gives
			// [f,a,b,c,d].
			if (this.recentNames.size() > 5) {
				this.recentNames.remove(5);
			}

			this.recentPaths.add(0, filePath.getPath()); // at top

			if (this.recentPaths.size() > 5) {
				this.recentPaths.remove(5);
			}
		}
		else { // previously opened file, move to top
			// Removal and insertion at the same indexes in both vectors keep names and paths
			// aligned, and the size is unchanged. For example, adding c to [a,b,c,d,e] gives
			// [c,a,b,d,e].
			this.recentNames.remove(foundIndex);
			this.recentNames.add(0, filePath.getName()); // at top
			this.recentPaths.remove(foundIndex);
			this.recentPaths.add(0, filePath.getPath()); // at top
		}
	}


	/**
	 * Same rules as addRecent, applied to the session lists.
	 */
	public final void addRecentSession(File filePath) {
		int foundIndex = -1;
		int i;

		for (i = 0; i < this.recentSessionNames.size(); i++) {
			if (filePath.getName().equals((String)this.recentSessionNames.get(i))) {
				if (filePath.getPath().equals((String)this.recentSessionPaths.get(i))) {
					foundIndex = i;
				}
			}
		}

		if (foundIndex < 0) { // new item
			this.recentSessionNames.add(0, filePath.getName()); // at top

			if (this.recentSessionNames.size() > 5) {
				this.recentSessionNames.remove(5);
			}

			this.recentSessionPaths.add(0, filePath.getPath()); // at top

			if (this.recentSessionPaths.size() > 5) {
				this.recentSessionPaths.remove(5);
			}
		}
		else { // previously opened file, move to top
			this.recentSessionNames.remove(foundIndex);
			this.recentSessionNames.add(0, filePath.getName()); // at top
			this.recentSessionPaths.remove(foundIndex);
			this.recentSessionPaths.add(0, filePath.getPath()); // at top
		}
	}


	/**
	 * Same rules as addRecent, applied to the view lists.
	 */
	public final void addRecentView(File filePath) {
		int foundIndex = -1;
		int i;

		for (i = 0; i < this.recentViewNames.size(); i++) {
			if (filePath.getName().equals((String)this.recentViewNames.get(i))) {
				if (filePath.getPath().equals((String)this.recentViewPaths.get(i))) {
					foundIndex = i;
				}
			}
		}

		if (foundIndex < 0) { // new item
			this.recentViewNames.add(0, filePath.getName()); // at top

			if (this.recentViewNames.size() > 5) {
				this.recentViewNames.remove(5);
			}

			this.recentViewPaths.add(0, filePath.getPath()); // at top

			if (this.recentViewPaths.size() > 5) {
				this.recentViewPaths.remove(5);
			}
		}
		else { // previously opened file, move to top
			this.recentViewNames.remove(foundIndex);
			this.recentViewNames.add(0, filePath.getName()); // at top
			this.recentViewPaths.remove(foundIndex);
			this.recentViewPaths.add(0, filePath.getPath()); // at top
		}
	}


	/**
	 * Same rules as addRecent, applied to the select lists.
	 */
	public final void addRecentSelect(File filePath) {
		int foundIndex = -1;
		int i;

		for (i = 0; i < this.recentSelectNames.size(); i++) {
			if (filePath.getName().equals((String)this.recentSelectNames.get(i))) {
				if (filePath.getPath().equals((String)this.recentSelectPaths.get(i))) {
					foundIndex = i;
				}
			}
		}

		if (foundIndex < 0) { // new item
			this.recentSelectNames.add(0, filePath.getName()); // at top

			if (this.recentSelectNames.size() > 5) {
				this.recentSelectNames.remove(5);
			}

			this.recentSelectPaths.add(0, filePath.getPath()); // at top

			if (this.recentSelectPaths.size() > 5) {
				this.recentSelectPaths.remove(5);
			}
		}
		else { // previously opened file, move to top
			this.recentSelectNames.remove(foundIndex);
			this.recentSelectNames.add(0, filePath.getName()); // at top
			this.recentSelectPaths.remove(foundIndex);
			this.recentSelectPaths.add(0, filePath.getPath()); // at top
		}
	}

	/**
	 * Returns the most recently promoted entry, or null when the list is empty.
	 */
	public static ExportSpec getFirstInstance()
	{
		if (Preferences2.instances.size()>0)
			return((ExportSpec)Preferences2.instances.get(0));
		else
			return(null);
	}

	/**
	 * Out-of-range indexes give null instead of an exception.
	 */
	public static ExportSpec getInstance(int i)
	{
		if ((i<0) || (i >= Preferences2.instances.size()))
			return(null);
		else
			return((ExportSpec)Preferences2.instances.get(i));
	}

	/**
	 * Moves the first entry whose file path equals the argument to the front, and does nothing if
	 * none matches. For [A,B,C], promoting C gives [C,A,B,C] after the insert and [C,A,B] after
	 * the removal.
	 */
	public static void promoteInstance(File file)
	{
		int i;
		ExportSpec p;

		for (i=0; i<Preferences2.instances.size(); i++)
		{
			p = (ExportSpec)Preferences2.instances.get(i);
			if (file.getPath().equals(p.file.getPath()))
				break;
		}

		// if instance not found just leave now
		if (i>=Preferences2.instances.size())
			return;
		else
		{ // move instance to top
			Preferences2.instances.insertElementAt(Preferences2.instances.get(i),0);
			// i + 1 because the insert at 0 shifted the original entry one place down.
			Preferences2.instances.removeElementAt(i + 1);
		}
	}

	/**
	 * Removes only the first entry whose file path matches; does nothing if none does.
	 */
	public static void removeInstance(File file)
	{
		int i;
		ExportSpec p;

		for (i=0; i<Preferences2.instances.size(); i++)
		{
			p = (ExportSpec)Preferences2.instances.get(i);
			if (file.getPath().equals(p.file.getPath()))
				break;
		}

		// if instance not found just leave now
		if (i>=Preferences2.instances.size())
			return;
		else
		{
			Preferences2.instances.remove(i);
		}
	}
}

/*
 * A panel holding one audio file plus a playback position and mute, solo, other-solo and highlight
 * flags. The setters copy each flag onto a field of the WaveformFile2: muted goes to paused,
 * soloed to ready and otherSoloed to exhausted. writeState/readState move this state through
 * object streams, and writeTo/readFrom move it through a TempFile; each reader must consume fields
 * in exactly its writer's order. Reading reopens the audio by its stored path, turns the panel red
 * when that path is gone, and converts audio that is not 44.1 kHz 16-bit into a new file. loadFile
 * and replaceFile swap in a new file and push the stored position and flags onto it.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public final class LoopPanel extends JPanel implements UndoRecord
{
	public WaveformFile2 audioFile;

	/**
	 * getGain and setGain read and write this value, which setGain also passes to the audio file's
	 * setPosition.
	 */
	double position;

	private boolean muted;

	private boolean soloed;

	private boolean otherSoloed;

	boolean highlighted;

	private static Color normalColor = new Color(90, 86, 81);

	private static Color highlightColor = new Color(150, 144, 136);

	/**
	 * Set when readState cannot find the stored path, and cleared again by loadFile. While it is
	 * set, setHighlighted keeps the panel red.
	 */
	public boolean missingFile;

	/**
	 * Only writeTo and readFrom use this value; readFrom copies it over position.
	 */
	double savedPosition;

	public final WaveformFile2 getAudioFile()
	{
		return audioFile;
	}

	public final double getGain()
	{
		return position;
	}

	public final void setGain(double newPosition)
	{
		position = newPosition;
		if(audioFile!=null)
		{
			audioFile.setPosition(newPosition);
		}
	}

	/**
	 * Colour priority is: missing file first (red), then highlighted, then normal.
	 */
	public final void setHighlighted(boolean highlight)
	{
		highlighted = highlight;
		if(missingFile)
		{
			this.setBackground(Color.red);
		}
		else if(highlighted)
		{
			this.setBackground(highlightColor);
		}
		else
		{
			this.setBackground(normalColor);
		}
	}

	/**
	 * Writes the position, the four flags, then a presence flag, followed by the path only when a
	 * file is held. savedPosition is not part of this format. Returns false on the first
	 * IOException.
	 */
	public final boolean writeState(java.io.ObjectOutputStream oos)
	{
		try
		{
			oos.writeDouble(position);
			oos.writeBoolean(muted);
			oos.writeBoolean(soloed);
			oos.writeBoolean(otherSoloed);
			oos.writeBoolean(highlighted);
			//Record whether or not there is a file
			if(audioFile!=null)
			{
				oos.writeBoolean(true);
				// Write the file path
				BeatSettings.writePath(oos, audioFile.path);
			}
			else oos.writeBoolean(false);
		}
		catch(java.io.IOException exc)
		{
			return false;
		}
		return true;
	}

	/**
	 * Same layout as writeState, but with savedPosition placed right after position and the path
	 * written through TempFile.writeString.
	 */
	public final boolean writeTo(TempFile u)
	{
		try
		{
			u.writeDouble(position);
			u.writeDouble(savedPosition);
			u.writeBoolean(muted);
			u.writeBoolean(soloed);
			u.writeBoolean(otherSoloed);
			u.writeBoolean(highlighted);
			//Record whether or not there is a file
			if(audioFile!=null)
			{
				u.writeBoolean(true);
				// Write the file path
				u.writeString(audioFile.path);
			}
			else u.writeBoolean(false);
		}
		catch(java.io.IOException exc)
		{
			return false;
		}
		return true;
	}

	/**
	 * Reads in writeState's order. A missing path sets missingFile and leaves any file already
	 * held in place. A file that fails to open, a failed conversion, or any exception ends the
	 * read with false.
	 */
	public final boolean readState(java.io.ObjectInputStream ois)
	{
		try
		{
			position = ois.readDouble();
			muted = ois.readBoolean();
			soloed = ois.readBoolean();
			otherSoloed = ois.readBoolean();
			highlighted = ois.readBoolean();
		}
		catch(java.io.IOException exc)
		{
			return false;
		}

		// The colour is applied before the file is checked; a missing file then overrides it with
		// red below.
		setHighlighted(highlighted);
		String filename=null;
		File temp=null;
		try
		{
			boolean loadAudio;
			loadAudio=ois.readBoolean();
			if(loadAudio)
			{
				filename = BeatSettings.readPath(ois);
				temp = new File(filename);
				if(!temp.exists())
				{
					filename = null;
					missingFile = true;
					setBackground(Color.red);
				}
				if(filename!=null)
				{
					audioFile = new WaveformFile2(filename,"r",false);
					if(audioFile.failed) return false;
					audioFile.readHeader(); // the format is known once the header is read
				}
				if(audioFile!=null)
				{
					//check the sample rate
					if(!(audioFile.getFormat().getSampleRate()==44100f && audioFile.getFormat().getSampleSizeInBits()==16))
					{
						String errorString=new String("The file ");
						errorString+=audioFile.path;
						errorString+=" has sample or bit rate that does not correspond to the required loop builder sample or bit rate.  The file will be converted to a temporary file";

						JOptionPane.showMessageDialog(CurvePoint.frame,errorString,"Warning",JOptionPane.WARNING_MESSAGE);
						//Build an alternative file name
						String second=BeatSettings.nextFreeName(audioFile.path);
						//Convert the file to the loop builder's rate and bits
						audioFile.close();
						if(!BeatSettings.convertAudio(new File(filename),new File(second),new javax.sound.sampled.AudioFormat(44100f,16,audioFile.getFormat().getChannels(),true,false))) return false;
						audioFile=new WaveformFile2(second,"r",false);
					}
				}
			}
		}
		catch(java.io.IOException exc)
		{
			return false;
		}
		catch(ClassNotFoundException exc)
		{
			return false;
		}
		//Make sure the new audio file points to the saved position
		if(audioFile!=null)
		{
			audioFile.readHeader();
			audioFile.setPosition(position);
		}
		return true;
	}

	/**
	 * Reads in writeTo's order.
	 */
	public final boolean readFrom(TempFile u)
	{
		try
		{
			position = u.readDouble();
			savedPosition = u.readDouble();
			muted = u.readBoolean();
			soloed = u.readBoolean();
			otherSoloed = u.readBoolean();
			highlighted = u.readBoolean();
		}
		catch(java.io.IOException exc)
		{
			return false;
		}
		this.setHighlighted(highlighted);
		String filename=null;
		// The first double read is replaced here, so the file is positioned at savedPosition.
		position=savedPosition;
		try
		{
			boolean loadAudio;
			loadAudio=u.readBoolean();
			if(loadAudio)
			{
				filename = u.readString();
				// The current file object is reused when its path matches the stored one, and a
				// new WaveformFile2 is opened only when the path differs. A false presence flag
				// leaves the current file unchanged.
				if(audioFile==null || !audioFile.path.equals(filename)) audioFile = new WaveformFile2(filename,"r",false);
				if(audioFile.failed) return false;
			}
		}
		catch(java.io.IOException exc)
		{
			return false;
		}
		//Make sure the new audio file points to the saved position
		if(audioFile!=null)
		{
			audioFile.readHeader();
			audioFile.setPosition(position);
		}
		this.revalidate();
		this.repaint();
		return true;
	}

	public final void setSoloed(boolean value)
	{
		if(audioFile!=null) audioFile.ready=value;
		soloed = value;
	}

	public final void setOtherSoloed(boolean value)
	{
		if(audioFile!=null) audioFile.exhausted=value;
		otherSoloed = value;
	}

	public final void setMuted(boolean value)
	{
		if(audioFile!=null) audioFile.paused=value;
		muted = value;
	}

	/**
	 * audioFile must be set before this is called. A failed close shows an error dialog and
	 * returns false.
	 */
	public final boolean closeFile()
	{
		//Close the last file
		try
		{
			audioFile.close();
			return true;
		}
		catch(IOException exc)
		{
			String string=new String("Error closing ");
			string+=audioFile.path;
			JOptionPane.showMessageDialog(CurvePoint.frame,string,"Error",JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	/**
	 * Opens the file and requires readHeader to return 0. It then copies position and the three
	 * flags onto the new file using the same field mapping as the setters, clears missingFile and
	 * refreshes the colour.
	 */
	public final boolean loadFile(File file)
	{
		try
		{
			audioFile = new WaveformFile2(file.getPath(),(new String("r")),false);
			if(audioFile.failed) return false;
		}
		catch(IOException exc)
		{
			return false;
		}
		int returnValue=audioFile.readHeader();
		if(returnValue!=0)
		{
			return false;
		}
		//Apply the stored position and flags to the new file
		audioFile.setPosition(position);
		audioFile.paused=muted;
		audioFile.ready=soloed;
		audioFile.exhausted=otherSoloed;
		missingFile=false;
		this.setHighlighted(highlighted);
		return true;
	}

	/**
	 * Does nothing and reports success unless the held file's path equals oldFile's path.
	 * Otherwise it loads newFile, swaps the old file for the new one in the host, copies state
	 * from the old file to the new one, and closes the old file. A failed load leaves the host
	 * untouched.
	 */
	public final boolean replaceFile(File oldFile, File newFile, Track2 host)
	{
		//If it doesn't have the replaced file, nothing to do
		if(!audioFile.path.equals(oldFile.getPath())) return true;
		//Keep the old file to hand over and close
		WaveformFile2 old=audioFile;
		if(!this.loadFile(newFile))
		{
			return false;
		}
		host.removeWaveform(old);
		host.addWaveform(audioFile);
		audioFile.copyState(old);
		try
		{
			if(old!=null) old.close();
		}
		catch(IOException exc)
		{
			return false;
		}
		return true;
	}

	/**
	 * Starts with no file, disabled, a 20×40 preferred size and the normal colour. savedPosition
	 * matches position from the start.
	 */
	public LoopPanel()
	{
		//Make a default size for this
		this.setPreferredSize(new Dimension(20, 40));
		//make a default border style
		setBorder(BorderFactory.createRaisedBevelBorder());
		//start with the normal background colour
		setBackground(normalColor);
		setEnabled(false);
		//Begin without a wave form file
		audioFile = null;
		position = 0;
		muted = false;
		soloed = false;
		otherSoloed = false;
		highlighted = false;
		missingFile = false;
		savedPosition = position;
	}
}

package unnamed;

import java.io.File;
import java.io.IOException;

/** This class implements an UndoRecord storing the state of a track. */
public final class TrackStateCodec implements UndoRecord
{

	/** The state of the track */
	LoopPanel trackState;

	/** The EditorHost notified when the track's file changes */
	Track2 fileIo;
	
	/**
	 * Construct a new TrackStateCodec
	 */
	public TrackStateCodec()
	{
		// Both must be set before writeTo or readFrom runs. Both methods dereference trackState,
		// and readFrom calls fileIo when the file changes.
		trackState = null;
		fileIo = null;
	}
	
	/**
	 * Write an UndoRecord to a temporary file
	 * @param destination the temporary file for the UndoRecord to be written to
	 * @return true if the UndoRecord was succesfully written; false if not
	 */
	@Override
	public final boolean writeTo(TempFile destination)
	{
		try
		{
			// Layout: highlight flag, presence flag, then (with a file) position, length,
			// selection start, selection length and three flags, and finally the path, or ""
			// without a file. readFrom reads in this order.
			destination.writeBoolean(trackState.highlighted);
			if (trackState.audioFile == null)
			{
				destination.writeBoolean(false);
			}
			else
			{
				destination.writeBoolean(true);
				destination.writeDouble(trackState.audioFile.position);
				destination.writeDouble(trackState.audioFile.length);
				destination.writeDouble(trackState.audioFile.selectionStart);
				destination.writeDouble(trackState.audioFile.selectionLength);
				destination.writeBoolean(trackState.audioFile.exhausted);
				destination.writeBoolean(trackState.audioFile.paused);
				destination.writeBoolean(trackState.audioFile.ready);
			}
			destination.writeString(trackState.audioFile == null ? "" : trackState.audioFile.path);
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * Read an UndoRecord from a temporary file
	 * @param source the temporary file for the UndoRecord to be read from
	 * @return true if the UndoRecord was succesfully read; false if not
	 */
	@Override
	public final boolean readFrom(TempFile source)
	{
		boolean value;
		try
		{
			trackState.setHighlighted(source.readBoolean());
			// A true presence flag assumes the track already has an audio file. Each of the three
			// flags is applied only when it differs from the current value.
			if (value = source.readBoolean())
			{
				trackState.audioFile.setPosition(source.readDouble());
				trackState.audioFile.setLength(source.readDouble());
				trackState.audioFile.setSelectionStart(source.readDouble(), false);
				trackState.audioFile.setSelectionLength(source.readDouble());
				if ((value = source.readBoolean()) != trackState.audioFile.exhausted)
				{
					trackState.setOtherSoloed(value);
				}
				if ((value = source.readBoolean()) != trackState.audioFile.paused)
				{
					trackState.setMuted(value);
				}
				if ((value = source.readBoolean()) != trackState.audioFile.ready)
				{
					trackState.setSoloed(value);
				}
			}
			String filePath = source.readString();
			// The file is swapped only when the path changed; no file with an empty path, or the
			// same path, leaves it as is. The old file is closed and removed from fileIo before
			// loading, so a failed load returns false with the old one already closed.
			if (trackState.audioFile == null ? filePath.length() > 0 : trackState.audioFile.path.equals(filePath) == false)
			{
				if (trackState.audioFile != null)
				{
					trackState.closeFile();
					fileIo.removeWaveform(trackState.audioFile);
				}
				if (trackState.loadFile(new File(filePath)))
				{
					fileIo.addWaveform(trackState.audioFile);
				}
				else
				{
					return false;
				}
			}
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}
}

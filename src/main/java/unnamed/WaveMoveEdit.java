/*
 * Records the state of a list of wave blocks as an undo entry and puts it back later. Blocks are
 * added with addBlock and the owning Track2 with setState. writeTo then saves each block to a
 * TempFile in vector order, and readFrom reads the same sequence back in the same order and
 * applies it to the same blocks through their setters. No block count is written, so readFrom
 * needs the block list to be unchanged between the two calls. When a restored file path differs
 * from the block's current one, readFrom reopens the audio file and registers it again with the
 * Track2.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * Specifies an undoable edit to the wave block positioning.
 * @see UndoRecord
 */
public final class WaveMoveEdit implements UndoRecord {

	/**
	 * Holds TrackView objects, since the casts in writeTo and readFrom expect nothing else; their
	 * order fixes the order of records in the file.
	 */
	private Vector blocks;
	/**
	 * Must be set before readFrom replaces an audio file, because that branch calls removeWaveform
	 * and addWaveform on it.
	 */
	public Track2 state;

	/**
	 * Generates a wave move edit.
	 */
	public WaveMoveEdit() {
		blocks = new Vector(0);
		state = null;
	}

	/**
	 * Adds a wave block to the edit.
	 * @param track the track to add
	 */
	public final void addBlock(TrackView track) {
		blocks.add(track);
	}

	/**
	 * Sets the track list for which the edit is valid.
	 * @param state the parent track list
	 */
	public final void setState(Track2 state) {
		this.state = state;
	}

	/**
	 * Writes this undo record to the specified temporary file.
	 * @param file the temporary file
	 */
	public final boolean writeTo(TempFile file) {
		try {
			// Each block's record is its label text, its highlighted flag and a flag telling
			// whether an audio file is attached. When one is, four doubles and five booleans
			// follow. The record always ends with the file path, or an empty string.
			for(int i = 0; i < blocks.size(); i++) {
				file.writeString(((TrackView)blocks.get(i)).trackLabel.getText());
				file.writeBoolean(((TrackView)blocks.get(i)).highlighted);
				if(((TrackView)blocks.get(i)).audioFile == null) {
					file.writeBoolean(false);
				}
				else {
					file.writeBoolean(true);
					file.writeDouble(((TrackView)blocks.get(i)).audioFile.position);
					file.writeDouble(((TrackView)blocks.get(i)).audioFile.length);
					file.writeDouble(((TrackView)blocks.get(i)).audioFile.selectionStart);
					file.writeDouble(((TrackView)blocks.get(i)).audioFile.selectionLength);
					file.writeBoolean(((TrackView)blocks.get(i)).audioFile.finished);
					file.writeBoolean(((TrackView)blocks.get(i)).audioFile.exhausted);
					file.writeBoolean(((TrackView)blocks.get(i)).audioFile.paused);
					file.writeBoolean(((TrackView)blocks.get(i)).audioFile.modified);
					file.writeBoolean(((TrackView)blocks.get(i)).audioFile.ready); //Muted
				}
				// The path is written even without an audio file, so every record ends with a
				// string and readFrom stays aligned.
				file.writeString(((TrackView)blocks.get(i)).audioFile == null ? "" : ((TrackView)blocks.get(i)).audioFile.path);
			}
			return true;
		}
		catch(IOException ioe) {
			// A failed write is reported as false rather than thrown, and the record may then be
			// only partly written.
			return false;
		}
	}

	/**
	 * Reads the edited data back from the specified temporary file.
	 * @param file the temporary file
	 */
	public final boolean readFrom(TempFile file) {
		try {
			for(int i = 0; i < blocks.size(); i++) {
				((TrackView)blocks.get(i)).setTrackName(file.readString());
				((TrackView)blocks.get(i)).setHighlighted(file.readBoolean());
				// Values are read in exactly the order writeTo wrote them, so changing one side
				// needs the same change on the other.
				if(file.readBoolean()) {
					((TrackView)blocks.get(i)).setStartTime(file.readDouble());
					((TrackView)blocks.get(i)).setEndTime(file.readDouble());
					((TrackView)blocks.get(i)).setOffsetPosition(file.readDouble(), false);
					((TrackView)blocks.get(i)).audioFile.setSelectionLength(file.readDouble());
					boolean locked = file.readBoolean();
					// Each flag's setter is called only when the restored value differs from the
					// current field, so an unchanged flag causes no call.
					if(locked != ((TrackView)blocks.get(i)).audioFile.finished) ((TrackView)blocks.get(i)).setLocked(locked);
					boolean solo = file.readBoolean();
					if(solo != ((TrackView)blocks.get(i)).audioFile.exhausted) ((TrackView)blocks.get(i)).setSolo(solo);
					boolean recording = file.readBoolean();
					if(recording != ((TrackView)blocks.get(i)).audioFile.paused) ((TrackView)blocks.get(i)).setRecording(recording);
					boolean playing = file.readBoolean();
					if(playing != ((TrackView)blocks.get(i)).audioFile.modified) ((TrackView)blocks.get(i)).setPlaying(playing);
					boolean muted = file.readBoolean();
					if(muted != ((TrackView)blocks.get(i)).audioFile.ready) ((TrackView)blocks.get(i)).setMuted(muted);
				}
				String fileName = file.readString();
				// A differing path means the block must be reopened on the restored file. The
				// timing values are captured first because closing and reopening replaces
				// audioFile.
				if(((TrackView)blocks.get(i)).audioFile != null && !((TrackView)blocks.get(i)).audioFile.path.equals(fileName)) {
					double startTime = ((TrackView)blocks.get(i)).getStartTime();
					double selectionStart = ((TrackView)blocks.get(i)).getSelectionStart();
					double selectionLength = ((TrackView)blocks.get(i)).getDuration();
					// The old waveform is removed from the track list here, and the reopened one
					// is added back below, so the list follows the block's current file.
					state.removeWaveform(((TrackView)blocks.get(i)).audioFile);
					((TrackView)blocks.get(i)).closeFiles();
					// If the open fails, the whole restore ends with false, and blocks later in
					// the list keep their current state.
					if(!((TrackView)blocks.get(i)).openAudioFile(new File(fileName), -1, -1)) return false;
					((TrackView)blocks.get(i)).setStartTime(startTime);
					((TrackView)blocks.get(i)).setOffsetPosition(selectionStart, false);
					((TrackView)blocks.get(i)).audioFile.setSelectionLength(selectionLength);
					state.addWaveform(((TrackView)blocks.get(i)).audioFile);
					((TrackView)blocks.get(i)).startRedraw();
				}
			}
			return true;
		}
		catch(IOException ioe) {
			return false;
		}
	}

}

/*
 * Holds the identifying strings and list position of a chosen MIDI device and saves them through
 * object streams or a TempFile in one order. deviceInfo is never written, so reading restores only
 * the strings and position.
 */
package unnamed;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.sound.midi.MidiDevice;

/** The chosen MIDI device (MixerConfig's counterpart for a MidiDevice.Info): its strings and list position. */
public final class MidiPortSettings implements UndoRecord {
	public String description = "", name = "", vendor = "", version = "";
	public MidiDevice.Info deviceInfo;
	int position;

	public final void setDevice(MidiDevice.Info info) {
		deviceInfo = info;
		description = info.getDescription();
		name = info.getName();
		vendor = info.getVendor();
		version = info.getVersion();
	}

	public final void setPosition(int position) {
		// A negative position such as -1 is stored as 0.
		this.position = Math.max(position, 0);
	}

	public final boolean writeState(ObjectOutputStream out) {
		try {
			out.writeObject(description);
			out.writeObject(name);
			out.writeObject(vendor);
			out.writeObject(version);
			out.writeInt(position);
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	/**
	 * On failure, the fields read before the error keep their new values.
	 */
	public final boolean readState(ObjectInputStream in) {
		try {
			description = (String) in.readObject();
			name = (String) in.readObject();
			vendor = (String) in.readObject();
			version = (String) in.readObject();
			position = in.readInt();
		} catch (IOException e) {
			return false;
		} catch (ClassNotFoundException e) {
			return false;
		}
		return true;
	}

	@Override
	public final boolean writeTo(TempFile f) {
		try {
			f.writeString(description);
			f.writeString(name);
			f.writeString(vendor);
			f.writeString(version);
			f.writeInt(position);
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	@Override
	public final boolean readFrom(TempFile f) {
		try {
			description = f.readString();
			name = f.readString();
			vendor = f.readString();
			version = f.readString();
			position = f.readInt();
		} catch (IOException e) {
			return false;
		}
		return true;
	}
}

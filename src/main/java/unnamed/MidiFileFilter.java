package unnamed;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/** Shows MIDI files (.mid, .midi) and folders in a file chooser. */
public final class MidiFileFilter extends FileFilter {
	@Override
	public final boolean accept(File f) {
		// Lower-casing lets ".MID" and ".Midi" match too. Folders pass so the user can browse into
		// them.
		String name = f.getName().toLowerCase();
		return f.isDirectory() || name.endsWith(".mid") || name.endsWith(".midi");
	}

	@Override
	public final String getDescription() {
		return "MIDI files (*.mid, *.midi)";
	}
}

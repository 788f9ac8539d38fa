/*
 * Undo record that stores one byte and, on readFrom, applies it as the channel mode of the strip
 * dialog's strip and of the editor's wave.
 */
package unnamed;

import java.io.IOException;

final class SetVolumeAction implements UndoRecord
{
	private byte volume;
	private MainWindow project;

	public SetVolumeAction(MainWindow project, byte volume)
	{
		this.project = project;
		this.volume = volume;
	}

	@Override
	public final boolean writeTo(TempFile u)
	{
		try
		{
			u.writeByte(volume);
		}
		catch(IOException e)
		{
			return false;
		}
		return true;
	}

	@Override
	public final boolean readFrom(TempFile u)
	{
		try
		{
			volume = u.readByte();
		}
		catch(IOException e)
		{
			return false;
		}

		project.stripDialog.strip.setChannelMode(volume);
		// With no wave loaded only the strip changes; otherwise the wave takes the same mode and
		// starts a redraw.
		if(project.waveEditor.wave != null)
		{
			project.waveEditor.wave.channelMode = volume;
			project.waveEditor.wave.startRedraw();
		}
		return true;
	}
}

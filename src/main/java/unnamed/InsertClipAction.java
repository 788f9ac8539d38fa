/*
 * Undo record that stores a clip and where it goes, then replays the insertion from a temp file.
 * writeTo writes the track index, the position, the clip's kind byte and then the clip's own data.
 * readFrom reads them back in the same order, builds an empty object of the class matching the
 * kind, lets it read its data, inserts it into that track's effects and shows them.
 */
package unnamed;

import java.io.IOException;

final class InsertClipAction implements UndoRecord
{
	private int trackIndex;
	private int position;
	private Track3 clip;
	private WavePanel project;

	public InsertClipAction(WavePanel project, int trackIndex, int position,
		Track3 clip)
	{
		this.project = project;
		this.trackIndex = trackIndex;
		this.position = position;
		this.clip = clip;
	}

	@Override
	public final boolean writeTo(TempFile u)
	{
		try
		{
			u.writeInt(trackIndex);
			u.writeInt(position);
			u.writeByte(clip.getKind());
			if(!clip.writeTo(u))
				return false;
			// After a successful write the record holds no clip, so each writeTo needs a readFrom
			// or a fresh constructor before it can run again.
			clip = null;
			return true;
		}
		catch(IOException e)
		{
			return false;
		}
	}

	@Override
	public final boolean readFrom(TempFile u)
	{
		try
		{
			trackIndex = u.readInt();
			position = u.readInt();
			// the kind byte written by writeTo selects the class to rebuild
			byte kind = u.readByte();
			// An unknown kind returns false before the track is touched, so a bad record leaves
			// the effects list unchanged.
			if(kind == 2)
				clip = new BassChorusEffect(true);
			else if(kind == 13) clip = new BouncingEchoEffect(true);
			else if(kind == 1) clip = new Chorus(true);
			else if(kind == 10)
				clip = new Compressor(true);
			else if(kind == 14)
				clip = new SideChainCompressor(true);
			else if(kind == 0)
				clip = new DelayEffect(true);
			else if(kind == 3) clip = new EchoEffect(true);
			else if(kind == 6)
				clip = new EqualizerModel(true);
			else if(kind == 11) clip = new Limiter(true);
			else if(kind == 12)
				clip = new NoiseGate(true);
			else if(kind == 8) clip = new NotchFilter(true);
			else if(kind == 7)
				clip = new ParametricEqualizer(true);
			else if(kind == 5)
				clip = new ReverbEffect(true);
			else if(kind == 9)
				clip = new SimpleCompressor(true);
			else if(kind == 4)
				clip = new MetaEvent(true);
			else
				return false;
			if(!clip.readFrom(u))
				return false;
			}
		catch(IOException e)
		{
			return false;
		}

		// insertElementAt moves the effect at position, and every effect after it, up by one slot.
		Track2 track = project.engine.getTrack(trackIndex);
		track.effects.insertElementAt(clip,position);
		track = project.engine.getTrack(trackIndex);
		project.showEffects(trackIndex,position);
		return true;
	}
}

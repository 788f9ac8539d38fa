/*
 * Undo record that works like the clip insertion record but always targets track 0. writeTo writes
 * the stored index, the effect's kind byte and the effect's own data. readFrom reads them back in
 * that order, rebuilds the effect by its kind, inserts it and passes the updated list and index to
 * the strip dialog.
 */
package unnamed;

import java.io.IOException;

final class InsertEffectAction implements UndoRecord
{
	private int trackIndex;
	private Track3 effect;
	private MainWindow project;

	public InsertEffectAction(MainWindow project, int trackIndex,
		Track3 effect)
	{
		this.project = project;
		this.trackIndex = trackIndex;
		this.effect = effect;
	}

	@Override
	public final boolean writeTo(TempFile u)
	{
		try
		{
			u.writeInt(trackIndex);
			u.writeByte(effect.getKind());
			if(!effect.writeTo(u))
				return false;
			// After a successful write the record holds no effect until readFrom rebuilds one.
			effect = null;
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
			trackIndex = u.readInt();
			// the kind byte written by writeTo selects the class to rebuild
			byte kind = u.readByte();
			if(kind == 2)
				effect = new BassChorusEffect(true);
			else if(kind == 13) effect = new BouncingEchoEffect(true);
			else if(kind == 1) effect = new Chorus(true);
			else if(kind == 10)
				effect = new Compressor(true);
			else if(kind == 14)
				effect = new SideChainCompressor(true);
			else if(kind == 0)
				effect = new DelayEffect(true);
			else if(kind == 3) effect = new EchoEffect(true);
			else if(kind == 6)
				effect = new EqualizerModel(true);
			else if(kind == 11) effect = new Limiter(true);
			else if(kind == 12)
				effect = new NoiseGate(true);
			else if(kind == 8) effect = new NotchFilter(true);
			else if(kind == 7)
				effect = new ParametricEqualizer(true);
			else if(kind == 5)
				effect = new ReverbEffect(true);
			else if(kind == 9)
				effect = new SimpleCompressor(true);
			else if(kind == 4)
				effect = new MetaEvent(true);
			else
				return false;
			if(!effect.readFrom(u))
				return false;
			}
		catch(IOException e)
		{
			return false;
		}

		// Here trackIndex is a slot in track 0's effect list, not a track number; for example, 2
		// makes the new effect the third entry.
		Track2 track = project.engine.getTrack(0);
		track.effects.insertElementAt(effect,trackIndex);
		track = project.engine.getTrack(0);
		project.stripDialog.strip.setEffects(track.effects,trackIndex);
		return true;
	}
}

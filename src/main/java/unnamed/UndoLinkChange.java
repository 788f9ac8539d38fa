/*
 * Undo record that stores only a track and item index; readFrom calls CurvePoint.disposeDialogs,
 * removes the effect at that index from the engine track, sets oldLink and newLink as the points
 * of the track's red and green envelope curves, and shows that track's effects again.
 */
package unnamed;

import java.io.IOException;

final class UndoLinkChange implements UndoRecord
{
    int trackIndex;
    int itemIndex;

    CurveData oldLink;
    CurveData newLink;

	private WavePanel project;

    private UndoLinkChange(WavePanel project)
    {
        this.project = project;
    }

    @Override
    public final boolean writeTo(TempFile file)
    {
        try
        {
            file.writeInt(trackIndex);
            file.writeInt(itemIndex);

            return true;
        }
        catch (IOException e)
        {
            return false;
        }
    }


    @Override
    public final boolean readFrom(TempFile file)
    {

        try
        {
            trackIndex = file.readInt();
            itemIndex = file.readInt();
        }
        catch (IOException e)
        {
            return false;
        }

        CurvePoint.disposeDialogs();


        // trackIndex must be valid for both the engine and editor.trackPanels, and itemIndex for
        // the track's effect list, or these calls throw.
        Track2 track = project.engine.getTrack(trackIndex);
        track.effects.remove(itemIndex);

        CurvePanel curve = (CurvePanel)(project.editor.trackPanels[trackIndex].redEnvelope);
        curve.points = oldLink;

        curve = (CurvePanel)(project.editor.trackPanels[trackIndex].greenEnvelope);
        curve.points = newLink;
        project.showEffects(trackIndex, itemIndex);

        return true;

    }

    // Package-visible entry point used by Project
    UndoLinkChange(WavePanel project, byte marker)
    {
        this(project);
    }
}

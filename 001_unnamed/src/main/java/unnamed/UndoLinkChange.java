package unnamed;

import java.io.IOException;

final class UndoLinkChange implements UndoRecord
{
    int trackIndex;
    int itemIndex;

    CurveData oldLink;
    CurveData newLink;

	private Project project;

    private UndoLinkChange(Project project)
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


        Track2 track = (Track2)(project.tracks.get(trackIndex));
        track.items.remove(itemIndex);
        Track2 track2 = (Track2)(project.tracks.get(project.getSelectedIndex()));
        Link link = (Link)(project.links.get(project.getSelectedIndex()));
        link.link(track2.items, itemIndex);

        CurvePanel curve = (CurvePanel)(project.getTrackPanel(project.getSelectedIndex()).redEnvelope);
        curve.points = oldLink;

        curve = (CurvePanel)(project.getTrackPanel(project.getSelectedIndex()).greenEnvelope);
        curve.points = newLink;

        return true;

    }

    // Package-visible entry point used by Project
    UndoLinkChange(Project project, byte marker)
    {
        this(project);
    }
}

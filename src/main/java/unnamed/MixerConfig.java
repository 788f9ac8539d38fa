/*
 * Holds the chosen audio mixer's identity, made of description, name, vendor and version strings,
 * plus a position and a mode. It can be written and read both through Java object streams and
 * through a TempFile as an undo record. Both formats use the same field order, and each read must
 * mirror its matching write.
 */
package unnamed;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.sound.sampled.Mixer;

// the configuration of the mixer
public final class MixerConfig implements UndoRecord
{
    // configuration information
    public String description;
    public String name;
    public String vendor;
    public String version;

    /**
     * Not persisted: only the four strings, the position and the mode are saved, so after loading
     * this stays as it was.
     */
    public Mixer.Info mixerInfo;
    int position;
    public int mode;

    public MixerConfig()
    {
        description = new String("");
        name = new String("");
        vendor = new String("");
        version = new String("");

        mixerInfo = null;
        position = 0;
        mode = 0;
    }

    public final Mixer.Info getMixerInfo()
    {
        return mixerInfo;
    }

    public final void setMixerInfo(Mixer.Info mixerInfo)
    {
        this.mixerInfo = mixerInfo;

        // Needs a non-null info object; its four strings are copied so the configuration can be
        // saved without it.
        description = this.mixerInfo.getDescription();
        name = this.mixerInfo.getName();
        vendor = this.mixerInfo.getVendor();
        version = this.mixerInfo.getVersion();
    }

    public final void setPosition(int position)
    {
        // Negative positions are clamped to 0; for example, -3 is stored as 0.
        if(position < 0) {
            position = 0;
        }
        this.position = position;
    }

    public final void setMode(int mode)
    {
        // Only modes 0, 1 and 2 are kept; any other value, e.g. 5, is stored as 0.
        switch(mode) {
            case 0:
            case 1:
            case 2:
                break;
            default:
                mode = 0;
                break;
        }

        this.mode = mode;
    }

    /**
     * Writes the four strings, then position, then mode, in the order loadFrom reads them back; an
     * IOException yields false, and the stream may then be partly written.
     */
    public final boolean saveTo(ObjectOutputStream out)
    {
        try {
            out.writeObject(description);
            out.writeObject(name);
            out.writeObject(vendor);
            out.writeObject(version);

            out.writeInt(position);
            out.writeInt(mode);
        } catch(IOException e) {
            return false;
        }

        return true;
    }

    /**
     * Same field order as saveTo but in the TempFile format used for undo; readFrom must stay in
     * step with it.
     */
    @Override
    public final boolean writeTo(TempFile f)
    {
        try {
            f.writeString(description);
            f.writeString(name);
            f.writeString(vendor);
            f.writeString(version);

            f.writeInt(position);
            f.writeInt(mode);
        } catch(IOException e) {
            return false;
        }

        return true;
    }

    /**
     * Values are assigned directly, bypassing setPosition and setMode, so stored values are not
     * clamped; a read failure returns false with some fields possibly already replaced.
     */
    public final boolean loadFrom(ObjectInputStream in)
    {
        try {
            description = (String) in.readObject();
            name = (String) in.readObject();
            vendor = (String) in.readObject();
            version = (String) in.readObject();

            position = in.readInt();
            mode = in.readInt();
        } catch(IOException e) {
            return false;
        } catch(ClassNotFoundException e) {
            return false;
        }

        return true;
    }

    @Override
    public final boolean readFrom(TempFile f)
    {
        try {
            description = f.readString();
            name = f.readString();
            vendor = f.readString();
            version = f.readString();

            position = f.readInt();
            mode = f.readInt();
        } catch(IOException e) {
            return false;
        }

        return true;
    }
}

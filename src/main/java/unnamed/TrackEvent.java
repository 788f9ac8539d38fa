/*
 * Component for one MIDI event in a track. It holds the event, a time (the tick times the scale
 * given to setEvent), the track index and a selection flag. It draws itself as a triangle whose
 * fill shows selection. As an UndoRecord it saves and restores that state through a TempFile, and
 * readFrom reads the fields in exactly the order writeTo writes them.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.io.IOException;
import java.util.Arrays;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.SysexMessage;
import javax.swing.JComponent;

public class TrackEvent extends JComponent implements UndoRecord {
   MidiEvent event = null;
   double time = 0.0D;
   int track = 0;
   boolean selected = false;
   /**
    * Vertices (0,0), (12,0) and (6,12) form a point-down triangle filling the 12 by 12 box that
    * NoteMarkerLayout gives each marker.
    */
   private static final int[] triangleX = new int[]{0, 12, 6};
   private static final int[] triangleY = new int[]{0, 0, 12};
   private static final Color selectedColor = new Color(200, 0, 0);
   private static final Color color = new Color(100, 0, 0);
   private static final Color outlineColor;


   public final void setEvent(MidiEvent event, double scale, int track) {
      this.event = event;
      // For example, tick 960 with scale 0.001 gives time 0.96.
      this.time = (double)this.event.getTick() * scale;
      this.track = track;
   }

   public void paintComponent(Graphics graphics) {
      if(this.selected) {
         graphics.setColor(selectedColor);
      } else {
         graphics.setColor(color);
      }

      graphics.fillPolygon(triangleX, triangleY, 3);
      graphics.setColor(outlineColor);
      graphics.drawPolygon(triangleX, triangleY, 3);
   }

   public final boolean writeTo(TempFile out) {
      try {
         out.writeDouble(this.time);
         out.writeInt(this.track);
         out.writeBoolean(this.selected);
         // Record layout: time, track, selected, tick, a kind byte, the message length, then the
         // raw message bytes; any IOException makes the call return false.
         out.writeLong(this.event.getTick());
         // message kind: 0 meta, 1 sysex, 2 short
         if(this.event.getMessage() instanceof MetaMessage) {
            out.writeByte(0);
         } else if(this.event.getMessage() instanceof SysexMessage) {
            out.writeByte(1);
         } else if(this.event.getMessage() instanceof ShortMessage) {
            out.writeByte(2);
         }

         out.writeInt(this.event.getMessage().getLength());
         out.write(this.event.getMessage().getMessage());
         return true;
      } catch (IOException e) {
         return false;
      }
   }

   public final boolean readFrom(TempFile in) {
      try {
         this.time = in.readDouble();
         this.track = in.readInt();
         this.selected = in.readBoolean();
         // The event must already be set, because the tick goes onto the old event and is then
         // copied into the rebuilt one.
         this.event.setTick(in.readLong());
         byte kind = in.readByte();
         byte[] data = new byte[in.readInt()];
         in.read(data);
         if(kind == 0) {
            // Meta bytes are 0xFF, a type byte, a variable-length count, then the data. The loop
            // skips count bytes whose high bit is set plus the final one, so with a one-byte count
            // the data starts at index 3.
            int pos = 2;
            while((data[pos++] & 0x80) != 0) {
            }
            MetaMessage metaMessage;
            (metaMessage = new MetaMessage()).setMessage(data[1], Arrays.copyOfRange(data, pos, data.length), data.length - pos);
            this.event = new MidiEvent(metaMessage, this.event.getTick());
         } else if(kind == 1) {
            SysexMessage sysexMessage;
            (sysexMessage = new SysexMessage()).setMessage(data[0] & 0xFF, Arrays.copyOfRange(data, 1, data.length), data.length - 1);
            this.event = new MidiEvent(sysexMessage, this.event.getTick());
         } else if(kind == 2) {
            ShortMessage shortMessage = new ShortMessage();
            // The setMessage overload follows the stored length: status plus two data bytes,
            // status plus one with the second set to 0, or status alone.
            if(data.length >= 3) {
               shortMessage.setMessage(data[0], data[1], data[2]);
            } else if(data.length >= 2) {
               shortMessage.setMessage(data[0], data[1], 0);
            } else {
               shortMessage.setMessage(data[0]);
            }

            this.event = new MidiEvent(shortMessage, this.event.getTick());
         }
      } catch (IOException e) {
         // On failure, fields already read keep their new values and false is returned.
         return false;
      } catch (InvalidMidiDataException e) {
         return false;
      }

      this.revalidate();
      this.repaint();
      return true;
   }

   static {
      outlineColor = Color.black;
   }
}

/*
 * Undo record holding one track index. writeTo saves it as an int, and readFrom reads it back and
 * moves that track down in the owner dialog. Both return false on an I/O error.
 */
package unnamed;

import java.io.IOException;

final class ValuePersister implements UndoRecord
{
   private int index;
   private TrackMixerDialog owner;

   public ValuePersister(TrackMixerDialog owner, int index)
   {
      this.owner = owner;
      this.index = index;
   }

   @Override
   public final boolean writeTo(TempFile s)
   {
      try
      {
         s.writeInt(index);
         return true;
      }
      catch (IOException ex)
      {
         return false;
      }
   }

   @Override
   public final boolean readFrom(TempFile s)
   {
      try
      {
         index = s.readInt();
      }
      catch (IOException ex)
      {
         return false;
      }
      // The move happens only after a successful read.
      owner.moveTrackDown(index);
      return true;
   }
}

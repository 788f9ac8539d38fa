package unnamed;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
      A filter for preset dialog boxes. Only shows files with the prefered preset file name.
*/
final class Preset10FileFilter
extends FileFilter
{
      /**
       * The frame argument is not used.
       */
      Preset10FileFilter(CompressorFrame thisFrame)
      {
      }

      /**
      Accepts files ending in preferred preset file extension, directories.
      @param file the file
      @return true if file ends with preferred extension
      */
      public final boolean accept(File file)
      {
           // The whole extension must equal "kp10", so "x.kp1" and "x.kp100" are rejected. The
           // check ignores case.
           String extension = new String("kp");
           extension += "10";

           if (file.isDirectory())
               return true;

           String s = null;
           String name = file.getName();
           int i = name.lastIndexOf('.');

           // Names starting or ending with the dot have no extension here.
           if (i > 0 && i < name.length() - 1)
           {
               s = name.substring(i + 1).toLowerCase();
           }
           if (s != null)
           {
               return s.equals(extension);
           }
           return false;
      }

      /**
      Get the description of this filter.
      @return the description
      */
      public final String getDescription()
      {
           String extension = new String("Preset files (.kp");
           extension += "10";
           extension += ")";
           return extension;
      }
}

/*
 * File chooser filter that accepts every directory and any file whose text after the last dot,
 * lowercased, is exactly kp14, so "A.KP14" passes and "a.kp140" does not; its description reads
 * Preset files (.kp14).
 */
package unnamed;

import java.io.File;

import javax.swing.filechooser.FileFilter;

final class PresetFilter14 extends FileFilter {
   private PresetFilter14(CompressorFrame2 dialog) {
      super();
   }
      
   public final boolean accept(File f) {
      String extension;
      String s = new String("kp");
      String t = new String(s+"14");
      if (f.isDirectory()) {
         return true;
      }
      extension = null;
      s = f.getName();
      int i = s.lastIndexOf('.');
      // A dot at index 0 or at the very end gives no extension, so a name like ".kp14" is
      // rejected.
      if (i > 0 && i < s.length()-1) {
         extension = s.substring(i+1).toLowerCase();
      }
      if (extension != null) {
         return extension.equals(t); 
      }
      return false;
   }
      
   public final String getDescription() {
      String s = new String("Preset files (.kp");
      s = new String(s+"14");
      s = new String(s+")");
      return s;
   }
   
   PresetFilter14(CompressorFrame2 dialog, byte b) { this(dialog);	}
}

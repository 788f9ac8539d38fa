/*
 * Escape-key action for AudioFormatDialog; it clears confirmed and disposes the dialog, just like
 * the Cancel button.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CancelAction9
  extends AbstractAction
{
  private AudioFormatDialog dialog;
  
  CancelAction9(AudioFormatDialog paramAudioFormatDialog)
  {
    super();
    dialog = paramAudioFormatDialog;
  }
  
  public final void actionPerformed(ActionEvent paramActionEvent)
  {
    dialog.confirmed = false;
    dialog.dispose();
  }
}

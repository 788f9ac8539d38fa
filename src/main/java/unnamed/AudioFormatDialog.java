/*
 * Dialog that lets the user pick a sample rate and a bit depth and turns the choice into a
 * javax.sound AudioFormat. The constructor builds the widgets and selects the entries that match
 * the given format. It also stores a copy of that format, with a derived encoding and frame size,
 * in format. When OK is pressed, actionPerformed rebuilds format from the widgets. Callers read
 * confirmed and format after the dialog closes: confirmed is true only after OK, and on Cancel or
 * Escape format keeps the constructor's value. When the second constructor argument is false, the
 * rate and bit controls show the current choice but cannot be changed.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;

public final class AudioFormatDialog
  extends JDialog
  implements ActionListener
{
  
  /**
   * Result format; it holds the constructor's derived format until OK replaces it with the widget
   * choice.
   */
  public AudioFormat format;
  
  /**
   * Combo index i shows AudioFormats table entry 14 - i.
   */
  private JComboBox rateBox;
  private JRadioButton eightBitButton;
  private JRadioButton sixteenBitButton;
  private JRadioButton twentyFourBitButton;
  private JRadioButton thirtyTwoBitButton;
  
  /**
   * True only after OK; the constructor, Cancel and Escape all leave it false.
   */
  public boolean confirmed;
  
  private JButton okButton;
  private JButton cancelButton;
  
  public AudioFormatDialog(AudioFormat paramAudioFormat, boolean paramBoolean)
  {
    super(CurvePoint.frame);
    // Bound to Escape below, so the key cancels the same way as the Cancel button.
    CancelAction9 cancelAction = new CancelAction9(this);
    
    setTitle("Audio Format");
    JPanel localJPanel1 = new JPanel();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    GridBagConstraints localGridBagConstraints = new GridBagConstraints();
    localJPanel1.setLayout(gridBagLayout1);
    
    JLabel localJLabel1 = new JLabel("Sample rate:");
    localJLabel1.setFont(Fonts.getSansSerifFont());
    localGridBagConstraints.gridx = 0;
    localGridBagConstraints.gridy = 0;
    // Anchor 18 is NORTHWEST, which keeps each cell's content in its top-left corner.
    localGridBagConstraints.anchor = 18;
    localGridBagConstraints.weightx = 1.0;
    localGridBagConstraints.weighty = 1.0;
    localGridBagConstraints.insets.left = 5;
    localGridBagConstraints.insets.top = 5;
    gridBagLayout1.setConstraints(localJLabel1, localGridBagConstraints);
    localJPanel1.add(localJLabel1);
    
    // the combo box lists the sample rates in reverse order of the table
    Vector localVector = new Vector(0);
    int j;
    // Index 0 of the combo receives table entry 14, giving the mapping combo i = table 14 - i that
    // the OK handler reverses.
    for (j = 15 - 1; j >= 0; j--) {
      localVector.add(AudioFormats.sampleRateLabels[j]);
    }
    rateBox = new JComboBox(localVector);
    rateBox.setFont(Fonts.getSansSerifFont());
    rateBox.setEnabled(paramBoolean);
    rateBox.setToolTipText("Select sample rate");
    localGridBagConstraints.gridy = 1;
    localGridBagConstraints.insets.top = 5;
    gridBagLayout1.setConstraints(rateBox, localGridBagConstraints);
    localJPanel1.add(rateBox);
    
    // Searches for the combo index whose table entry equals the given rate exactly. With no match
    // j ends at 15, which is not below the item count, so the fallback picks index 8, which is
    // table entry 6. Example: a rate equal to sampleRates[14] gives j = 0, the first item.
    for (j = 0; (j < 15) && (paramAudioFormat.getSampleRate() != AudioFormats.sampleRates[(15 - 1 - j)]); j++) {}
    if (j < rateBox.getItemCount()) {
      rateBox.setSelectedIndex(j);
    } else
      rateBox.setSelectedIndex(8);
    JLabel localJLabel2 = new JLabel("Bit rate:");
    localJLabel2.setFont(Fonts.getSansSerifFont());
    localGridBagConstraints.gridx = 1;
    localGridBagConstraints.gridy = 0;
    localGridBagConstraints.insets.left = 20;
    gridBagLayout1.setConstraints(localJLabel2, localGridBagConstraints);
    localJPanel1.add(localJLabel2);
    
    JPanel localJPanel2 = new JPanel();
    // Axis 1 is Y_AXIS, which stacks the four bit-depth buttons vertically.
    localJPanel2.setLayout(new BoxLayout(localJPanel2, 1));
    
    // The radio buttons belong to no ButtonGroup; actionPerformed clears the other three by hand
    // so that only one stays selected.
    eightBitButton = new JRadioButton(new String("8-bit"));
    eightBitButton.setFont(Fonts.getSansSerifFont());
    eightBitButton.addActionListener(this);
    eightBitButton.setEnabled(paramBoolean);
    eightBitButton.setToolTipText("Select bit rate of 8 bits");
    localJPanel2.add(eightBitButton);
    
    sixteenBitButton = new JRadioButton(new String("16-bit"));
    sixteenBitButton.setFont(Fonts.getSansSerifFont());
    sixteenBitButton.addActionListener(this);
    sixteenBitButton.setEnabled(paramBoolean);
    sixteenBitButton.setToolTipText("Select bit rate of 16 bits");
    localJPanel2.add(sixteenBitButton);
    
    twentyFourBitButton = new JRadioButton(new String("24-bit"));
    twentyFourBitButton.setFont(Fonts.getSansSerifFont());
    twentyFourBitButton.addActionListener(this);
    twentyFourBitButton.setEnabled(paramBoolean);
    twentyFourBitButton.setToolTipText("Select bit rate of 24 bits");
    localJPanel2.add(twentyFourBitButton);
    
    thirtyTwoBitButton = new JRadioButton(new String("32-bit"));
    thirtyTwoBitButton.setFont(Fonts.getSansSerifFont());
    thirtyTwoBitButton.addActionListener(this);
    thirtyTwoBitButton.setEnabled(paramBoolean);
    thirtyTwoBitButton.setToolTipText("Select bit rate of 32 bits");
    localJPanel2.add(thirtyTwoBitButton);
    
    localGridBagConstraints.gridy = 1;
    gridBagLayout1.setConstraints(localJPanel2, localGridBagConstraints);
    localJPanel1.add(localJPanel2);
    
    JPanel localJPanel3 = new JPanel();
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    GridBagConstraints localGridBagConstraints2 = new GridBagConstraints();
    localJPanel3.setLayout(gridBagLayout2);
    
    okButton = new JButton("OK");
    okButton.addActionListener(this);
    okButton.setFont(Fonts.getSansSerifFont());
    localGridBagConstraints2.gridy = 0;
    localGridBagConstraints2.gridx = 0;
    localGridBagConstraints2.insets.right = 5;
    localGridBagConstraints2.insets.top = 5;
    localGridBagConstraints2.insets.left = 5;
    localGridBagConstraints2.weightx = 1.0;
    localGridBagConstraints2.weighty = 0.0;
    // Anchor 12 is NORTHEAST and fill 2 is HORIZONTAL, so OK and Cancel stretch to one shared
    // column width.
    localGridBagConstraints2.anchor = 12;
    localGridBagConstraints2.fill = 2;
    gridBagLayout2.setConstraints(okButton, localGridBagConstraints2);
    localJPanel3.add(okButton);
    
    cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(this);
    cancelButton.setFont(Fonts.getSansSerifFont());
    // Condition 2 is WHEN_IN_FOCUSED_WINDOW, so Escape fires cancelAction wherever focus sits
    // inside the dialog.
    cancelButton.getInputMap(2).put(KeyStroke.getKeyStroke("ESCAPE"), "pressed ESCAPE");
    
    cancelButton.getActionMap().put("pressed ESCAPE", cancelAction);
    localGridBagConstraints2.gridy = 1;
    gridBagLayout2.setConstraints(cancelButton, localGridBagConstraints2);
    localJPanel3.add(cancelButton);
    
    // Empty filler with weighty 2 and fill BOTH takes the spare height, which pushes the buttons
    // to the top.
    JPanel localJPanel4 = new JPanel();
    localGridBagConstraints2.gridy = 2;
    localGridBagConstraints2.weighty = 2.0;
    localGridBagConstraints2.fill = 1;
    gridBagLayout2.setConstraints(localJPanel4, localGridBagConstraints2);
    localJPanel3.add(localJPanel4);
    
    // Axis 0 is X_AXIS: the choice panel sits on the left and the button column on its right.
    getContentPane().setLayout(new BoxLayout(getContentPane(), 0));
    getContentPane().add(localJPanel1);
    getContentPane().add(localJPanel3);
    
    // Encoding and frame size in bytes (j) follow the sample size. 8 bits is unsigned with one
    // byte per channel, 16 and 24 bits are signed with 2 or 3 bytes per channel, and 32 bits is
    // float with 4. Any other size stays signed with a frame size equal to the channel count.
    // Example: 24-bit stereo gives j = 6.
    AudioFormat.Encoding localEncoding = AudioFormat.Encoding.PCM_SIGNED;
    j = paramAudioFormat.getChannels();
    if (paramAudioFormat.getSampleSizeInBits() == 8) {
      localEncoding = AudioFormat.Encoding.PCM_UNSIGNED;
    } else if (paramAudioFormat.getSampleSizeInBits() == 16) {
      j = 2 * paramAudioFormat.getChannels();
    } else if (paramAudioFormat.getSampleSizeInBits() == 24) {
      j = 3 * paramAudioFormat.getChannels();
    } else if (paramAudioFormat.getSampleSizeInBits() == 32) {
      localEncoding = AudioFormat.Encoding.PCM_FLOAT;
      j = 4 * paramAudioFormat.getChannels();
    }
    // Frame rate equals the sample rate, and the final false makes the format little-endian.
    // Channel count and sample size are copied unchanged.
    format = new AudioFormat(localEncoding, paramAudioFormat.getSampleRate(), paramAudioFormat.getSampleSizeInBits(), paramAudioFormat.getChannels(), j, paramAudioFormat.getSampleRate(), false);
    
    // Any size other than 8, 24 or 32 selects the 16-bit button, which matches the OK handler's
    // default.
    if (format.getSampleSizeInBits() == 8) {
      eightBitButton.setSelected(true);
      sixteenBitButton.setSelected(false);
      twentyFourBitButton.setSelected(false);
      thirtyTwoBitButton.setSelected(false);
    }
    else if (format.getSampleSizeInBits() == 24)
    {
      eightBitButton.setSelected(false);
      sixteenBitButton.setSelected(false);
      twentyFourBitButton.setSelected(true);
      thirtyTwoBitButton.setSelected(false);
    }
    else if (format.getSampleSizeInBits() == 32)
    {
      eightBitButton.setSelected(false);
      sixteenBitButton.setSelected(false);
      twentyFourBitButton.setSelected(false);
      thirtyTwoBitButton.setSelected(true);
    }
    else
    {
      eightBitButton.setSelected(false);
      sixteenBitButton.setSelected(true);
      twentyFourBitButton.setSelected(false);
      thirtyTwoBitButton.setSelected(false);
    }
    // Set before pack, so closing the dialog any way other than OK reports no confirmation.
    confirmed = false;
    
    pack();
  }
  
  /**
   * Handles OK, Cancel and the four bit-depth buttons. The radio branches only clear the other
   * buttons, because Swing has already toggled the clicked one.
   */
  public final void actionPerformed(ActionEvent paramActionEvent)
  {
    int j;
    if (paramActionEvent.getSource() == okButton) {
      AudioFormat.Encoding localEncoding = AudioFormat.Encoding.PCM_SIGNED;
      
      // Reverses the listing order: combo index i reads table entry 14 - i.
      float f = AudioFormats.sampleRates[(15 - 1 - rateBox.getSelectedIndex())];
      // Starts at 16, so 16 bits is used if the clicked radio button was toggled off and none is
      // selected.
      j = 16;
      if (eightBitButton.isSelected()) {
        j = 8;
      } else if (sixteenBitButton.isSelected()) {
        j = 16;
      } else if (twentyFourBitButton.isSelected()) {
        j = 24;
      } else if (thirtyTwoBitButton.isSelected())
        j = 32;
      // The result is always stereo, so frame size k is bytes per sample times two: 2, 4, 6 or 8
      // for 8, 16, 24 or 32 bits. The final branch is reached only for 32, the one value left.
      int k = 2;
      if (j == 8) {
        localEncoding = AudioFormat.Encoding.PCM_UNSIGNED;
      } else if (j == 16) {
        k = 2 * 2;
      } else if (j == 24) {
        k = 3 * 2;
      } else {
        localEncoding = AudioFormat.Encoding.PCM_FLOAT;
        k = 4 * 2;
      }
      // As in the constructor, frame rate equals sample rate and the format is little-endian.
      format = new AudioFormat(localEncoding, f, j, 2, k, f, false);
      
      confirmed = true;
      // dispose closes the window, but format and confirmed stay readable afterward.
      dispose();
    } else if (paramActionEvent.getSource() == this.cancelButton) {
      // format is left at its constructor value.
      confirmed = false;
      dispose();
    } else if (paramActionEvent.getSource() == eightBitButton) {
      sixteenBitButton.setSelected(false);
      twentyFourBitButton.setSelected(false);
      thirtyTwoBitButton.setSelected(false);
    } else if (paramActionEvent.getSource() == sixteenBitButton) {
      eightBitButton.setSelected(false);
      twentyFourBitButton.setSelected(false);
      thirtyTwoBitButton.setSelected(false);
    } else if (paramActionEvent.getSource() == this.twentyFourBitButton) {
      eightBitButton.setSelected(false);
      sixteenBitButton.setSelected(false);
      thirtyTwoBitButton.setSelected(false);
    } else if (paramActionEvent.getSource() == thirtyTwoBitButton) {
      eightBitButton.setSelected(false);
      sixteenBitButton.setSelected(false);
      twentyFourBitButton.setSelected(false);
    }
  }
}

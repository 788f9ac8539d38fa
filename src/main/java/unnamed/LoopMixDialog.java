/*
 * Dialog that asks for loop mix settings: wrap, cut or leave for sound past the loop end, a sample
 * rate and a bit depth. The radio buttons are not grouped, so actionPerformed keeps each set
 * exclusive by hand. OK copies the selections into sampleRate, bitDepth and wrapMode, sets
 * confirmed and disposes the dialog. Cancel, or Escape through CancelAction, clears confirmed and
 * disposes it. Callers read confirmed and the getters after the dialog closes, and until OK those
 * values stay 44100, 16 and 0.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;

public final class LoopMixDialog extends JDialog implements ActionListener
{

   /**
    * Package-private so that DialogFocusPolicy and CancelAction can reach these fields directly.
    */
   JRadioButton wrapRadio;
   JRadioButton cutRadio;
   JRadioButton leaveRadio;
   JComboBox sampleRateBox;
   JRadioButton bit8Radio;
   JRadioButton bit16Radio;
   JRadioButton bit24Radio;
   JRadioButton bit32Radio;
   JButton okButton;
   JButton cancelButton;

   /**
    * True only after OK; both cancel paths set it to false.
    */
   public boolean confirmed;
   public float sampleRate;
   public int bitDepth;
   public int wrapMode;
   public LoopMixDialog()
   {
      super(CurvePoint.frame);
      CancelAction cancelAction = new CancelAction(this);
      setTitle("Loop Mix Properties");
      GridBagLayout layout = new GridBagLayout();
      GridBagConstraints constraints = new GridBagConstraints();
      getContentPane().setLayout(layout);
      // Wrap mode box
      JPanel panel;
      (panel = new JPanel()).setLayout(new BoxLayout(panel, 1));
      // The panel stacks the wrap options vertically, since its BoxLayout uses axis 1, Y_AXIS.
      wrapRadio = new JRadioButton("Wrap remainder");
      // Wrap starts selected, matching the initial wrapMode of 0.
      wrapRadio.setSelected(true);
      wrapRadio.setFont(Fonts.getSansSerifFont());
      wrapRadio.addActionListener(this);
      wrapRadio.setToolTipText("Wrap around sound data that extends beyond the loop end");
      panel.add(wrapRadio);
      cutRadio = new JRadioButton("Cut remainder");
      cutRadio.setSelected(false);
      cutRadio.setFont(Fonts.getSansSerifFont());
      cutRadio.addActionListener(this);
      cutRadio.setToolTipText("Cut sound data that extends beyond the loop end");
      panel.add(cutRadio);
      leaveRadio = new JRadioButton("Leave remainder");
      leaveRadio.setSelected(false);
      leaveRadio.setFont(Fonts.getSansSerifFont());
      leaveRadio.addActionListener(this);
      leaveRadio.setToolTipText("Leave sound data that extends beyond the loop end");
      panel.add(leaveRadio);
      constraints.gridx = 0;
      constraints.gridy = 0;
      // fill 1 is BOTH and anchor 18 is NORTHWEST. These settings and the insets carry over to the
      // two later panels, which change only gridx and the left inset.
      constraints.fill = 1;
      constraints.weightx = 1.0D;
      constraints.weighty = 1.0D;
      constraints.insets.left = 5;
      constraints.insets.top = 5;
      constraints.insets.bottom = 5;
      constraints.anchor = 18;
      layout.setConstraints(panel, constraints);
      getContentPane().add(panel);
      // Sample rate and bit depth box
      JPanel formatPanel = new JPanel();
      GridBagLayout formatLayout = new GridBagLayout();
      GridBagConstraints formatConstraints = new GridBagConstraints();
      formatPanel.setLayout(formatLayout);
      String[] sampleRateLabelArray = AudioFormats.sampleRateLabels;
      // Only the first 15 labels are offered. On OK the selected index is used directly in
      // AudioFormats.sampleRates, so the two arrays must stay in the same order.
      String[] sampleRateLabels = new String[15];
      for (int i = 0; i < 15; i++)
         sampleRateLabels[i] = AudioFormats.sampleRateLabels[i];
      sampleRateBox = new JComboBox(sampleRateLabels);
      // Index 5 is preselected, but sampleRate keeps 44100 until OK reads the box.
      sampleRateBox.setSelectedIndex(5);
      sampleRateBox.setFont(Fonts.getSansSerifFont());
      sampleRateBox.setToolTipText("Select sample rate of mixed wave");
      formatConstraints.gridx = 0;
      formatConstraints.gridy = 0;
      // fill 2 is HORIZONTAL, so the combo box and the radios stretch across the column.
      formatConstraints.fill = 2;
      formatConstraints.weightx = 1D;
      formatConstraints.anchor = 18;
      formatLayout.setConstraints(sampleRateBox, formatConstraints);
      formatPanel.add(sampleRateBox);
      bit8Radio = new JRadioButton("8-bit");
      bit8Radio.setSelected(false);
      bit8Radio.setFont(Fonts.getSansSerifFont());
      bit8Radio.addActionListener(this);
      bit8Radio.setToolTipText("Mix to an 8-bit wave");
      formatConstraints.gridy = 1;
      // A top inset of 10 separates the bit-depth radios from the combo box, and it is reset to 0
      // for the following rows.
      formatConstraints.insets.top = 10;
      formatLayout.setConstraints(bit8Radio, formatConstraints);
      formatPanel.add(bit8Radio);
      bit16Radio = new JRadioButton("16-bit");
      // 16-bit starts selected, matching the initial bitDepth of 16.
      bit16Radio.setSelected(true);
      bit16Radio.setFont(Fonts.getSansSerifFont());
      bit16Radio.addActionListener(this);
      bit16Radio.setToolTipText("Mix to a 16-bit wave");
      formatConstraints.gridy = 2;
      formatConstraints.insets.top = 0;
      formatLayout.setConstraints(bit16Radio, formatConstraints);
      formatPanel.add(bit16Radio);
      bit24Radio = new JRadioButton("24-bit");
      bit24Radio.setSelected(false);
      bit24Radio.setFont(Fonts.getSansSerifFont());
      bit24Radio.addActionListener(this);
      bit24Radio.setToolTipText("Mix to a 24-bit wave");
      formatConstraints.gridy = 3;
      formatConstraints.insets.top = 0;
      formatLayout.setConstraints(bit24Radio, formatConstraints);
      formatPanel.add(bit24Radio);
      bit32Radio = new JRadioButton("32-bit");
      bit32Radio.setSelected(false);
      bit32Radio.setFont(Fonts.getSansSerifFont());
      bit32Radio.addActionListener(this);
      bit32Radio.setToolTipText("Mix to a 32-bit wave");
      formatConstraints.gridy = 4;
      formatLayout.setConstraints(bit32Radio, formatConstraints);
      formatPanel.add(bit32Radio);
      constraints.gridx = 1;
      constraints.insets.left = 10;
      layout.setConstraints(formatPanel, constraints);
      getContentPane().add(formatPanel);
      // OK/Cancel Box
      JPanel okCancelPanel = new JPanel();
      GridBagLayout okCancelLayout = new GridBagLayout();
      GridBagConstraints okCancelConstraints = new GridBagConstraints();
      okCancelPanel.setLayout(okCancelLayout);
      okButton = new JButton("OK");
      okButton.setFont(Fonts.getSansSerifFont());
      okButton.addActionListener(this);
      okCancelConstraints.gridx = 0;
      okCancelConstraints.gridy = 0;
      okCancelConstraints.weightx = 1D;
      okCancelConstraints.weighty = 0D;
      okCancelConstraints.fill = 2;
      // anchor 11 is NORTH.
      okCancelConstraints.anchor = 11;
      okCancelConstraints.insets.right = 5;
      okCancelLayout.setConstraints(okButton, okCancelConstraints);
      okCancelPanel.add(okButton);
      cancelButton = new JButton("Cancel");
      cancelButton.setFont(Fonts.getSansSerifFont());
      cancelButton.addActionListener(this);
      // With WHEN_IN_FOCUSED_WINDOW, Escape triggers CancelAction wherever focus is in the dialog,
      // not only on the Cancel button.
      InputMap inputMap = cancelButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
      inputMap.put(KeyStroke.getKeyStroke("ESCAPE"), "pressed ESCAPE");
      cancelButton.getActionMap().put("pressed ESCAPE", cancelAction);
      okCancelConstraints.gridy = 1;
      okCancelConstraints.insets.top = 5;
      okCancelLayout.setConstraints(cancelButton, okCancelConstraints);
      okCancelPanel.add(cancelButton);
      // An empty panel with weighty 1 takes the spare height, so OK and Cancel stay at the top.
      JPanel spacerPanel = new JPanel();
      okCancelConstraints.gridy = 2;
      okCancelConstraints.weighty = 1D;
      okCancelConstraints.fill = 1;
      okCancelLayout.setConstraints(spacerPanel, okCancelConstraints);
      okCancelPanel.add(spacerPanel);
      constraints.gridx = 2;
      layout.setConstraints(okCancelPanel, constraints);
      getContentPane().add(okCancelPanel);
      // Setup dialog focus order
      setFocusTraversalPolicy(new DialogFocusPolicy(this));
      confirmed = false;
      sampleRate = 44100F;
      bitDepth = 16;
      wrapMode = 0;
      // pack sizes the dialog to the preferred sizes of the laid-out panels.
      pack();
   }

   public final float getSampleRate()
   {
      return sampleRate;
   }

   public final int getBitDepth()
   {
      return bitDepth;
   }

   public final int getWrapMode()
   {
      return wrapMode;
   }

   @Override
   public final void actionPerformed(ActionEvent e)
   {
      if (e.getSource() == okButton)
      {
         // The combo index picks the rate, e.g. index 5 reads sampleRates[5].
         sampleRate = AudioFormats.sampleRates[sampleRateBox.getSelectedIndex()];
         // When none of 8, 16 or 24 is selected, the depth falls through to 32.
         if (bit8Radio.isSelected())
            bitDepth = 8;
         else if (bit16Radio.isSelected())
            bitDepth = 16;
         else if (bit24Radio.isSelected())
            bitDepth = 24;
         else
            bitDepth = 32;
         // 0 = wrap, 1 = cut, 2 = leave
         if (wrapRadio.isSelected())
            wrapMode = 0;
         else if (cutRadio.isSelected())
            wrapMode = 1;
         else
            wrapMode = 2;
         confirmed = true;
         dispose();
      }
      else if (e.getSource() == cancelButton)
      {
         confirmed = false;
         dispose();
      }
      else if (e.getSource() == bit8Radio)
      {
         // Each radio handler selects its own button and clears the others in its set. Without a
         // ButtonGroup, clicking an already selected radio would deselect it, and this sets it
         // again.
         bit8Radio.setSelected(true);
         bit16Radio.setSelected(false);
         bit24Radio.setSelected(false);
         bit32Radio.setSelected(false);
      }
      else if (e.getSource() == bit16Radio)
      {
         bit8Radio.setSelected(false);
         bit16Radio.setSelected(true);
         bit24Radio.setSelected(false);
         bit32Radio.setSelected(false);
      }
      else if (e.getSource() == bit24Radio)
      {
         bit8Radio.setSelected(false);
         bit16Radio.setSelected(false);
         bit24Radio.setSelected(true);
         bit32Radio.setSelected(false);
      }
      else if (e.getSource() == bit32Radio)
      {
         bit8Radio.setSelected(false);
         bit16Radio.setSelected(false);
         bit24Radio.setSelected(false);
         bit32Radio.setSelected(true);
      }
      else if (e.getSource() == wrapRadio)
      {
         // Same exclusivity for the wrap set, which wrapMode on OK relies on.
         wrapRadio.setSelected(true);
         cutRadio.setSelected(false);
         leaveRadio.setSelected(false);
      }
      else if (e.getSource() == cutRadio)
      {
         wrapRadio.setSelected(false);
         cutRadio.setSelected(true);
         leaveRadio.setSelected(false);
      }
      else if (e.getSource() == leaveRadio)
      {
         wrapRadio.setSelected(false);
         cutRadio.setSelected(false);
         leaveRadio.setSelected(true);
      }
   }
}

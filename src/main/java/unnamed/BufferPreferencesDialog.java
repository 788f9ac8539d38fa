/*
 * Dialog for editing the number of play buffers and the sizes of the play and record buffers
 * stored in a Preferences2 object. The constructor adds its children in the exact order
 * BufferDialogLayout positions by index, preselects the current settings, and binds Escape to
 * close. OK passes the settings and every PlaybackControl to the undo manager, writes the new
 * values, reallocates each control's buffers and disposes the dialog; Cancel or Escape only
 * disposes it.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;

public final class BufferPreferencesDialog extends JDialog implements ActionListener
{	JButton						okButton;
	JButton						cancelButton;
	JSpinner					bufferCountSpinner;
	JComboBox					playSizeCombo;
	JComboBox					recordSizeCombo;
	private PlaybackControl []	buffers;
	/**
	 * One list shared by both size combos; a combo's selected index is mapped back to a byte count
	 * through this vector when OK is pressed.
	 */
	private Vector	<Integer>	sizeOptions;
	private Preferences2 settings;

	public BufferPreferencesDialog(PlaybackControl [] buffers, Preferences2 settings)
	{	super(CurvePoint.frame);
		EscapeAction closeDialog;

		closeDialog = new EscapeAction(this);

		setTitle("Buffers");
		// The layout positions children by index, so the add calls below must keep their order.
		getContentPane().setLayout(new BufferDialogLayout(this));

		//	Count spinner
			bufferCountSpinner = new JSpinner(new SpinnerNumberModel(4, 4, 128, 4));
			bufferCountSpinner.setValue(new Integer(settings.channelCount));
			bufferCountSpinner.setToolTipText("Set the number of play buffers");
			getContentPane().add(bufferCountSpinner);

		//	Count label
			JLabel label;
			label = new JLabel("Number of play buffers");
			label.setFont(Fonts.getSansSerifFont());
			getContentPane().add(label);

		//	Build buffer size list
			sizeOptions = new Vector(0);

			// Ten sizes, each double the one before, from 1536 up to 786432.
			sizeOptions.add(new Integer(1536));
			sizeOptions.add(new Integer(3072));
			sizeOptions.add(new Integer(6144));
			sizeOptions.add(new Integer(12288));
			sizeOptions.add(new Integer(24576));
			sizeOptions.add(new Integer(49152));
			sizeOptions.add(new Integer(98304));
			sizeOptions.add(new Integer(196608));
			sizeOptions.add(new Integer(393216));
			sizeOptions.add(new Integer(786432));

		//	Playback size combo
			int	i;

			playSizeCombo = new JComboBox(sizeOptions);
			// Linear search for an exact match; break leaves i at the match, otherwise i ends
			// equal to the list size.
			for(i = 0; i < sizeOptions.size(); i++)
			{	if(settings.bufferSize == (sizeOptions.get(i)).intValue())
				{	break;
				}
			}
			// With no match the selection falls back to index 4, which is 24576; for example, a
			// stored size of 20000 shows as 24576.
			if(i < sizeOptions.size())
			{	playSizeCombo.setSelectedIndex(i);
			}
			else
			{	playSizeCombo.setSelectedIndex(4);
			}
			playSizeCombo.setToolTipText("Set the size of play buffers");
			getContentPane().add(playSizeCombo);

		//	Playback size label
			label = new JLabel("Size of play buffers");
			label.setFont(Fonts.getSansSerifFont());
			getContentPane().add(label);

		//	Recording size combo
			recordSizeCombo = new JComboBox(sizeOptions);
			for(i = 0; i < sizeOptions.size(); i++)
			{	if(settings.readBufferSize == (sizeOptions.get(i)).intValue())
				{	break;
				}
			}
			if(i < sizeOptions.size())
			{	recordSizeCombo.setSelectedIndex(i);
			}
			else
			{	recordSizeCombo.setSelectedIndex(4);
			}
			recordSizeCombo.setToolTipText("Set the size of record buffers");
			getContentPane().add(recordSizeCombo);

		//	Recording size label
			label = new JLabel("Size of record buffers");
			label.setFont(Fonts.getSansSerifFont());
			getContentPane().add(label);

		//	OK button
			okButton = new JButton("OK");
			okButton.setFont(Fonts.getSansSerifFont());
			okButton.setPreferredSize(new Dimension(80, 25));
			okButton.addActionListener(this);
			getContentPane().add(okButton);

		//	Cancel button
			cancelButton = new JButton("Cancel");
			cancelButton.setFont(Fonts.getSansSerifFont());
			cancelButton.setPreferredSize(new Dimension(80, 25));
			cancelButton.addActionListener(this);
			// WHEN_IN_FOCUSED_WINDOW lets Escape fire whichever child has focus.
			cancelButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "pressed ESCAPE");
			cancelButton.getActionMap().put("pressed ESCAPE", closeDialog);
			getContentPane().add(cancelButton);

		//	Set focus policy
			setFocusTraversalPolicy(new BufferFocusPolicy(this));

		this.buffers = buffers;
		this.settings = settings;

		pack();
	}

	public final void actionPerformed(ActionEvent ev)
	{	if(ev.getSource() == okButton)
		{	Object []	selected;

			// Slot 0 holds the settings, then slots 1 to n hold each buffer control, so three
			// controls give an array of four.
			selected = new Object[1 + buffers.length];

			selected[0] = settings;
			for(int i = 0; i < buffers.length; i++)
			{	selected[i + 1] = buffers[i];
			}

			// storeUndo is called before any setting is written or any buffer reallocated.
			CurvePoint.undoManager.storeUndo(selected, "Undo Buffer Preferences", CurvePoint.currentView, null);
			settings.channelCount = ((Integer)(bufferCountSpinner.getValue())).intValue();
			settings.bufferSize = ((Integer)(sizeOptions.get(playSizeCombo.getSelectedIndex()))).intValue();
			settings.readBufferSize = ((Integer)(sizeOptions.get(recordSizeCombo.getSelectedIndex()))).intValue();
			// Every control gets the same three values just written to settings.
			for(int i = 0; i < buffers.length; i++)
			{	buffers[i].allocateBuffers(settings.channelCount,  settings.bufferSize,  settings.readBufferSize);
			}
			dispose();
		}
		else if(ev.getSource() == cancelButton)
		{	dispose();
		}
	}
}

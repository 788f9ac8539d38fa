/*
 * Modal dialog that edits a StretchSettings object in place: an FFT size picked from three
 * choices, and a stretch ratio shown both in a percentage text field and on a slider. The slider
 * counts tenths of a percent (500 to 2000 for 50% to 200%), the field shows percent and
 * settings.ratio holds a fraction, so each listener converts between these three scales and writes
 * its result directly into settings. Changes take effect as the user makes them, not on OK.
 * confirmed only records whether OK was pressed, and callers read it through isConfirmed after the
 * modal dialog closes. Field text that fails to parse or lies outside 50 to 200 is rejected when
 * the field loses focus, and the controls are then reloaded from settings.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.Hashtable;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class StretchDialog extends JDialog
	implements ActionListener, FocusListener, WindowListener, ChangeListener
{
	JComboBox precisionBox;
	JTextField stretchField;
	JSlider ratioSlider;
	JButton okButton;
	JButton cancelButton;

	public boolean confirmed;

	/**
	 * Shared with the caller and changed directly by the listeners, so cancelling does not undo
	 * changes that are already stored.
	 */
	private StretchSettings settings;

	public StretchDialog(StretchSettings s, String name)
	{
		// The owner frame comes from the static CurvePoint.frame field.
		super(CurvePoint.frame);

		// close when pressing escape
		Action escapeAction = new StretchCancelAction(this);

		setTitle("Stretch");
		setModal(true);

		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		getContentPane().setLayout(gridbag);

		// wave label
		JLabel waveLabel = new JLabel("Wave:");
		waveLabel.setFont(Fonts.getSansSerifFont());
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets.left = 5;
		c.insets.top = 5;
		gridbag.setConstraints(waveLabel, c);
		getContentPane().add(waveLabel);

		// Only the last path element of name is shown; File here only splits the path and does not
		// open anything.
		File f = new File(name);

		// wave filename
		JLabel waveFile = new JLabel(f.getName());
		waveFile.setFont(Fonts.getSansSerifFont());
		c.gridx = 1;
		c.weightx = 1;
		gridbag.setConstraints(waveFile, c);
		getContentPane().add(waveFile);

		// 'ok' button
		okButton = new JButton("OK");
		okButton.setFont(Fonts.getSansSerifFont());
		okButton.addActionListener(this);
		c.gridx = 2;
		c.weightx = 0;
		c.insets.right = 5;
		gridbag.setConstraints(okButton, c);
		getContentPane().add(okButton);

		// fft precision label
		JLabel precisionLabel = new JLabel("FFT precision:");
		precisionLabel.setFont(Fonts.getSansSerifFont());
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0;
		c.insets.right = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		gridbag.setConstraints(precisionLabel, c);
		getContentPane().add(precisionLabel);

		// fft precision
		String[] fftValues = { "1024", "2048", "4096" };
		// Indexes 0, 1 and 2 stand for 1024, 2048 and 4096 in actionPerformed, in
		// refreshFromSettings and in the constructor, so this order must stay in step with all
		// three.
		precisionBox = new JComboBox(fftValues);
		precisionBox.addActionListener(this);
		precisionBox.setToolTipText("Select precision");
		c.gridx = 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.NONE;
		gridbag.setConstraints(precisionBox, c);
		getContentPane().add(precisionBox);

		// 'cancel' button
		cancelButton = new JButton("Cancel");
		cancelButton.setFont(Fonts.getSansSerifFont());
		cancelButton.addActionListener(this);
		cancelButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
			KeyStroke.getKeyStroke("ESCAPE"), "pressed ESCAPE");
		cancelButton.getActionMap().put("pressed ESCAPE", escapeAction);
		c.gridx = 2;
		c.weightx = 0;
		c.insets.right = 5;
		gridbag.setConstraints(cancelButton, c);
		getContentPane().add(cancelButton);

		// ratio label
		JLabel ratioLabel = new JLabel("Shrink / Stretch (%): ");
		ratioLabel.setFont(Fonts.getSansSerifFont());
		c.gridx = 0;
		c.gridy = 2;
		c.weightx = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		gridbag.setConstraints(ratioLabel, c);
		getContentPane().add(ratioLabel);

		// ratio text field
		stretchField = new JTextField(5);
		stretchField.setText("100");
		stretchField.addActionListener(this);
		stretchField.addFocusListener(this);
		stretchField.setToolTipText("Enter stretch / shrink ratio");
		c.gridx = 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.NONE;
		gridbag.setConstraints(stretchField, c);
		getContentPane().add(stretchField);

		// scaling labels
		Hashtable labels = new Hashtable();
		labels.put(new Integer(500), new HeaderLabel(this, "50"));
		labels.put(new Integer(1000), new HeaderLabel(this, "100"));
		labels.put(new Integer(1500), new HeaderLabel(this, "150"));
		labels.put(new Integer(2000), new HeaderLabel(this, "200"));

		// ratio slider
		ratioSlider = new JSlider(JSlider.HORIZONTAL, 500, 2000, 1000);
		ratioSlider.setMajorTickSpacing(500);
		ratioSlider.setMinorTickSpacing(100);
		ratioSlider.setPaintTicks(true);
		ratioSlider.setPaintLabels(true);
		ratioSlider.setFont(Fonts.getSmallFont());
		ratioSlider.setLabelTable(labels);
		ratioSlider.addChangeListener(this);
		ratioSlider.setToolTipText("Change stretch / shrink ratio");
		c.gridy = 3;
		c.weighty = 1;
		c.insets.top = 15;
		c.insets.bottom = 5;
		c.fill = GridBagConstraints.HORIZONTAL;
		gridbag.setConstraints(ratioSlider, c);
		getContentPane().add(ratioSlider);

		setFocusTraversalPolicy(new FocusOrder3(this, (byte) 0));

		// windowActivated uses this registration to give the combo box and the text field equal
		// widths once the dialog is on screen.
		addWindowListener(this);

		confirmed = false;

		settings = s;

		// The action listener is already registered, and setSelectedIndex fires an action event,
		// so actionPerformed writes the size back into settings; any fftSize other than 1024 or
		// 2048 selects index 2 and becomes 4096.
		if (settings.fftSize == 1024)
			precisionBox.setSelectedIndex(0);
		else if (settings.fftSize == 2048)
			precisionBox.setSelectedIndex(1);
		else
			precisionBox.setSelectedIndex(2);

		// Slider setValue fires stateChanged when the value changes, and that rewrites
		// settings.ratio from the truncated slider value. For example, a ratio of 1.2345 gives
		// slider 1234 and stores ratio 1.234.
		int ratio = (int) (this.settings.ratio * 1000.0f);
		ratioSlider.setValue(ratio);

		// Runs after the slider update so that it replaces the text stateChanged just wrote,
		// showing ratio * 100 without rounding.
		stretchField.setText(Float.toString(this.settings.ratio * 100.0f));

		pack();
	}

	public final boolean isConfirmed()
	{
		return this.confirmed;
	}

	/*******************
	*                  *
	* Action Listener  *
	*                  *
	*******************/

	public final void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == okButton)
		{
			confirmed = true;	
			dispose();
		}
		else if (e.getSource() == cancelButton)
		{
			confirmed = false;
			dispose();			
		}
		else if (e.getSource() == stretchField)
		{
			// This branch handles Enter in the text field. A value from 50 to 200 goes to the
			// slider and to settings; anything else moves focus to the slider so that focusLost
			// reports the error and restores the field.
			float value = 0;

			try
			{
				value = Float.parseFloat(stretchField.getText());

				if (value < 50 || value > 200) // out of range
				{
					ratioSlider.grabFocus(); // perform the focuslost action
					return;
				}

				// Example: typing 125.5 sets the slider to 1255, whose stateChanged sets the field
				// to "125.5" and the ratio to 1.255; the next line then stores the same ratio from
				// the typed number.
				ratioSlider.setValue((int) (value * 10.0f));
				this.settings.ratio = value / 100.0f;
			}
			catch (NumberFormatException nfe)
			{
				ratioSlider.grabFocus(); // perform the focuslost action
				return;
			}
		}
		else if (e.getSource() == precisionBox)
		{
			int index = precisionBox.getSelectedIndex();

			switch (index)
			{
				case 0:
					this.settings.fftSize = 1024;
					break;

				case 1:
					this.settings.fftSize = 2048;
					break;

				case 2:
					this.settings.fftSize = 4096;
					break;

				// getSelectedIndex returns -1 when nothing is selected, and this case falls back
				// to 1024.
				default:
					this.settings.fftSize = 1024;
			}
		}
	}

	/*******************
	*                  *
	*  Focus Listener  *
	*                  *
	*******************/

	public final void focusGained(FocusEvent e)
	{
	}

	public final void focusLost(FocusEvent e)
	{
		// The text field is the only component registered for focus events.
		if (e.getSource() == stretchField)
		{
			float value = 0;

			try
			{
				value = Float.parseFloat(stretchField.getText());

				// These bounds are the slider's 500 to 2000 range expressed in percent.
				if (value < 50 || value > 200) // out of range
				{
					// After the message, focus goes back to the field and refreshFromSettings
					// replaces the rejected text with the last stored ratio, so the bad value
					// never reaches settings.
					JOptionPane.showMessageDialog(this, "Please enter a number between 50 and 200", "Error", JOptionPane.ERROR_MESSAGE);
					stretchField.grabFocus();
					refreshFromSettings();
					return;
				}

				ratioSlider.setValue((int) (value * 10.0f));
				this.settings.ratio = value / 100.0f;
			}
			catch (NumberFormatException nfe)
			{
				JOptionPane.showMessageDialog(this, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
				stretchField.grabFocus();
				refreshFromSettings();
				return;
			}
		}
	}

	/*******************
	*                  *
	*  Change Listener *
	*                  *
	*******************/

	public final void stateChanged(ChangeEvent e)
	{
		if (e.getSource() == ratioSlider)
		{
			// Slider units are tenths of a percent, so 1375 shows "137.5" in the field and stores
			// ratio 1.375. Programmatic setValue calls from the other listeners also run this
			// code.
			float value = ratioSlider.getValue();
			stretchField.setText(Float.toString(value / 10.0f));
			this.settings.ratio = value / 1000.0f;
		}
	}

	/*******************
	*                  *
	*  Window Listener *
	*                  *
	*******************/

	public final void windowDeactivated(WindowEvent e)
	{
	}

	public final void windowActivated(WindowEvent e)
	{
		// Both components get the larger of their two preferred widths; the same code runs on
		// every activation, and after the first one the widths are already equal.
		int width = Math.max(precisionBox.getPreferredSize().width, stretchField.getPreferredSize().width);

		precisionBox.setPreferredSize(new Dimension(width, precisionBox.getPreferredSize().height));
		stretchField.setPreferredSize(new Dimension(width, stretchField.getPreferredSize().height));

		// revalidate makes the layout use the new preferred sizes.
		precisionBox.revalidate();
		precisionBox.repaint();
	}

	public final void windowDeiconified(WindowEvent e)
	{
	}

	public final void windowIconified(WindowEvent e)
	{
	}

	public final void windowClosed(WindowEvent e)
	{
	}

	public final void windowClosing(WindowEvent e)
	{
	}

	public final void windowOpened(WindowEvent e)
	{
	}

	/*****************************
	*                            *
	*  Auxiliary private method  *
	*                            *
	*****************************/

	private void refreshFromSettings()
	{
		// Reloads all three controls from settings. setValue fires stateChanged, which writes the
		// truncated slider value back into settings.ratio and sets the field text; the next line
		// then replaces that text with BeatSettings.round(ratio * 100, 1).
		ratioSlider.setValue((int) (this.settings.ratio * 1000.0f));
		stretchField.setText(Float.toString((float) BeatSettings.round(this.settings.ratio * 100, 1)));

		// setSelectedIndex fires actionPerformed, which stores the matching size again, or 4096
		// for any size it does not list.
		if (this.settings.fftSize == 1024)
			precisionBox.setSelectedIndex(0);
		else if (this.settings.fftSize == 2048)
			precisionBox.setSelectedIndex(1);
		else
			precisionBox.setSelectedIndex(2);
	}
}

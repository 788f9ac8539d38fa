/*
 * Builds a Swing dialog that edits a NotchFilter's centre frequency, transition, width, enabled
 * flag and name, and saves, loads and deletes presets as serialized files. Each parameter has a
 * slider and a text field kept in step. Slider moves go straight into the effect through
 * stateChanged. Typed values are checked against a range on Enter in actionPerformed or on focus
 * loss in focusLost. Edits from the text fields, the name, the bypass box and the preset combo
 * store an undo entry through CurvePoint.undoManager before the effect changes, while a slider
 * drag stores one entry when the slider loses focus. update copies the effect back into every
 * control, and the ignoreFocus flag and savedValue tie the focus handlers to the action handler.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The dialog listens to its own controls, and each handler picks its branch by comparing
 * event.getSource() with the stored component fields, so a registered control that matches no
 * branch has no effect.
 */
public final class NotchFilterDialog extends ChildDialog implements Refreshable, ActionListener, FocusListener, ChangeListener {
	private JSlider frequencySlider;
	private JTextField frequencyField;
	private JSlider slopeSlider;
	private JTextField slopeField;
	private JSlider widthSlider;
	private JTextField widthField;
	private JCheckBox bypassBox;
	private JCheckBox harmonicsBox;	  // Hidden; its events are not handled
	private CloseButtonPanel closeBar;
	private PresetPanel presetBar;
	private NotchGraphPanel graph;

	static final Color panelGray = new Color( 100, 100, 100 );

	/**
	 * The effect being edited; the handlers below read and write its centerFrequency, bandwidth
	 * and shift fields, its enabled flag and its name directly.
	 */
	NotchFilter effect;
	private EffectList applyListener;
	private EffectComboBox closeListener;
	/**
	 * Set true in focusLost just before a range or number error message is shown, and cleared at
	 * the start of every focusLost call; while it is true, the close, save, delete and
	 * preset-combo actions return without acting.
	 */
	private boolean ignoreFocus;
	/**
	 * Slider position recorded when a slider gains focus; focusLost compares against it to decide
	 * whether the slider moved, and briefly writes it back into the effect so the undo entry
	 * captures the value from before the drag.
	 */
	private float savedValue;
	/**
	 * Passed unchanged as the last argument of every storeUndo call; null when the caller gave
	 * none.
	 */
	private String undoName;

	/**
	 * Builds the layout first, then stores the arguments and fills the controls; filling comes
	 * last because update and loadPreset read effect, which is assigned only after the layout
	 * exists.
	 */
	public NotchFilterDialog( NotchFilter effect,
		String presetDirectory,
		EffectList applyListener,
		EffectComboBox closeListener,
		boolean invokedFromMenuBar,
		String undoName)
	{

		//  Call parent constructor
		super( CurvePoint.frame, effect);

		//  Create keystroke listener
		CloseAction6 escapeAction = new CloseAction6( this);

		//  Create the dialog
		setTitle( "Notch Filter");
		setDefaultCloseOperation( DISPOSE_ON_CLOSE);
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		getContentPane().setLayout( gridbag);

		//  Create the preset bar
		presetBar = new PresetPanel( presetDirectory, effect);
		presetBar.nameField.addActionListener( this);
		presetBar.nameField.addFocusListener( this);
		presetBar.saveButton.addActionListener( this);
		presetBar.deleteButton.addActionListener( this);
		presetBar.presetCombo.addActionListener( this);
		// One constraints object c is reused for every cell of the content pane, so settings such
		// as insets carry over from one component to the next unless reassigned; the pane ends up
		// as two rows, with the preset bar and close bar on top and the editing panel and checkbox
		// panel below.
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets.top = 5;
		c.insets.left = 5;
		gridbag.setConstraints( presetBar, c);
		getContentPane().add( presetBar);

		//  Create the bar holding the close button
		closeBar = new CloseButtonPanel();
		closeBar.closeButton.addActionListener( this);
		// Binding Escape in the close button's WHEN_IN_FOCUSED_WINDOW map lets the key reach
		// escapeAction from whichever control in the dialog has focus.
		closeBar.closeButton.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW).put( KeyStroke.getKeyStroke("ESCAPE"), "pressed ESCAPE");
		closeBar.closeButton.getActionMap().put( "pressed ESCAPE", escapeAction);
		c.gridx = 1;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.insets.bottom = 0;
		c.insets.right = 5;
		c.insets.top = 5;
		gridbag.setConstraints( closeBar, c);
		getContentPane().add( closeBar);

		//  Create the panel holding the graph and the value fields
		JPanel fieldsPanel;
		// Stacks the graph, which takes all spare space through weighty 1.0, above the panel of
		// labels, fields and sliders.
		JPanel superPanel = new JPanel();
		GridBagLayout panelLayout = new GridBagLayout();
		GridBagConstraints p = new GridBagConstraints();
		superPanel.setLayout( panelLayout);

		// The graph is given this dialog and is revalidated and repainted after every parameter
		// change in the handlers below.
		graph = new NotchGraphPanel( this);
		graph.setPreferredSize( new Dimension( 100, 150));
		p.gridx = 0;
		p.gridy = 0;
		p.weightx = 1.0;
		p.weighty = 1.0;
		p.anchor = GridBagConstraints.NORTHWEST;
		p.fill = GridBagConstraints.BOTH;
		panelLayout.setConstraints( graph, p);
		superPanel.add( graph);

		fieldsPanel = new JPanel();
		GridBagLayout fieldsLayout = new GridBagLayout();
		GridBagConstraints f = new GridBagConstraints();
		fieldsPanel.setLayout( fieldsLayout);

		JLabel frequencyLabel = new JLabel( "Frequency (Hz):");
		frequencyLabel.setFont( Fonts.getSansSerifFont());
		f.gridx = 0;
		f.gridy = 0;
		f.weightx = 0.0;
		f.weighty = 0.0;
		f.anchor = GridBagConstraints.NORTHWEST;
		f.fill = GridBagConstraints.HORIZONTAL;
		fieldsLayout.setConstraints( frequencyLabel, f);
		fieldsPanel.add( frequencyLabel);
		// Each parameter row is a label, a text field and a slider in grid columns 0, 1 and 2;
		// only the slider column takes extra width.
		frequencyField = new JTextField( 5);
		frequencyField.setText( "60");
		frequencyField.addActionListener( this);
		frequencyField.addFocusListener( this);
		frequencyField.setToolTipText( "Enter notch frequency");
		f.gridx = 1;
		f.insets.left = 5;
		fieldsLayout.setConstraints( frequencyField, f);
		fieldsPanel.add( frequencyField);

		// Label table keys are slider positions in hertz, so labels appear at 0, 5000, 10000,
		// 15000 and 20000 along the 0 to 20000 range.
		Hashtable frequencyLabels = new Hashtable();
		frequencyLabels.put( new Integer( 0), new LegacyValueLabel( this, "0 Hz"));
		frequencyLabels.put( new Integer( 5000), new LegacyValueLabel( this, "5 KHz"));
		frequencyLabels.put( new Integer( 10000), new LegacyValueLabel( this, "10 KHz"));
		frequencyLabels.put( new Integer( 15000), new LegacyValueLabel( this, "15 KHz"));
		frequencyLabels.put( new Integer( 20000), new LegacyValueLabel( this, "20 KHz"));
		// Starts at 60 to match the field text; the slider allows 0 to 20000, while typed values
		// are accepted only from 20 to 20000.
		frequencySlider = new JSlider( JSlider.HORIZONTAL, 0, 20000, 60);
		frequencySlider.setMajorTickSpacing( 5000);
		frequencySlider.setMinorTickSpacing( 1000);
		frequencySlider.setPaintTicks( true);
		frequencySlider.setPaintLabels( true);
		frequencySlider.setFont( Fonts.getSmallFont());
		frequencySlider.setLabelTable( frequencyLabels);
		frequencySlider.addChangeListener( this);
		frequencySlider.addFocusListener( this);
		frequencySlider.setToolTipText( "Change notch frequency");
		f.gridx = 2;
		f.weightx = 1.0;
		fieldsLayout.setConstraints( frequencySlider, f);
		fieldsPanel.add( frequencySlider);

		JLabel slopeLabel = new JLabel( "Transition (Hz):");
		slopeLabel.setFont( Fonts.getSansSerifFont());
		f.gridx = 0;
		f.gridy = 1;
		f.weightx = 0.0;
		f.insets.left = 0;
		fieldsLayout.setConstraints( slopeLabel, f);
		fieldsPanel.add( slopeLabel);
		slopeField = new JTextField( 5);
		slopeField.setText( "200");
		slopeField.addActionListener( this);
		slopeField.addFocusListener( this);
		slopeField.setToolTipText( "Enter notch slope width");
		f.gridx = 1;
		f.insets.left = 5;
		fieldsLayout.setConstraints( slopeField, f);
		fieldsPanel.add( slopeField);
		Hashtable slopeLabels = new Hashtable();
		slopeLabels.put( new Integer( 200), new LegacyValueLabel( this, "200"));
		slopeLabels.put( new Integer( 400), new LegacyValueLabel( this, "400"));
		slopeLabels.put( new Integer( 600), new LegacyValueLabel( this, "600"));
		slopeLabels.put( new Integer( 800), new LegacyValueLabel( this, "800"));
		// The range 50 to 800 matches the range accepted from slopeField, and the starting 200
		// matches its text.
		slopeSlider = new JSlider( JSlider.HORIZONTAL, 50, 800, 200);
		slopeSlider.setMajorTickSpacing( 200);
		slopeSlider.setMinorTickSpacing( 40);
		slopeSlider.setPaintTicks( true);
		slopeSlider.setPaintLabels( true);
		slopeSlider.setFont( Fonts.getSmallFont());
		slopeSlider.setLabelTable( slopeLabels);
		slopeSlider.addChangeListener( this);
		slopeSlider.addFocusListener( this);
		slopeSlider.setToolTipText( "Change notch slope width");
		f.gridx = 2;
		f.weightx = 1.0;
		fieldsLayout.setConstraints( slopeSlider, f);
		fieldsPanel.add( slopeSlider);

		JLabel widthLabel = new JLabel( "Width (Hz):");
		widthLabel.setFont( Fonts.getSansSerifFont());
		f.gridx = 0;
		f.gridy = 2;
		f.weightx = 0.0;
		f.weighty = 0.0;
		f.anchor = GridBagConstraints.NORTHWEST;
		f.fill = GridBagConstraints.HORIZONTAL;
		fieldsLayout.setConstraints( widthLabel, f);
		fieldsPanel.add( widthLabel);
		widthField = new JTextField( 5);
		widthField.setText( "0");
		widthField.addActionListener( this);
		widthField.addFocusListener( this);
		widthField.setToolTipText( "Enter width at bottom of notch");
		f.gridx = 1;
		f.insets.left = 5;
		fieldsLayout.setConstraints( widthField, f);
		fieldsPanel.add( widthField);

		Hashtable widthLabels = new Hashtable();
		widthLabels.put( new Integer( 0), new LegacyValueLabel( this, "0"));
		widthLabels.put( new Integer( 50), new LegacyValueLabel( this, "50"));
		widthLabels.put( new Integer( 100), new LegacyValueLabel( this, "100"));
		widthLabels.put( new Integer( 150), new LegacyValueLabel( this, "150"));
		widthLabels.put( new Integer( 200), new LegacyValueLabel( this, "200"));
		// The range 0 to 200 matches the range accepted from widthField, and the starting 0
		// matches its text.
		widthSlider = new JSlider( JSlider.HORIZONTAL, 0, 200, 0);
		widthSlider.setMajorTickSpacing( 50);
		widthSlider.setMinorTickSpacing( 10);
		widthSlider.setPaintTicks( true);
		widthSlider.setPaintLabels( true);
		widthSlider.setFont( Fonts.getSmallFont());
		widthSlider.setLabelTable( widthLabels);
		widthSlider.addChangeListener( this);
		widthSlider.addFocusListener( this);
		widthSlider.setToolTipText( "Change width at bottom of notch");
		f.gridx = 2;
		f.weightx = 1.0;
		fieldsLayout.setConstraints( widthSlider, f);
		fieldsPanel.add( widthSlider);

		p.gridy = 1;
		p.weighty = 0.0;
		p.insets.top = 5;
		panelLayout.setConstraints( fieldsPanel, p);
		superPanel.add( fieldsPanel);

		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.insets.right = 0;
		gridbag.setConstraints( superPanel, c);
		getContentPane().add( superPanel);

		JPanel filterPanel = new JPanel();
		GridBagLayout filterLayout = new GridBagLayout();
		GridBagConstraints fp = new GridBagConstraints();
		filterPanel.setLayout( filterLayout);

		bypassBox = new JCheckBox( "Bypass");
		bypassBox.setFont( Fonts.getSansSerifFont());
		bypassBox.addActionListener( this);
		bypassBox.setToolTipText( "Select to bypass this effect");
		fp.gridx = 0;
		fp.gridy = 0;
		fp.weightx = 1.0;
		fp.weighty = 0.0;
		fp.anchor = GridBagConstraints.NORTHWEST;
		fp.fill = GridBagConstraints.HORIZONTAL;
		filterLayout.setConstraints( bypassBox, fp);
		filterPanel.add( bypassBox);

		//  Add the hidden harmonics checkbox
		//  (its events are not handled)
		harmonicsBox = new JCheckBox( "Harmonics");
		harmonicsBox.setFont( Fonts.getSansSerifFont());
		harmonicsBox.addActionListener( this);
		harmonicsBox.setVisible( false);
		harmonicsBox.setToolTipText( "Select to filter out notch frequency harmonics");
		fp.gridy = 1;
		filterLayout.setConstraints( harmonicsBox, fp);
		filterPanel.add( harmonicsBox);

		//  Create a blank panel
		JPanel blankPanel = new JPanel();
		// With weighty 1.0 the empty panel takes all spare height in the column, which keeps the
		// checkboxes at the top.
		fp.gridy = 5;
		fp.weighty = 1.0;
		fp.fill = GridBagConstraints.BOTH;
		filterLayout.setConstraints( blankPanel, fp);
		filterPanel.add( blankPanel);

		c.gridx = 1;
		c.gridy = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.insets.left = 5;
		c.insets.top = 5;
		c.insets.right = 5;
		c.insets.bottom = 5;
		gridbag.setConstraints( filterPanel, c);
		getContentPane().add( filterPanel);

		//  Initialize some values
		this.effect = effect;
		this.applyListener = applyListener;
		this.closeListener = closeListener;
		savedValue = 0;
		this.undoName = null;
		// undoName is copied into a new String when given; otherwise the field stays null.
		if ( undoName != null) this.undoName = new String( undoName);

		//  Load the selected preset or show the effect's current values
		if ( invokedFromMenuBar) loadPreset( false);
		else update();
		// By this point the controls show one of three things: the selected preset, when
		// invokedFromMenuBar is set and the combo is enabled; the effect's own values through
		// update, when it is not set; or the starting values 60, 200 and 0, when it is set and the
		// combo is disabled.
		ignoreFocus = false;

		pack();
	}

	@Override
	public final void actionPerformed( ActionEvent event) {
		String currentPreset;

		if ( event.getSource() == closeBar.closeButton) {
			if ( ignoreFocus) return;
			this.dispose();
		}

		else if ( event.getSource() == presetBar.saveButton) {
			if ( ignoreFocus) return;
			NotchFilterDialog parent = this;
			// The chooser opens in the presets folder under CurvePoint.dataDirectory, the same
			// folder that loadPreset and the delete branch read from.
			JFileChooser fileChooser = new JFileChooser( CurvePoint.dataDirectory + "presets" + File.separator);
			fileChooser.addChoosableFileFilter( new LegacyPresetFileFilter( parent, (byte) 0));
			int status = fileChooser.showSaveDialog( parent);
			// Zero is JFileChooser.APPROVE_OPTION; cancelling leaves everything unchanged.
			if ( status == 0) {
				try {
					String save = fileChooser.getSelectedFile().getPath();
					String preset = fileChooser.getSelectedFile().getName();
					boolean newPreset = false;
					String extension = null;
					// The extension is forced to "kp8". For example, "hum" becomes "hum.kp8",
					// "hum.txt" becomes "hum.txt.kp8", and "hum.", whose dot is the last
					// character, gives "hum..kp8"; "Hum.KP8" is kept because the comparison uses
					// the lower-cased extension.
					int i = save.lastIndexOf( '.');
					String dataDesc = "kp" + Integer.toString( 8);
					if ( i > 0 && i < save.length() - 1) extension = save.substring( i + 1).toLowerCase();
					if ( extension == null) {
						save += ".";
						save += dataDesc;
						preset += ".";
						preset += dataDesc;
					} else if ( !extension.equals( dataDesc)) {
						save += ".";
						save += dataDesc;
						preset += ".";
						preset += dataDesc;
					}
					// The existence check runs on the adjusted name, so the overwrite question
					// concerns the file that is actually written.
					File presetFile = new File( save);
					if ( presetFile.exists()) {
						Object[] options = { "Yes", "No"};
						int response = JOptionPane.showOptionDialog( parent,
							"The specified file already exists.  Do you want to save over it?",
							"Save",
							JOptionPane.YES_NO_OPTION,
							JOptionPane.WARNING_MESSAGE,
							null,
							options,
							options[1]);
						if ( response != JOptionPane.YES_OPTION) return;
						// newPreset becomes true only when an existing file is being overwritten,
						// and in that case the name is not added to the combo a second time.
						newPreset = true;
					}
					//  Save preset
					ObjectOutputStream outputStream = new ObjectOutputStream( new FileOutputStream( save));
					parent.effect.writeExtra( outputStream);
					outputStream.flush();
					outputStream.close();
					//  Add preset to combo box if necessary
					if ( !newPreset) {
						parent.presetBar.presetCombo.addItem( preset);
					}
					//  Select new preset in combo box
					parent.presetBar.presetCombo.setEnabled( true);
					// A combo holding only "None" is the empty state left by the delete branch. A
					// newly added name then sits at index 1, so it is selected and the placeholder
					// at index 0 is removed, leaving the preset alone at index 0. Otherwise a
					// newly added name is the last item and is selected.
					currentPreset = (String)parent.presetBar.presetCombo.getSelectedItem();
					if ( !currentPreset.equals( "None")) {
						if ( !newPreset) {
							// When the selection changes, the combo fires its action event, so the
							// presetCombo branch below runs loadPreset and reads back the file
							// just saved.
							parent.presetBar.presetCombo.setSelectedIndex( parent.presetBar.presetCombo.getItemCount() - 1);
						}
					} else {
						parent.presetBar.presetCombo.setSelectedIndex( 1);
						parent.presetBar.presetCombo.removeItemAt( 0);
					}
				} catch( FileNotFoundException f) {
					JOptionPane.showMessageDialog( parent,
						"Detected an error when attempting to save the preset",
						"Error",
						JOptionPane.ERROR_MESSAGE);
					return;
				} catch( IOException i) {
					JOptionPane.showMessageDialog( parent,
						"Detected an error when attempting to save the preset",
						"Error",
						JOptionPane.ERROR_MESSAGE);
				}
			}
		}

		else if ( event.getSource() == presetBar.deleteButton) {
			if ( ignoreFocus) return;
			NotchFilterDialog parent = this;
			// A null name from getSelectedPreset is reported as a missing file, and the combo is
			// left as it is.
			String filename = presetBar.getSelectedPreset();
			if ( filename == null) {
				JOptionPane.showMessageDialog( parent, "Cannot find preset file", "Error", JOptionPane.ERROR_MESSAGE);
			} else {
				File presetFile = new File( CurvePoint.dataDirectory + "presets" + File.separator + filename);
				if ( presetFile.exists()) {
					Object[] options = { "Yes", "No"};
					int response = JOptionPane.showOptionDialog( parent,
						"This preset will no longer be available.  Do you want to continue?",
						"Continue",
						JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE,
						null,
						options,
						options[1]);
					if ( response != JOptionPane.YES_OPTION) return;
					if ( !presetFile.delete()) JOptionPane.showMessageDialog( parent, "Error deleting preset file", "Error", JOptionPane.ERROR_MESSAGE);
					// For the last entry, the combo is disabled first, so the selection changes
					// caused by adding "None" and removing index 0 reach loadPreset while it
					// ignores a disabled combo; "None" is added before the removal so the combo
					// never becomes empty.
					if ( parent.presetBar.presetCombo.getItemCount() > 1) parent.presetBar.presetCombo.removeItemAt( parent.presetBar.presetCombo.getSelectedIndex());
					else {
						parent.presetBar.presetCombo.setEnabled( false);
						parent.presetBar.presetCombo.addItem( "None");
						parent.presetBar.presetCombo.removeItemAt( 0);
					}
				} else {
					JOptionPane.showMessageDialog( parent, "Cannot find preset file", "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		}

		else if ( event.getSource() == presetBar.presetCombo) {
			// ignoreFocus stops a preset load while an error from focusLost is pending.
			if ( ignoreFocus) return;
			loadPreset( true);
		}

		else if ( event.getSource() == presetBar.nameField) {
			// Pressing Enter in the name field and losing focus both rename the effect. An undo
			// entry is stored only when the text differs, and both lists are refreshed so they
			// show the new name.
			if ( !effect.getName().equals( presetBar.nameField.getText())) {
				CurvePoint.undoManager.storeUndo( new Object[] { effect}, "Undo Notch Filter Title", CurvePoint.currentView, undoName);
			}
			effect.setName( presetBar.nameField.getText());
			if ( applyListener != null) applyListener.refreshItems();
			if ( closeListener != null) closeListener.refreshItems();
		}

		else if ( event.getSource() == frequencyField) {
			try {
				// Accepts 20 to 20000 Hz. For example, "60.7" passes and the slider is set to 60;
				// if that moves the slider, stateChanged sets the effect and the field to 60, and
				// the following lines then put 60.7 back into the effect.
				float value = Float.parseFloat( frequencyField.getText());
				if ( (value < 20.0F) || (value > 20000.0F)) {
					frequencySlider.grabFocus();
				} else {
					// The undo entry is stored before setValue, so the effect still holds its
					// previous value when storeUndo is called.
					if ( effect.centerFrequency != value) {
						CurvePoint.undoManager.storeUndo( new Object[] { effect}, "Undo Notch Filter Frequency", CurvePoint.currentView, undoName);
					}
					frequencySlider.setValue( (int)value);
					effect.centerFrequency = value;
					graph.revalidate();
					graph.repaint();
					// initialized is cleared after every parameter change in this class, here as
					// well as in focusLost and stateChanged.
					effect.initialized = false;
				}
			} catch( NumberFormatException e) {
				frequencySlider.grabFocus();
			}
		}

		else if ( event.getSource() == slopeField) {
			try {
				// Same pattern as the frequency field, with the range 50 to 800 and
				// effect.bandwidth as the target.
				float value = Float.parseFloat( slopeField.getText());
				if ( (value < 50.0F) || (value > 800.0F)) {
					slopeSlider.grabFocus();
				} else {
					if ( effect.bandwidth != value) {
						CurvePoint.undoManager.storeUndo( new Object[] { effect}, "Undo Notch Filter Transition", CurvePoint.currentView, undoName);
					}
					slopeSlider.setValue( (int)value);
					effect.bandwidth = value;
					graph.revalidate();
					graph.repaint();
					effect.initialized = false;
				}
			} catch( NumberFormatException e) {
				slopeSlider.grabFocus();
			}
		}

		else if ( event.getSource() == widthField) {
			try {
				// Same pattern with the range 0 to 200; widthField feeds effect.shift.
				float value = Float.parseFloat( widthField.getText());
				if ( (value < 0.0F) || (value > 200.0F)) {
					widthSlider.grabFocus();
				} else {
					if ( effect.shift != value) {
						CurvePoint.undoManager.storeUndo( new Object[] { effect}, "Undo Notch Filter Width", CurvePoint.currentView, undoName);
					}
					widthSlider.setValue( (int)value);
					effect.shift = value;
					graph.revalidate();
					graph.repaint();
					effect.initialized = false;
				}
			} catch( NumberFormatException e) {
				widthSlider.grabFocus();
			}
		}

		else if ( event.getSource() == bypassBox) {
			// The effect's enabled flag is set to the box's selected state; when the two already
			// agree, nothing is stored or changed.
			if ( effect.isEnabled() == bypassBox.isSelected()) return;
			CurvePoint.undoManager.storeUndo( new Object[] { effect}, "Undo Notch Filter Bypass", CurvePoint.currentView, undoName);
			effect.setEnabled( bypassBox.isSelected());
		}
	}

	@Override
	public final void focusGained( FocusEvent event) {
		// Only the sliders are tracked: each slider's position when it gains focus becomes
		// savedValue, the baseline for the undo entry that focusLost stores.
		if ( event.getSource() == frequencySlider) savedValue = frequencySlider.getValue();
		else if ( event.getSource() == slopeSlider) savedValue = slopeSlider.getValue();
		else if ( event.getSource() == widthSlider) savedValue = widthSlider.getValue();
	}

	@Override
	public final void focusLost( FocusEvent event) {
		// Clearing the flag first means a rejected entry blocks the buttons and combo only until
		// the next focusLost call anywhere in the dialog.
		ignoreFocus = false;
		if ( event.getSource() == presetBar.nameField) {
			if ( !effect.getName().equals( presetBar.nameField.getText())) {
				CurvePoint.undoManager.storeUndo( new Object[] { effect}, "Undo Notch Filter Title", CurvePoint.currentView, undoName);
			}
			effect.setName( presetBar.nameField.getText());
			if ( applyListener != null) applyListener.refreshItems();
			if ( closeListener != null) closeListener.refreshItems();
		}
		else if ( event.getSource() == frequencyField) {
			try {
				float value = Float.parseFloat( frequencyField.getText());
				if ( (value < 20.0F) || (value > 20000.0F)) {
					// The flag is set before the modal message, so close, save, delete and combo
					// actions arriving while the entry is rejected are ignored; the field then
					// takes focus back, and update replaces its text with the effect's value, e.g.
					// "25000" reverts to the current frequency.
					ignoreFocus = true;
					JOptionPane.showMessageDialog( this, "Please enter a number between 20 and 20000", "Error", JOptionPane.ERROR_MESSAGE);
					frequencyField.grabFocus();
					update();
				} else {
					if ( effect.centerFrequency != value) {
						CurvePoint.undoManager.storeUndo( new Object[] { effect}, "Undo Notch Filter Frequency", CurvePoint.currentView, undoName);
					}
					frequencySlider.setValue( (int)value);
					effect.centerFrequency = value;
					graph.revalidate();
					graph.repaint();
					effect.initialized = false;
				}
			} catch( NumberFormatException e) {
				ignoreFocus = true;
				JOptionPane.showMessageDialog( this, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
				frequencyField.grabFocus();
				update();
			}
		}
		else if ( event.getSource() == slopeField) {
			try {
				float value = Float.parseFloat( slopeField.getText());
				if ( (value < 50.0F) || (value > 800.0F)) {
					ignoreFocus = true;
					JOptionPane.showMessageDialog( this, "Please enter a number between 50 and 800", "Error", JOptionPane.ERROR_MESSAGE);
					slopeField.grabFocus();
					update();
				} else {
					if ( effect.bandwidth != value) {
						CurvePoint.undoManager.storeUndo( new Object[] { effect}, "Undo Notch Filter Transition", CurvePoint.currentView, undoName);
					}
					slopeSlider.setValue( (int)value);
					effect.bandwidth = value;
					graph.revalidate();
					graph.repaint();
					effect.initialized = false;
				}
			} catch( NumberFormatException e) {
				ignoreFocus = true;
				JOptionPane.showMessageDialog( this, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
				slopeField.grabFocus();
				update();
			}
		}
		else if ( event.getSource() == widthField) {
			try {
				float value = Float.parseFloat( widthField.getText());
				if ( (value < 0.0F) || (value > 200.0F)) {
					ignoreFocus = true;
					JOptionPane.showMessageDialog( this, "Please enter a number between 0 and 200", "Error", JOptionPane.ERROR_MESSAGE);
					widthField.grabFocus();
					update();
				} else {
					if ( effect.shift != value) {
						CurvePoint.undoManager.storeUndo( new Object[] { effect}, "Undo Notch Filter Width", CurvePoint.currentView, undoName);
					}
					widthSlider.setValue( (int)value);
					effect.shift = value;
					graph.revalidate();
					graph.repaint();
					effect.initialized = false;
				}
			} catch( NumberFormatException e) {
				ignoreFocus = true;
				JOptionPane.showMessageDialog( this, "Please enter a valid number", "Error", JOptionPane.ERROR_MESSAGE);
				widthField.grabFocus();
				update();
			}
		}
		else if ( event.getSource() == frequencySlider) {
			// The slider's int value is compared with savedValue. When it has moved, the effect is
			// set back to savedValue just for the storeUndo call, so the entry holds the pre-drag
			// value even though stateChanged already wrote each intermediate value; the new value
			// is then restored. For example, dragging from 60 to 1000 stores an entry with 60 and
			// leaves the effect at 1000.
			int value = frequencySlider.getValue();
			if ( value == savedValue) return;
			effect.centerFrequency = savedValue;
			CurvePoint.undoManager.storeUndo( new Object[] { effect}, "Undo Notch Filter Frequency", CurvePoint.currentView, undoName);
			effect.centerFrequency = value;
		}
		else if ( event.getSource() == slopeSlider) {
			// Same steps as the frequency slider, applied to bandwidth.
			int value = slopeSlider.getValue();
			if ( value == savedValue) return;
			effect.bandwidth = savedValue;
			CurvePoint.undoManager.storeUndo( new Object[] { effect}, "Undo Notch Filter Transition", CurvePoint.currentView, undoName);
			effect.bandwidth = value;
		}
		else if ( event.getSource() == widthSlider) {
			// Same steps as the frequency slider, applied to shift.
			int value = widthSlider.getValue();
			if ( value == savedValue) return;
			effect.shift = savedValue;
			CurvePoint.undoManager.storeUndo( new Object[] { effect}, "Undo Notch Filter Width", CurvePoint.currentView, undoName);
			effect.shift = value;
		}
	}

	@Override
	public final void stateChanged( ChangeEvent event) {
		if ( event.getSource() == frequencySlider) {
			int centerFrequency = frequencySlider.getValue();
			frequencyField.setText( Integer.toString( centerFrequency));
			effect.centerFrequency = centerFrequency;
			graph.revalidate();
			graph.repaint();
			effect.initialized = false;
		}
		else if ( event.getSource() == slopeSlider) {
			int bandwidth = slopeSlider.getValue();
			slopeField.setText( Integer.toString( bandwidth));
			effect.bandwidth = bandwidth;
			graph.revalidate();
			graph.repaint();
			effect.initialized = false;
		}
		else if ( event.getSource() == widthSlider) {
			int shift = widthSlider.getValue();
			widthField.setText( Integer.toString( shift));
			effect.shift = shift;
			graph.revalidate();
			graph.repaint();
			effect.initialized = false;
		}
	}

	/**
	 * Reads the file named by the selected combo entry from the presets folder into the effect and
	 * refreshes the controls, and does nothing while the combo is disabled. isUndo is true when
	 * the user picks a preset and false from the constructor, so the initial load stores no undo
	 * entry.
	 */
	private void loadPreset( boolean isUndo) {
		if ( presetBar.presetCombo.isEnabled()) {
			NotchFilterDialog parent = this;
			if ( isUndo) CurvePoint.undoManager.storeUndo( new Object[] { effect}, "Undo Notch Filter Preset", CurvePoint.currentView, undoName);
			String preset = presetBar.getSelectedPreset();
			try {
				ObjectInputStream inputStream = new ObjectInputStream( new FileInputStream( CurvePoint.dataDirectory + "presets" + File.separator + preset));
				effect.readExtra( inputStream);
				inputStream.close();
				update();
			} catch( IOException e) {
				JOptionPane.showMessageDialog( parent, "Detected an error when attempting to read the preset", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
	}

	@Override
	public final void update() {
		PresetPanel presetBar;
		(presetBar = this.presetBar).nameField.setText( effect.getName());
		frequencySlider.setValue( (int)effect.centerFrequency);
		frequencyField.setText( Integer.toString( (int)effect.centerFrequency));
		slopeSlider.setValue( (int)effect.bandwidth);
		slopeField.setText( Integer.toString( (int)effect.bandwidth));
		widthSlider.setValue( (int)effect.shift);
		widthField.setText( Integer.toString( (int)effect.shift));
		bypassBox.setSelected( effect.isEnabled());
	}
}

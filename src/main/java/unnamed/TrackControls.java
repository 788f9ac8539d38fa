package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Panel holding the controls of one track: title, volume, pan, effect wet/dry mix,
 * mute and solo buttons, effect selection, VU meter and beat buttons.
 */
public final class TrackControls extends ThemedPanel
			implements DryMixUndoable, PanControl, GainTarget, Playable, UndoRecord {
	
	// Layout
	//

	JTextField titleField;
	JTextField volumeField;
	JLabel volumeLabel;
	JLabel dbLabel;
	JTextField panField;
	JLabel panLabel;
	JLabel panSideLabel;	
	private JPanel wetPanel;
	public JTextField wetField;
	JLabel wetLabel;
	JLabel wetPercentLabel;
	private JPanel dryPanel;
	public JTextField dryField;
	JLabel dryLabel;
	JLabel dryPercentLabel;
	public JButton muteButton;
	public JButton soloButton;
	public JButton fxButton;
	public EffectComboBox effectList;
	public JButton modButton;
	JButton addBeatButton;
	JButton removeBeatButton;
	public VuMeterPanel vuMeter;
	
	// State
	//

	public String title;
	/**
	 * Pan, dry and wet are fractions shown as truncated whole percentages: 0.257 shows "25", and a
	 * pan of -0.5 shows "-50" with "L". Volume is shown as written, in dB.
	 */
	float volume;
	float pan;
	float dry;	
	float wet;
	public boolean muted;
	public boolean soloed;
	boolean selected;
	
	// Effects 
	private Vector effects;
	
	// Construction
	////

	/**
	 * Default constructor
	 */
	public TrackControls() {
		
		// Initialize the panel
		setLayout(new FlowLayout());
		setMinimumSize(new Dimension(50, 50));
		setPreferredSize(new Dimension(50, Settings2.trackHeight));
		setOpaque(true);
		setBorder(BorderFactory.createRaisedBevelBorder());
		// TrackPanelLayout, set last, replaces the FlowLayout above and is the layout in effect.
		setLayout(new TrackPanelLayout(this));
		
		// Create the track mix item title entry field
		titleField = new JTextField(10);
		titleField.setFont(Fonts.getMediumFont());
		titleField.setText("Track");
		titleField.setBounds(5, 5, 60, 16);
		titleField.setToolTipText("Enter track title");
		titleField.setBorder(BorderFactory.createLoweredBevelBorder());

		// Create the dB level entry field
		volumeField = new JTextField(5);
		volumeField.setText("0.0");
		volumeField.setFont(Fonts.getSmallFont());
		volumeField.setToolTipText("Enter track volume");
		volumeField.setBorder(null);
		volumeField.setHorizontalAlignment(JTextField.CENTER);

		// Create the gain panel that contains the track's volume controls
		JPanel volumePanel = new JPanel();
		volumePanel.setLayout(new BoxLayout(volumePanel, BoxLayout.X_AXIS));
		volumePanel.setBorder(BorderFactory.createLoweredBevelBorder());
		volumePanel.setToolTipText("Enter track volume");		
		
		// Create the "Vol" label
		volumeLabel = new JLabel("Vol ");
		volumeLabel.setFont(Fonts.getSmallFont());
		volumeLabel.setToolTipText("Enter track volume");
		volumePanel.add(volumeLabel);
		volumePanel.add(volumeField);

		// Create the "dB" label
		dbLabel = new JLabel("dB");
		dbLabel.setFont(Fonts.getSmallFont());
		dbLabel.setToolTipText("Enter track volume");
		volumePanel.add(dbLabel);

		// Create the track mix item pan entry field
		panField = new JTextField(5);
		panField.setText("0");
		panField.setFont(Fonts.getSmallFont());
		panField.setBorder(null);
		panField.setToolTipText("Enter track pan");
		panField.setHorizontalAlignment(JTextField.CENTER);
		
		// Create the pan panel that contains the track's pan controls
		JPanel panPanel = new JPanel();
		panPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		panPanel.setToolTipText("Enter track pan");
		panPanel.setLayout(new BoxLayout(panPanel, BoxLayout.X_AXIS));
		
		// Create and add the "Pan" label
		panLabel = new JLabel("Pan ");
		panLabel.setToolTipText("Enter track pan");
		panLabel.setFont(Fonts.getSmallFont());
		panPanel.add(panLabel);
		panPanel.add(panField);
		
		// Create and add the "pan" side identifier
		panSideLabel = new JLabel(" ");
		panSideLabel.setToolTipText("Enter track pan");
		panSideLabel.setFont(Fonts.getSmallFont());
		panPanel.add(panSideLabel);
		
		// Create the wet mix entry field
		wetField = new JTextField(5);
		wetField.setText("100");
		wetField.setFont(Fonts.getSmallFont());
		wetField.setBorder(null);
		wetField.setToolTipText("Enter effect wet mix");
		wetField.setHorizontalAlignment(JTextField.CENTER);
		// Wet and dry controls start disabled. setEffects enables them only when the selected
		// effect's kind is flagged in BasicTrack.flags.
		wetField.setEnabled(false);
		
		// Create the wet panel that contains the track's wet mix controls
		wetPanel = new JPanel();
		wetPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		wetPanel.setLayout(new BoxLayout(wetPanel, BoxLayout.X_AXIS));
		wetPanel.setToolTipText("Enter effect wet mix");
		
		// Create and add the "Wet" label
		wetLabel = new JLabel("Wet ");
		wetLabel.setFont(Fonts.getSmallFont());
		wetLabel.setToolTipText("Enter effect wet mix");
		wetLabel.setEnabled(false);
		wetPanel.add(wetLabel);
		wetPanel.add(wetField);
		
		// Create and add the "%" wet label
		wetPercentLabel = new JLabel("%");
		wetPercentLabel.setToolTipText("Enter effect wet mix");
		wetPercentLabel.setFont(Fonts.getSmallFont());
		wetPercentLabel.setEnabled(false);
		wetPanel.add(wetPercentLabel);
		
		// Create the dry mix entry field
		dryField = new JTextField(5);
		dryField.setText("100");
		dryField.setFont(Fonts.getSmallFont());
		dryField.setBorder(null);
		dryField.setToolTipText("Enter effect dry mix");
		dryField.setHorizontalAlignment(JTextField.CENTER);
		dryField.setEnabled(false);
		
		// Create the dry panel that contains the track's dry mix controls
		dryPanel = new JPanel();
		dryPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		dryPanel.setLayout(new BoxLayout(dryPanel, BoxLayout.X_AXIS));
		dryPanel.setToolTipText("Enter effect dry mix");
		
		// Create and add the "Dry" label
		dryLabel = new JLabel("Dry ");
		dryLabel.setFont(Fonts.getSmallFont());
		dryLabel.setToolTipText("Enter effect dry mix");
		dryLabel.setEnabled(false);
		dryPanel.add(dryLabel);
		dryPanel.add(dryField);
		
		// Create and add the "%" dry label
		dryPercentLabel = new JLabel("%");
		dryPercentLabel.setToolTipText("Enter effect dry mix");
		dryPercentLabel.setFont(Fonts.getSmallFont());
		dryPercentLabel.setEnabled(false);
		dryPanel.add(dryPercentLabel);
		
		// Create a mute button
		muteButton = new JButton("m");
		muteButton.setMinimumSize(new Dimension(18, 15));
		muteButton.setPreferredSize(new Dimension(18, 15));
		muteButton.setToolTipText("Mute track");
		muteButton.setForeground(Color.white);
		muteButton.setFont(Fonts.getSmallFont());
		muteButton.setBackground(ColorPalette.getGreen());

		// Create a solo button
		soloButton = new JButton("s");
		soloButton.setMinimumSize(new Dimension(18, 15));
		soloButton.setPreferredSize(new Dimension(18, 15));
		soloButton.setToolTipText("Solo track");
		soloButton.setBackground(ColorPalette.getOlive());
		soloButton.setForeground(Color.white);
		soloButton.setFont(Fonts.getSmallFont());
		soloButton.setBackground(ColorPalette.getOlive());
		
		// Create an effects button
		fxButton = new JButton("FX");
		fxButton.setFont(Fonts.getSmallFont());
		fxButton.setForeground(Color.white);
		fxButton.setToolTipText("Show track effects");
		// The FX button is added to the panel but starts hidden.
		fxButton.setVisible(false);
		
		// Create an effect list box
		effectList = new EffectComboBox();
		
		// Create a modify effect button
		modButton = new JButton("Mod");
		modButton.setFont(Fonts.getSmallFont());
		// Mod stays disabled until setEffects receives a non-empty effect list.
		modButton.setEnabled(false);
		modButton.setToolTipText("Modify selected effect");

		// Create the VU meter pannel
		vuMeter = new VuMeterPanel();

		// Create the add beat button
		addBeatButton = new JButton("Add");
		addBeatButton.setFont(Fonts.getSmallFont());
		addBeatButton.setToolTipText("Drag to add a beat");

		// Create the remove beat button
		removeBeatButton = new JButton("Rem");
		removeBeatButton.setFont(Fonts.getSmallFont());
		removeBeatButton.setToolTipText("Remove selected beat");
		
		// Give the fields and their respective panels the BG color of their container
		if(FlagHolder.enabled || ColorPalette.lightMode) {
			
			// Gain panels the BG color of the main panel
			volumePanel.setBackground(Color.white);
			// In light mode alone, the wet and dry panels keep their default background here.
			// setEffects later sets them to white or to the panel background.
			panPanel.setBackground(Color.white);
			if(FlagHolder.enabled) {
				wetPanel.setBackground(Color.white);
				dryPanel.setBackground(Color.white);			
			}
		}
		// Or use white text on brown fields
		else {
			// Title
			titleField.setForeground(Color.white);
			titleField.setBackground(ColorPalette.getBrown());
			
			// Wet and dry panels
			dryField.setForeground(Color.white);
			dryField.setBackground(ColorPalette.getBrown());
			dryLabel.setForeground(Color.white);
			dryPercentLabel.setForeground(Color.white);
			wetField.setForeground(Color.white);
			wetField.setBackground(ColorPalette.getBrown());
			wetLabel.setForeground(Color.white);
			wetPercentLabel.setForeground(Color.white);
	
			// Volume and pan panels
			volumeField.setForeground(Color.white);
			volumeField.setBackground(ColorPalette.getBrown());
			volumeLabel.setForeground(Color.white);
			dbLabel.setForeground(Color.white);
			panField.setForeground(Color.white);
			panField.setBackground(ColorPalette.getBrown());
			panLabel.setForeground(Color.white);
			panSideLabel.setForeground(Color.white);
	
			// Effects list box and Mod button
			modButton.setForeground(Color.white);
	
			// Beat buttons
			addBeatButton.setForeground(Color.white);
			removeBeatButton.setForeground(Color.white);
			effectList.setForeground(Color.white);
		}

		// Add them
		add(titleField);
		add(dryPanel);
		add(wetPanel);
		add(volumePanel);
		add(panPanel);
		add(muteButton);
		add(soloButton);
		add(fxButton);
		add(effectList);
		add(modButton);
		add(vuMeter);
		add(addBeatButton);
		add(removeBeatButton);
	
		// Set the state
		//

		// Initialize the title
		title = new String("Track");
		// Initial state matches the initial field texts: 0.0 dB, pan "0", and dry and wet of 1.0
		// shown as "100".
		volume = 0.0f;
		pan = 0.0f;
		dry = 1.0f;
		wet = 1.0f;
		muted = false;
		soloed = false;
		selected = false;
	}
	
	// Attribute access
	//

	public final String getTitle()
	{
		return title;
	}
	
	public final JTextField getDryField()
	{
		return dryField;
	}
	
	public final JTextField getWetField()
	{
		return wetField;
	}
	
	public final EffectComboBox getEffectList() {
		return effectList;
	}
	
	// Operations
	///
	
	// Set volume adjustment
	@Override
	public final void setVolume(float volume) {
		
		// Change the state
		this.volume = volume;
		
		// Set the text field
		volumeField.setText(String.valueOf(volume));
	}
		
	// Set pan adjustment
	@Override
	public final void setPan(float pan) {
		
		// Change the state
		this.pan = pan;
		
		// Set the int value as a percentage as the text field
		panField.setText(Integer.toString((int)(pan * 100)));
		
		// Set the "L" or "R" panning identifier
		if(pan < 0)
			panSideLabel.setText("L");
		else if(pan > 0)
			panSideLabel.setText("R");
		else
			panSideLabel.setText(" ");
	}
		
	// Set dry mix
	@Override
	public final void setDryMix(float dry) {
		
		// Change the state
		this.dry = dry;
		
		// Set the int value as a percentage as the text field
		dryField.setText(Integer.toString((int)(dry * 100)));
	}
		
	// Set wet mix
	@Override
	public final void setWetMix(float wet) {
		
		// Change the state
		this.wet = wet;
		
		// Set the int value as a percentage as the text field
		wetField.setText(Integer.toString((int)(wet * 100)));
	}
		
	// Set title
	public final void setTitle(String title) {
		
		// Change the state
		this.title = title;
		
		// Set the text field
		titleField.setText(title);
	}
		
	// Reading and writing
	///////////////////////

	// Write state 
	// (Exceptions caught)
	public final boolean writeState(ObjectOutputStream stream) {
		
		// Field order is title, volume, pan, wet, dry, muted, soloed, selected, and readState must
		// read exactly this order. Note wet precedes dry here. Returns false on the first
		// IOException, after part of the state may already be written.
		try {
			stream.writeObject(title);
			stream.writeFloat(volume);
			stream.writeFloat(pan);
			stream.writeFloat(wet);
			stream.writeFloat(dry);
			stream.writeBoolean(muted);
			stream.writeBoolean(soloed);
			stream.writeBoolean(selected);
			return true;
		}
		catch(IOException e) {
			return false;
		}
	}
		
	// Write state with TempFile
	// (Exceptions caught)
	@Override
	public final boolean writeTo(TempFile stream) {
		
		// Same field order as writeState, but the title goes through TempFile.writeString, so each
		// format is read only by its own method (readFrom here).
		try {
			stream.writeString(title);
			stream.writeFloat(volume);
			stream.writeFloat(pan);
			stream.writeFloat(wet);
			stream.writeFloat(dry);
			stream.writeBoolean(muted);
			stream.writeBoolean(soloed);
			stream.writeBoolean(selected);
			return true;
		}
		catch(IOException e) {
			return false;
		}
	}
		
	// Read state
	// (Exceptions caught)
	public final boolean readState(ObjectInputStream stream) {
		
		try {
			// The ClassNotFoundException caught below can only come from this readObject call.
			title = (String)stream.readObject();
			// If a read fails partway, the fields read so far keep their new values while the text
			// fields and button colours still show the old state.
			volume = stream.readFloat();
			pan = stream.readFloat();
			wet = stream.readFloat();
			dry = stream.readFloat();
			muted = stream.readBoolean();
			soloed = stream.readBoolean();
			selected = stream.readBoolean();
			// These setters reassign the values just read; they are called to refresh the text
			// fields. Mute and solo have no setters, so their button colours are recomputed from
			// the flags below.
			setTitle(title);
			setVolume(volume);
			setPan(pan);
			setDryMix(dry);
			setWetMix(wet);
		
			// Recolor the mute and solo buttons depending on their new state
			if(muted) {  
				// Change the button which shows that direct mute is on to emphasized color
				muteButton.setBackground(ColorPalette.getBrightGreen());
			}
			else {
				muteButton.setBackground(ColorPalette.getGreen());
			}
			if(soloed) {  
				// Change the button which shows that direct solo is on to emphasized color
				soloButton.setBackground(ColorPalette.getYellow());
			}
			else {
				soloButton.setBackground(ColorPalette.getOlive());
			}
			return true;
		}
		catch(IOException e) {
			return false;
		}
		catch(ClassNotFoundException e) {
			return false;
		}
	}

	// Read state with TempFile and update the displayed controls
	// (Exceptions caught)
	@Override
	public final boolean readFrom(TempFile stream) {
		
		try {
			// On IOException the same partial update as in readState applies.
			title = stream.readString();
			volume = stream.readFloat();
			pan = stream.readFloat();
			wet = stream.readFloat();
			dry = stream.readFloat();
			muted = stream.readBoolean();
			soloed = stream.readBoolean();
			selected = stream.readBoolean();
			setTitle(title);
			setVolume(volume);
			setPan(pan);
			setDryMix(dry);
			setWetMix(wet);
		
			// Recolor the mute and solo buttons depending on their new state
			if(muted) {  
				// Change the button which shows that direct mute is on to emphasized color
				muteButton.setBackground(ColorPalette.getBrightGreen());
			}
			else {
				muteButton.setBackground(ColorPalette.getGreen());
			}
			if(soloed) {  
				// Change the button which shows that direct solo is on to emphasized color
				soloButton.setBackground(ColorPalette.getYellow());
			}
			else {
				soloButton.setBackground(ColorPalette.getOlive());
			}
			return true;
		}
		catch(IOException e) {
			return false;
		}
	}
	
	// Set the visible effects
	public final void setEffects(Vector effectItems, int selectEffect) {
		
		// effects and effectList.effects refer to the same vector; no copy is made. effectItems
		// must not be null.
		effects = effectItems;
		
		// Set the effect list effect vector to the current available effects
		effectList.effects = effectItems;
		// A selectEffect outside 0..size-1, such as -1, is ignored, and the selection left by
		// refreshItems stands.
		effectList.refreshItems();

		// Select the requested effect
		if(selectEffect >= 0 && selectEffect < effectItems.size())
			effectList.setSelectedIndex(selectEffect);
		
		// Set the modify button enabled if there are an available effect to modify
		if(effectItems.size() <= 0) {
			// Empty list: Mod and every wet/dry control are disabled, and in light mode their
			// panels take the panel background rather than white.
			modButton.setEnabled(false);
			dryField.setEnabled(false);
			wetField.setEnabled(false);
			dryLabel.setEnabled(false);
			dryPercentLabel.setEnabled(false);
			wetLabel.setEnabled(false);
			wetPercentLabel.setEnabled(false);
			if(FlagHolder.enabled || ColorPalette.lightMode) {
				dryPanel.setBackground(ColorPalette.getPanelBackground());
				wetPanel.setBackground(ColorPalette.getPanelBackground());
			}
		}
		else {
			// From here the dry/wet state follows only the selected effect. effectList must hold a
			// selection within range of effects, each element must be a Track3, and its getKind()
			// must be a valid index into BasicTrack.flags.
			modButton.setEnabled(true);

			// Set the dry/wet enable/disable state based on if the current effect
			// supports dry/wet or not
			if(BasicTrack.flags[((Track3)effects.get(effectList.getSelectedIndex())).getKind()]) {
				dryField.setEnabled(true);
				wetField.setEnabled(true);
				dryLabel.setEnabled(true);
				dryPercentLabel.setEnabled(true);
				wetLabel.setEnabled(true);
				wetPercentLabel.setEnabled(true);
				if(FlagHolder.enabled || ColorPalette.lightMode) {
					dryPanel.setBackground(Color.white);
					wetPanel.setBackground(Color.white);
				}
			}
			else
			{
				// An effect kind without the flag disables the controls just as an empty list
				// does.
				dryField.setEnabled(false);
				wetField.setEnabled(false);
				dryLabel.setEnabled(false);
				dryPercentLabel.setEnabled(false);
				wetLabel.setEnabled(false);
				wetPercentLabel.setEnabled(false);
				if(FlagHolder.enabled || ColorPalette.lightMode) {
					dryPanel.setBackground(ColorPalette.getPanelBackground());
					wetPanel.setBackground(ColorPalette.getPanelBackground());
				}
			}			
		}
	}
}

/*
 * Builds one mixer track strip: a title field, boxed volume, pan, dry and wet inputs, routing
 * buttons, small toggle buttons, an effect chooser and a meter strip, laid out by TrackLayout3
 * according to the order they are added. The public float and boolean fields hold the track's
 * values, and each setter stores a value and writes its display text. Two persistence paths,
 * ObjectOutputStream through saveState and loadState and TempFile through writeTo and readFrom,
 * write the fields in the same order and reapply them to the widgets on reading. setEffects
 * attaches an effect list and opens the dry and wet controls only for effect kinds flagged in
 * BasicTrack.flags.
 */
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

public final class TrackPanel2 extends ThemedPanel implements DryMixUndoable,
    GainTarget,
    PanControl,
    Playable,
    UndoRecord {

  /**
   * saveState writes this field's text, whereas writeTo writes the name field.
   */
  public JTextField titleField;
   
  public JTextField volumeField;
  JLabel volumeLabel;
  JLabel dbLabel;
  
  public JTextField panField;
  JLabel panLabel;
  /**
   * Shows L, R or a blank beside the pan number; setPan picks it from the sign of the value.
   */
  JLabel panSideLabel;
  
  /**
   * The wet and dry fields, labels and boxes start disabled and are switched together by
   * setEffects.
   */
  public JTextField wetField;
  private JPanel wetPanel;
  public JLabel wetLabel;
  public JLabel wetPercentLabel;
  
  private JPanel dryPanel;
  public JTextField dryField;
  public JLabel dryLabel;
  public JLabel dryPercentLabel;
  
  public JButton outButton;
  public JButton inButton;
  public JButton fxButton;
  
  /**
   * On load, its background shows the mute state: bright green when muted, green otherwise.
   */
  public JButton muteButton;
  
  public JButton soloButton;
  
  public JButton recordButton;

  public JButton volumeEnvelopeButton;

  public JButton panEnvelopeButton;
  
  public JButton dryEnvelopeButton;
  public JButton wetEnvelopeButton;
  
  public EffectComboBox effectList;
  
  public JButton modifyButton;

  /* Stores our effect channel references
   */
  private Vector trackEffects;
  
  /**
   * Added last, so it is child 17, the tall strip the layout places on the right.
   */
  public VuMeterPanel2 effectsPanel;
  
   public String name;
   /**
    * Volume is shown as is in its field, so 0.0 reads "0.0".
    */
   public float volume;
   /**
    * Pan is shown as hundredths truncated toward zero, and its sign picks the L or R side label.
    */
   public float pan;
   /**
    * Dry and wet mixes are fractions shown as whole percentages, so the initial 1.0 matches the
    * "100" in their fields.
    */
   public float dryMix;
   public float wetMix;
   
   /**
    * All four flags are written by both save paths; the loaders recolour the mute, solo and record
    * buttons from three of them.
    */
   public boolean mute;
   public boolean solo;
   public boolean monitoring;
   public boolean recording;
   
   public TrackPanel2(){
    JPanel volumePanel;
    JPanel panPanel;

    this.setLayout( new FlowLayout());
    this.setMinimumSize( new Dimension(50, 50));
    this.setPreferredSize( new Dimension(50, Settings2.trackHeight));
    this.setOpaque(true);
    this.setBorder(BorderFactory.createRaisedBevelBorder());
    
    // This replaces the FlowLayout set above; TrackLayout3 positions children by the order of the
    // add calls at the end of this constructor.
    this.setLayout(new TrackLayout3(this));
    
    titleField = new JTextField(10);
    titleField.setFont( Fonts.getMediumFont());
    titleField.setText( "Track");
    titleField.setBounds( 5, 5, 60, 16);
    titleField.setBorder(BorderFactory.createLoweredBevelBorder());
    titleField.setToolTipText( "Enter track title");
    
    volumeField = new JTextField(5);
    volumeField.setText( "0.0");
    volumeField.setFont(Fonts.getSmallFont());
    volumeField.setToolTipText( "Enter track volume");
    // The field has no border of its own; the surrounding volumePanel carries the bevel, so label,
    // field and unit read as one box.
    volumeField.setBorder( null);
    volumeField.setHorizontalAlignment( javax.swing.JTextField.CENTER);
    
    volumePanel = new JPanel();
    volumePanel.setLayout( new BoxLayout( volumePanel, BoxLayout.X_AXIS));
    volumePanel.setBorder( BorderFactory.createLoweredBevelBorder());
    volumePanel.setToolTipText( "Enter track volume");
    volumeLabel = new JLabel( "Vol ");
    volumeLabel.setFont(Fonts.getSmallFont());
    volumeLabel.setToolTipText( "Enter track volume");
    volumePanel.add( volumeLabel);
    volumePanel.add( volumeField);
    dbLabel = new JLabel( "dB");
    dbLabel.setFont( Fonts.getSmallFont());
    dbLabel.setToolTipText( "Enter track volume");
    volumePanel.add( dbLabel);
    
    panField = new JTextField(5);
    panField.setText( "0");
    panField.setFont(Fonts.getSmallFont());
    panField.setBorder( null);
    panField.setToolTipText( "Enter track pan");
    panField.setHorizontalAlignment( javax.swing.JTextField.CENTER);
    
    panPanel = new JPanel();
    panPanel.setBorder( BorderFactory.createLoweredBevelBorder());
    panPanel.setToolTipText( "Enter track pan");
    panPanel.setLayout( new BoxLayout( panPanel, BoxLayout.X_AXIS));
    panLabel = new JLabel( "Pan ");
    panLabel.setToolTipText( "Enter track pan");
    panLabel.setFont(Fonts.getSmallFont());
    panPanel.add( panLabel);
    panPanel.add( panField);
    panSideLabel = new JLabel( " ");
    panSideLabel.setToolTipText( "Enter track pan");
    panSideLabel.setFont(Fonts.getSmallFont());
    panPanel.add( panSideLabel);
    
    wetField = new JTextField(5);
    wetField.setText( "100");
    wetField.setFont(Fonts.getSmallFont());
    wetField.setBorder( null);
    wetField.setToolTipText( "Enter effect wet mix");
    wetField.setHorizontalAlignment( javax.swing.JTextField.CENTER);
    // Disabled because no effects are attached yet; setEffects enables it for effect kinds that
    // take a mix.
    wetField.setEnabled( false);
    
    wetPanel = new JPanel();
    wetPanel.setBorder( BorderFactory.createLoweredBevelBorder());
    wetPanel.setLayout( new BoxLayout( wetPanel, BoxLayout.X_AXIS));
    wetPanel.setToolTipText( "Enter effect wet mix");
    wetLabel = new JLabel( "Wet ");
    wetLabel.setFont(Fonts.getSmallFont());
    wetLabel.setToolTipText( "Enter effect wet mix");
    wetLabel.setEnabled( false);
    wetPanel.add( wetLabel);
    wetPanel.add( wetField);
    wetPercentLabel = new JLabel( "%");
    wetPercentLabel.setToolTipText( "Enter effect wet mix");
    wetPercentLabel.setFont(Fonts.getSmallFont());
    wetPercentLabel.setEnabled( false);
    wetPanel.add( wetPercentLabel);
    
    dryField = new JTextField(5);
    dryField.setText( "100");
    dryField.setFont(Fonts.getSmallFont());
    dryField.setBorder( null);
    dryField.setToolTipText( "Enter effect dry mix");
    dryField.setHorizontalAlignment( javax.swing.JTextField.CENTER);
    dryField.setEnabled( false);
    
    dryPanel = new JPanel();
    dryPanel.setBorder( BorderFactory.createLoweredBevelBorder());
    dryPanel.setLayout( new BoxLayout( dryPanel, BoxLayout.X_AXIS));
    dryPanel.setToolTipText( "Enter effect dry mix");
    dryLabel = new JLabel( "Dry ");
    dryLabel.setFont(Fonts.getSmallFont());
    dryLabel.setToolTipText( "Enter effect dry mix");
    dryLabel.setEnabled( false);
    dryPanel.add( dryLabel);
    dryPanel.add( dryField);
    dryPercentLabel = new JLabel( "%");
    dryPercentLabel.setToolTipText( "Enter effect dry mix");
    dryPercentLabel.setFont(Fonts.getSmallFont());
    dryPercentLabel.setEnabled( false);
    dryPanel.add( dryPercentLabel);
    
    outButton = new JButton( "Out 1");
    outButton.setFont(Fonts.getSmallFont());
    outButton.setBorder( BorderFactory.createRaisedBevelBorder());
    outButton.setToolTipText( "Select output device");
    
    outButton.setVisible( false);
    
    fxButton = new JButton( "FX");
    fxButton.setFont(Fonts.getSmallFont());
    fxButton.setToolTipText( "Track effects");
    // Hidden at start; the layout positions this button only while it is visible.
    fxButton.setVisible( false);
    
    inButton = new JButton( "In 1");
    inButton.setFont(Fonts.getSmallFont());
    inButton.setToolTipText( "Select track input device");
    
    muteButton = new JButton( "m");
    muteButton.setFont( Fonts.getSmallFont());
    // The layout reads this button's preferred size, 18 by 15, for every small button in its rows.
    muteButton.setMinimumSize( new Dimension( 18, 15));
    muteButton.setPreferredSize( new Dimension( 18, 15));
    muteButton.setToolTipText( "Mute track");
    muteButton.setForeground( Color.white);
    muteButton.setBackground( ColorPalette.getGreen());
    
    soloButton = new JButton( "s");
    soloButton.setFont( Fonts.getSmallFont());
    soloButton.setMinimumSize( new Dimension( 18, 15));
    soloButton.setPreferredSize( new Dimension( 18, 15));
    soloButton.setToolTipText( "Solo track");
    soloButton.setForeground( Color.white);
    soloButton.setBackground( ColorPalette.getOlive());
    
    recordButton = new JButton( "r");
    recordButton.setFont( Fonts.getSmallFont());
    recordButton.setMinimumSize( new Dimension( 18, 15));
    recordButton.setPreferredSize( new Dimension( 18, 15));
    recordButton.setToolTipText( "Record track");
    recordButton.setForeground( Color.white);
    recordButton.setBackground( ColorPalette.getRose());
    
    volumeEnvelopeButton = new JButton( "V");
    volumeEnvelopeButton.setFont( Fonts.getSmallFont());
    volumeEnvelopeButton.setMinimumSize( new Dimension( 18, 15));
    volumeEnvelopeButton.setPreferredSize( new Dimension( 18, 15));
    volumeEnvelopeButton.setToolTipText( "Show volume envelopes");
    
    panEnvelopeButton = new JButton( "P");
    panEnvelopeButton.setFont( Fonts.getSmallFont());
    panEnvelopeButton.setMinimumSize( new Dimension( 18, 15));
    panEnvelopeButton.setPreferredSize( new Dimension( 18, 15));
    panEnvelopeButton.setToolTipText( "Show pan envelopes");
    
    dryEnvelopeButton = new JButton( "D");
    dryEnvelopeButton.setFont( Fonts.getSmallFont());
    dryEnvelopeButton.setMinimumSize( new Dimension( 18, 15));
    dryEnvelopeButton.setPreferredSize( new Dimension( 18, 15));
    dryEnvelopeButton.setToolTipText( "Show dry mix envelopes envelopes");
    // Starts disabled with the dry and wet fields, and setEffects switches it together with them.
    dryEnvelopeButton.setEnabled( false);
    
    wetEnvelopeButton = new JButton( "W");
    wetEnvelopeButton.setFont( Fonts.getSmallFont());
    wetEnvelopeButton.setMinimumSize( new Dimension( 18, 15));
    wetEnvelopeButton.setPreferredSize( new Dimension( 18, 15));
    wetEnvelopeButton.setToolTipText( "Show wet mix envelopes envelopes");
    wetEnvelopeButton.setEnabled( false);
    
    effectList = new EffectComboBox();
   
    modifyButton = new JButton( "Mod");
    modifyButton.setFont(Fonts.getSmallFont());
    modifyButton.setEnabled(false);
    modifyButton.setToolTipText( "Modify selected effect");
    
    effectsPanel = new VuMeterPanel2();
    
    // Light mode, or the FlagHolder flag, keeps the default text colours and whitens the boxes;
    // the wet and dry boxes are whitened only under the flag. Otherwise a dark scheme puts white
    // text on grey.
    if( ColorPalette.lightMode || FlagHolder.enabled){
      volumePanel.setBackground( Color.white);
      panPanel.setBackground( Color.white);
      if( FlagHolder.enabled){
        wetPanel.setBackground( Color.white);
        dryPanel.setBackground( Color.white);
      }
    }
    else{
      titleField.setForeground( Color.white);
      titleField.setBackground( ColorPalette.getGrey());

      volumeField.setForeground( Color.white);
      volumeField.setBackground( ColorPalette.getGrey());
      volumeLabel.setForeground( Color.white);
      dbLabel.setForeground( Color.white);
      
      panField.setForeground( Color.white);
      panField.setBackground( ColorPalette.getGrey());
      panLabel.setForeground( Color.white);
      panSideLabel.setForeground( Color.white);
      
      wetField.setForeground( Color.white);
      wetField.setBackground( ColorPalette.getGrey());
      
      dryField.setForeground( Color.white);
      dryField.setBackground( ColorPalette.getGrey());
      
      dryLabel.setForeground( Color.white);
      dryPercentLabel.setForeground( Color.white);
      
      wetLabel.setForeground( Color.white);
      wetPercentLabel.setForeground( Color.white);
      
      outButton.setForeground( Color.white);
      fxButton.setForeground( Color.white);
      inButton.setForeground( Color.white);
      
      volumeEnvelopeButton.setForeground( Color.white);
      panEnvelopeButton.setForeground( Color.white);
      dryEnvelopeButton.setForeground( Color.white);
      wetEnvelopeButton.setForeground( Color.white);
      
      effectList.setForeground( Color.white);
      modifyButton.setForeground( Color.white);

      volumeEnvelopeButton.setBackground( ColorPalette.getGrey());
      panEnvelopeButton.setBackground( ColorPalette.getGrey());
      dryEnvelopeButton.setBackground( ColorPalette.getGrey());
      wetEnvelopeButton.setBackground( ColorPalette.getGrey());
    }
    
    // The add order fixes each child's index, which TrackLayout3 uses to place it: title 0, volume
    // box 1, dry box 2, pan box 3, wet box 4, in 5, out 6, fx 7, the seven small buttons 8 to 14,
    // effect list 15, modify 16 and meter strip 17. Reordering these calls moves widgets on
    // screen.
    this.add( titleField);
    this.add( volumePanel);
    this.add( dryPanel);
    this.add( panPanel);
    this.add( wetPanel);
    this.add( inButton);
    this.add( outButton);
    this.add( fxButton);
    this.add( muteButton);
    this.add( soloButton);
    this.add( recordButton);
    this.add( volumeEnvelopeButton);
    this.add( panEnvelopeButton);
    this.add( dryEnvelopeButton);
    this.add( wetEnvelopeButton);
    this.add( effectList);
    this.add( modifyButton);
    this.add( effectsPanel);
    
    // These starting values agree with the text already written into the fields above.
    name = new String( "Track");
    volume = 0.0f;
    pan = 0.0f;
    dryMix = 1.0f;
    wetMix = 1.0f;
    mute = false;
    solo = false;
    monitoring = false;
    recording = false;
    trackEffects = null;
   }
   
    public final String getTrackName(){
        return name;
    }
   
    public final JButton getRecordButton(){
        return recordButton;
    }
  
    public final JButton getOutButton(){
        return outButton;
    }
  
    public final JButton getInButton(){
        return inButton;
    }
  
    public final JButton getFxButton(){
        return fxButton;
    }
  
    public final JButton getModifyButton(){
        return modifyButton;
    }
  
    public final JButton getVolumeEnvelopeButton(){
        return volumeEnvelopeButton;
    }
  
    public final JButton getPanEnvelopeButton(){
        return panEnvelopeButton;
    }
  
    public final JButton getDryEnvelopeButton(){
        return dryEnvelopeButton;
    }
  
    public final JButton getWetEnvelopeButton(){
        return wetEnvelopeButton;
    }
  
     /**
      * Stores the value and shows it with String.valueOf, so -3.5 appears as "-3.5".
      */
     @Override
     public final void setVolume( float value){
        volume = value;
        volumeField.setText( String.valueOf( value));
    }
  
     /**
      * Shows the pan as a truncated percentage plus a side: -0.257 gives "-25" with "L", 0.5 gives
      * "50" with "R", and 0 gives "0" with a blank side.
      */
     @Override
     public final void setPan( float value){
        pan = value;
        panField.setText( String.valueOf( (int)( value * 100.0f)));
        if( value < 0.0f)
            panSideLabel.setText( "L");
        else
        if( value > 0.0f)
            panSideLabel.setText( "R");
        else
            panSideLabel.setText( " ");
    }
  
     /**
      * The value times 100 goes through BeatSettings.round with 0 places and is then cast to int,
      * so 0.5 shows "50".
      */
     @Override
     public final void setDryMix( float value){
        dryMix = value;
        dryField.setText( Integer.toString( (int)BeatSettings.round( value * 100.0f, 0)));
    }
    
     @Override
     public final void setWetMix( float value){
        wetMix = value;
        wetField.setText( Integer.toString( (int)BeatSettings.round( value * 100.0f, 0)));
    }
    
     /**
      * Builds the in-button caption from the track number plus a side suffix: channel 1 adds L,
      * channel 2 adds R and any other channel adds nothing, so (2, 1) gives "In 2L" and (3, 0)
      * gives "In 3".
      */
     public final void setInputLabel( int track, int channel){
        String labelIn = new String( "In ");
        labelIn += Integer.toString( track);
        if( channel == 1)
            labelIn += "L";
        else
        if( channel == 2)
            labelIn += "R";
        inButton.setText( labelIn);
    }
    
     public final EffectComboBox getEffectList(){
        return effectList;
    }    
    
     /**
      * Keeps the name field and the title text in step; both loaders call it after reading the
      * name.
      */
     public final void setTrackName( String value){
        name = value;
        titleField.setText( value);
    }
    
    /**
     * Writes the title text, then volume, pan, wet, dry and the four flags; loadState must read in
     * exactly this order. An IOException returns false, possibly after part of the record was
     * written.
     */
    public final boolean saveState( ObjectOutputStream os){
        try{
            os.writeObject( titleField.getText());
            os.writeFloat( volume);
            os.writeFloat( pan);
            os.writeFloat( wetMix);
            os.writeFloat( dryMix);
            os.writeBoolean( mute);
            os.writeBoolean( solo);
            os.writeBoolean( monitoring);
            os.writeBoolean( recording);
        }
        catch( IOException e){
            return false;
        }
        return true;
    }

    /**
     * Uses saveState's field order but writes the name field and appends the in-button caption,
     * which readFrom reads last.
     */
    @Override
    public final boolean writeTo( TempFile file){
        try{
            file.writeString( name);
            file.writeFloat( volume);
            file.writeFloat( pan);
            file.writeFloat( wetMix);
            file.writeFloat( dryMix);
            file.writeBoolean( mute);
            file.writeBoolean( solo);
            file.writeBoolean( monitoring);
            file.writeBoolean( recording);
            file.writeString( inButton.getText());
        }
        catch( IOException e){
            return false;
        }
        return true;
    }

    /**
     * Reads every value before touching any widget, so a failed read returns false with the
     * widgets unchanged, though the fields already read keep their new values.
     */
    @Override
    public final boolean readFrom( TempFile file){
        try{
            name = file.readString();
            volume = file.readFloat();
            pan = file.readFloat();
            wetMix = file.readFloat();
            dryMix = file.readFloat();
            mute = file.readBoolean();
            solo = file.readBoolean();
            monitoring = file.readBoolean();
            recording = file.readBoolean();
            inButton.setText( file.readString());
            // Going through the setters refreshes each display text and side label from the loaded
            // values.
            setTrackName( name);
            setVolume( volume);
            setPan( pan);
            setDryMix( dryMix);
            setWetMix( wetMix);
            // The backgrounds show the loaded flags: bright green when muted, yellow for solo and
            // salmon when recording, or the constructor's colours otherwise.
            if( mute){
                muteButton.setBackground( ColorPalette.getBrightGreen());
            }
            else{
                muteButton.setBackground( ColorPalette.getGreen());
            }
            if( solo){
                soloButton.setBackground( ColorPalette.getYellow());
            }
            else{
                soloButton.setBackground( ColorPalette.getOlive());
            }
            if( recording){
                recordButton.setBackground( ColorPalette.getSalmon());
            }
            else{
                recordButton.setBackground( ColorPalette.getRose());
            }
        }
        catch( IOException e){
            return false;
        }
        return true;
    }
    
    /**
     * Reads in saveState's order; an IOException or an unknown class returns false, and the
     * widgets change only after every read has succeeded.
     */
    public final boolean loadState( ObjectInputStream is){
        try{
            name = (String)is.readObject();
            volume = is.readFloat();
            pan = is.readFloat();
            wetMix = is.readFloat();
            dryMix = is.readFloat();
            mute = is.readBoolean();
            solo = is.readBoolean();
            monitoring = is.readBoolean();
            recording = is.readBoolean();
            
            setTrackName( name);
            setVolume( volume);
            setPan( pan);
            setDryMix( dryMix);
            setWetMix( wetMix);
            if( mute){
                muteButton.setBackground( ColorPalette.getBrightGreen());
            }
            else{
                muteButton.setBackground( ColorPalette.getGreen());
            }
            if( solo){
                soloButton.setBackground( ColorPalette.getYellow());
            }
            else{
                soloButton.setBackground( ColorPalette.getOlive());
            }
            if( recording){
                recordButton.setBackground( ColorPalette.getSalmon());
            }
            else{
                recordButton.setBackground( ColorPalette.getRose());
            }
        }
        catch( IOException t){
            return false;
        }
        catch( java.lang.ClassNotFoundException t){
            return false;
        }
        return true;
    }
    
    /**
     * Shares the given vector with the effect list, refreshes its items and selects current only
     * when it is a valid index. effects must be non-null, since its size is read. With no effects,
     * every dry and wet control and the modify button are disabled.
     */
    public final void setEffects( Vector effects, int current){
        trackEffects = effects;
        effectList.effects = effects;
        effectList.refreshItems();
        if( current >= 0 && current < effects.size())
            effectList.setSelectedIndex( current);
        if( effects.size() <= 0){
            dryEnvelopeButton.setEnabled( false);
            wetEnvelopeButton.setEnabled( false);
            modifyButton.setEnabled( false);
            dryField.setEnabled( false);
            wetField.setEnabled( false);
            dryLabel.setEnabled( false);
            dryPercentLabel.setEnabled( false);
            wetLabel.setEnabled( false);
            wetPercentLabel.setEnabled( false);
            // Only in the light or flagged schemes, the boxes take the panel background when
            // disabled and white when enabled.
            if( FlagHolder.enabled || ColorPalette.lightMode){
                dryPanel.setBackground( ColorPalette.getPanelBackground());
                wetPanel.setBackground( ColorPalette.getPanelBackground());
            }
        }
        else{
            // Any non-empty list enables the modify button, whatever the effect kind.
            modifyButton.setEnabled( true);
            // Only some effect kinds have dry/wet mix controls
            if( BasicTrack.flags[((Track3)trackEffects.get( effectList.getSelectedIndex())).getKind()]){
                dryField.setEnabled( true);
                wetField.setEnabled( true);
                dryEnvelopeButton.setEnabled( true);
                wetEnvelopeButton.setEnabled( true);
                dryLabel.setEnabled( true);
                dryPercentLabel.setEnabled( true);
                wetLabel.setEnabled( true);
                wetPercentLabel.setEnabled( true);
                if( FlagHolder.enabled || ColorPalette.lightMode){
                    dryPanel.setBackground( Color.white);
                    wetPanel.setBackground( Color.white);
                }
            }
            else{
                dryField.setEnabled( false);
                wetField.setEnabled( false);
                dryEnvelopeButton.setEnabled( false);
                wetEnvelopeButton.setEnabled( false);
                dryLabel.setEnabled( false);
                dryPercentLabel.setEnabled( false);
                wetLabel.setEnabled( false);
                wetPercentLabel.setEnabled( false);
                if( FlagHolder.enabled || ColorPalette.lightMode){
                    dryPanel.setBackground( ColorPalette.getPanelBackground());
                    wetPanel.setBackground( ColorPalette.getPanelBackground());
                }
            }
        }
    }
}

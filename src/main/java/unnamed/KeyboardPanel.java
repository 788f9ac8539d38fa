package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/** A panel displaying a clickable piano keyboard. It covers the MIDI note values
    from 127 at the top down to 0 at the bottom, with a label beside each key. */
public final class KeyboardPanel extends JPanel {
  /** Height of a white key. */
  static double keyHeight=24;
  /** Array of white keys. */
  PianoKey whiteKeys[]=new PianoKey[7*10 + 5];
  /** Array of black keys. */
  PianoKey blackKeys[]=new PianoKey[5*10 + 3];
  /** Array of labels for white keys. */
  NoteLabel whiteLabels[]=new NoteLabel[whiteKeys.length];
  /** Array of labels for black keys. */
  NoteLabel blackLabels[]=new NoteLabel[blackKeys.length];
  /** Currently selected key. */
  public PianoKey selectedKey;

  /** Creates a new instance of KeyboardPanel. */
  public KeyboardPanel() {
    // Set up the layout.
    this.setLayout(new BorderLayout());
    // Replaced by the size set at the end of the constructor.
    this.setPreferredSize(new Dimension(81, (int)(keyHeight*whiteKeys.length)));
    this.setBackground(Color.white);

    // Offsets for white keys from C.
    int wo[]={0, 2, 3, 5, 7, 8, 10};
    // Offsets for black keys from C.
    int bo[]={1, 0, 4, 6, 0, 9, 11};

    // x advances one white key per step. wc and bc fill the white and black arrays, and ny stacks
    // the labels 14 apart.
    int x=-4, wc=0, bc=0, ny=0;

    // Label strings for white keys.
    String notes[]={"G", "F", "E", "D", "C", "B", "A"};
    // Label strings for black keys.
    String blackNotes[]={"F#/Gb", "", "D#/Eb", "C#/Db", "", "A#/Bb", "G#/Ab"};

    // Ten octaves downward from note 127, top to bottom.
    for (int i=0; i<10; ++i) {
      int base=i*12;
      // Notes 127 down to 120 are labelled "11". From the B below C on, the label switches to 10 -
      // i.
      String octave=(Integer.toString(11 - i));
      String part=octave+": ";

      // Go from G down to A.
      for (int j=0; j<7; ++j) {
        // White key.
        this.whiteKeys[wc]=new PianoKey(this, 0, x, 127 - (base + wo[j]), Color.white);
        this.whiteLabels[wc++]=new NoteLabel(this, 55+25, ny, part+(notes[j]));
        ny+=14;

        // Below C, the next lower octave starts.
        if (notes[j].equals("C")) {
          octave=Integer.toString(10-i);
          part=octave+": ";
        }

        // No black keys for E/F and B/C.
        if (j!=1 && j!=4) {
          // Black key.
          this.blackKeys[bc]=new PianoKey(this, 0, (int)(x + (keyHeight*3/4)), 127 - (base + bo[j]), Color.black);
          this.blackLabels[bc++]=new NoteLabel(this, 55+25, ny, part+(blackNotes[j]));
          ny+=14;
        }

        // Compound assignment narrows to int. A fractional keyHeight would lose its fraction on
        // every step.
        x+=keyHeight;
      }
    }

    // The remaining notes of the lowest octave.
    String part=new String("1: ");

    // Go from G down to C.
    for (int i=0; i<5; ++i) {
      // White key.
      this.whiteKeys[wc]=new PianoKey(this, 0, x, 7 - wo[i], Color.white);
      this.whiteLabels[wc++]=new NoteLabel(this, 55+25, ny, part+(notes[i]));
      ny+=14;

      // No black keys for E/F and B/C.
      if (i!=1 && i!=4) {
        // Black key.
        this.blackKeys[bc]=new PianoKey(this, 0, (int)(x + (keyHeight*3/4)), 7 - bo[i], Color.black);
        this.blackLabels[bc++]=new NoteLabel(this, 55+25, ny, part+(blackNotes[i]));
        ny+=14;
      }

      x+=keyHeight;
    }

    // Fix the height of the last label.
    this.whiteLabels[this.whiteLabels.length-1].height=(int)(whiteKeys.length*keyHeight - this.whiteLabels[this.whiteLabels.length-1].y);

    this.addMouseListener(new KeyboardMouseListener(this));
    this.setPreferredSize(new Dimension(81, (int)(128 * Settings2.noteRowHeight)));
  }

  /** Returns the note number associated with the selected key. */
  public final int getSelectedNote() {return selectedKey.note;}

  /** Overrides <code>JComponent.paint()</code> to write the keys into
      the given context.
      @param c the context to paint to. */
  @Override
  public final void paint(Graphics c) {
    super.paint(c);

    this.whiteLabels[this.whiteLabels.length-1].height=(int)(whiteKeys.length*keyHeight - this.whiteLabels[this.whiteLabels.length-1].y);
    Graphics2D g=(Graphics2D) c;
    // Whites are drawn first so the black keys paint over them.
    for (int i=0; i<this.whiteKeys.length; ++i) {
      this.whiteKeys[i].draw(g);
      this.whiteLabels[i].draw(g);
    }
    for (int i=0; i<this.blackKeys.length; ++i) {
      this.blackKeys[i].draw(g);
      this.blackLabels[i].draw(g);
    }
  }

  /** Sets the labelling for the keys.
      @param midiStyle if true, takes the labels from the note name table,
      otherwise uses octave numbers with letter names. */
  public final void setNoteNameStyle(boolean midiStyle) {
    // Offsets for white keys from C.
    int wo[]={0, 2, 3, 5, 7, 8, 10};
    // Offsets for black keys from C.
    int bo[]={1, 0, 4, 6, 0, 9, 11};

    int whiteCounter=0, blackCounter=0;

    // Labels and positions for the keys.
    String notes[]={"G", "F", "E", "D", "C", "B", "A"};
    String blackNotes[]={"F#/Gb", "", "D#/Eb", "C#/Db", "", "A#/Bb", "G#/Ab"};

    if (midiStyle) {
      // Use the names from MidiConstants.

      // For the ten upper octaves.
      for (int octave=0; octave<10; ++octave) {
        int base=octave*12;
        // 7 notes per row.
        for (int i=0; i<7; ++i) {
          // Set the label.
          this.whiteLabels[whiteCounter++].text=MidiConstants.noteNames[127 - (base + wo[i])];
          // Handle black keys.
          if (i==1 || i==4)
            continue;
          this.blackLabels[blackCounter++].text=MidiConstants.noteNames[127 - (base + bo[i])];
        }
      }

      // For the remaining notes of the lowest octave.
      for (int i=0; i<5; ++i) {
        this.whiteLabels[whiteCounter++].text=MidiConstants.noteNames[7 - wo[i]];
        // Handle black keys.
        if (i==1 || i==4)
          continue;
        this.blackLabels[blackCounter++].text=MidiConstants.noteNames[7 - bo[i]];
      }
    } else {
      // Use octave numbers with letter names.

      // For the ten upper octaves.
      for (int i=0; i<10; ++i) {
        // Init the part.
        String part=(Integer.toString(11 - i)) + ": ";
        // 7 notes per row.
        for (int j=0; j<7; ++j) {
          // Set the label.
          this.whiteLabels[whiteCounter++].text=part + notes[j];
          // Below C, the next lower octave starts.
          if (notes[j].equals("C"))
            part=(Integer.toString(10 - i)) + ": ";
          // Handle black keys.
          if (j==1 || j==4)
            continue;
          this.blackLabels[blackCounter++].text=part + blackNotes[j];
        }
      }

      String part=new String("1: ");
      // For the remaining notes of the lowest octave.
      for (int i=0; i<5; ++i) {
        this.whiteLabels[whiteCounter++].text=part + notes[i];
        // Handle black keys.
        if (i==1 || i==4)
          continue;
        this.blackLabels[blackCounter++].text=part + blackNotes[i];
      }
    }
  }
}

package unnamed;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.tree.TreePath;

/**
 * Browses sample files under the data directory's samples folder. Preview playback runs on its own
 * thread, streaming a ring of four AudioBuffers into a SourceDataLine.
 */
public final class SampleBrowserPanel extends JPanel implements ActionListener, Runnable
{
   /** The BPM spinner of the panel. */
   public JSpinner bpmSpinner;

   /** The instance count */
   private static int instanceCount = 0;

   /** Sample directory tree model. */
   protected SampleTreeModel sampleModel;

   /** The tree object. */
   protected SampleTree sampleTree; 

   /** The tree panel. */
   private JPanel treePanel;

   /** The scroll pane. */
   private JScrollPane treeScroll;

   /** The index of selected sample. */
   protected int selectedIndex;

   /** Selected tree path. */
   protected TreePath selectedPath;

   /** The count of registered samples. */
   protected int sampleCount;

   /** The expand timer. */
   protected Timer expandTimer;

   /** Sample directory name. */
   private String sampleDirectory;

   /** The button for playing a sample. */
   private JButton playButton;

   /** The button for stopping a sample. */
   private JButton stopButton;

   /** The reload button. */
   private JButton reloadButton;      

   /** The pointer to the current sample. */
   private WaveformFile2 currentFile;

   /** The line to write to. */
   private SourceDataLine outputLine;

   /** The thread that plays the sample. */
   private Thread playThread;

   /** The buffers that contain the sample. */
   private AudioBuffer[] buffers;

   /** The buffer index in the list. */
   private int bufferIndex;

   /** The playing flag. */
   private boolean playing;

   /**
    * Constructs a single sample browser instance.
    */
   public SampleBrowserPanel ()
   {
      // Create layout manager
      setLayout(new BrowserLayout(this));
      setBorder(BorderFactory.createRaisedBevelBorder());

      JLabel l = new JLabel ("Beats per minute: ");
      l.setFont(Fonts.getSansSerifFont());
      l.setVisible(false);     
      add (l);

      SpinnerNumberModel model = new SpinnerNumberModel(60, 1, 200, 1);
      bpmSpinner = new JSpinner(model);
      bpmSpinner.setVisible(false);
      this.add(bpmSpinner);

      // Compose the sample directory path
      sampleDirectory = new String (CurvePoint.dataDirectory + "samples" + File.separator); 
      instanceCount++;

      // Create tree model and sample tree
      sampleModel = new SampleTreeModel (sampleDirectory);
      sampleTree =  new SampleTree (sampleModel);

      // Create tree ticker
      TreeRowTracker tracker = new TreeRowTracker (this);
      expandTimer = new Timer (700, tracker);
      expandTimer.setRepeats(true);
      sampleTree.getTree().addTreeExpansionListener(tracker);

      // Set initial tree props
      sampleTree.setPreferredSize(new Dimension (100, 500));
      sampleTree.setToolTipText("Browse through available wave samples");

      // Create tree panel
      treePanel = new JPanel ();
      treePanel.setLayout(new ScrollFillLayout (this));
      treePanel.add(sampleTree);

      // Add scroller
      treeScroll = new JScrollPane (treePanel);
      treeScroll.setBorder(BorderFactory.createLoweredBevelBorder());
      treeScroll.getHorizontalScrollBar().setUnitIncrement(15);
      treeScroll.getVerticalScrollBar().setUnitIncrement(15);
      this.add (treeScroll);

      // Create and setup reload button
      reloadButton = new JButton ("Reload wave samples");
      reloadButton.setFont(Fonts.getSansSerifFont());
      // Add action listener
      reloadButton.addActionListener(this);
      add(reloadButton);

      // Create and setup play button
      playButton = new JButton (new ImageIcon (getClass().getResource("/orange/gui/res/playerPlayButton.gif")));
      playButton.setFont(Fonts.getSansSerifFont());
      // add action listener
      playButton.addActionListener(this);
      this.add(playButton);
      playButton.setToolTipText ("Play selected sample");

      // Create and setup stop button
      stopButton = new JButton (new ImageIcon (getClass().getResource("/orange/gui/res/playerStopButton.gif")));
      stopButton.setFont(Fonts.getSansSerifFont());
      // add action listener
      stopButton.addActionListener(this);
      stopButton.setEnabled(false);
      this.add(stopButton);
      stopButton.setToolTipText ("Stop playing of selected sample");

      currentFile = null;
      buffers = null;
      bufferIndex = 0;
      playing = false;
      selectedIndex = -1;

      // Request initial tree expansion
      SwingUtilities.invokeLater(new InitialTreeLoader (this));
   }

   /**
    * The thread entry point.
    */
   @Override
   public final void run ()
   {
      // Runs on playThread. It pre-fills all but the last buffer, starts the line and writes the
      // leading filled ones. It then reads and writes one segment at a time while playing stays
      // true. A segment that comes back not filled ends playback.
      double time;

      // Initialize the time
      time = 0.0;

      int prev;
      // Initialize the counter
      prev = 0;
      bufferIndex = 0;

      // Loop through all buffers
      while (bufferIndex < (buffers.length - 1))
      {
         // Fill the buffer structure
         buffers[bufferIndex].time = time;

         // Erase the contents
         if (currentFile.getFormat().getSampleSizeInBits() == 8)
         {
            // Fill with 'silence'
            for (int i = 0; i < buffers[bufferIndex].length; i++)
               buffers[bufferIndex].data[i] = (byte) -128;
         }
         else
         {
            // Fill with 'silence'
            for (int i = 0; i < buffers[bufferIndex].length; i++)
               buffers[bufferIndex].data[i] = 0;
         }
            
         // Cleared before each read; a buffer still not filled afterwards is treated as the end of
         // the sample.
         buffers[bufferIndex].filled = false;

         // Read the next segment into the buffer
         if (!currentFile.readSegment(buffers[bufferIndex], false, 0.0, 1.0F, 1.0F))
         {
            JOptionPane.showMessageDialog(this, "Error when playing the sample", "Error", JOptionPane.ERROR_MESSAGE);
            outputLine.drain();
            outputLine.stop();
            closeFile();
            playButton.setEnabled (true);
            stopButton.setEnabled (false);
            playing = false;
            return;
         }

         time += buffers[bufferIndex].duration;
         bufferIndex++;
      }
   
      outputLine.start();

      // Reset the buffer index
      bufferIndex = 0;
      // Write the already filled buffers
      while ((bufferIndex < (buffers.length - 1)) && buffers[bufferIndex].filled)
      {
         outputLine.write(buffers[bufferIndex].data, 0, buffers[bufferIndex].length);
         prev++;  
         bufferIndex++; 
      }

      while (playing)
      {
         // Fill the buffer structure
         buffers[bufferIndex].time = time;

         // Erase the contents
         if (currentFile.getFormat().getSampleSizeInBits() == 8)
         {
            // Fill with 'silence'
            for (int i = 0; i < buffers[bufferIndex].length; i++)
               buffers[bufferIndex].data[i] = (byte) -128;
         }
         else
         {
            // Fill with 'silence'
            for (int i = 0; i < buffers[bufferIndex].length; i++)
               buffers[bufferIndex].data[i] = 0;
         }
            
         buffers[bufferIndex].filled = false;

         // Read the next segment into the buffer
         if (!currentFile.readSegment(buffers[bufferIndex], false, 0.0, 1.0F, 1.0F))
         {
            JOptionPane.showMessageDialog(this, "Error when playing the sample", "Error", JOptionPane.ERROR_MESSAGE);
            break;
         }

         time += buffers[bufferIndex].duration;

         // Check if the buffer is filled
         if (buffers[bufferIndex].filled)
         {
            outputLine.write(buffers[bufferIndex].data, 0, buffers[bufferIndex].length);
            prev++;
            
            bufferIndex++;
            // Wraps around so the four buffers are reused as a ring.
            if (bufferIndex >= buffers.length)
               bufferIndex = 0;
         }
         else
         {
            // Buffer not filled: flush the remaining data and stop
            if (prev < 5)
            {
               outputLine.write(buffers[bufferIndex].data, 0, buffers[bufferIndex].length);
               outputLine.write(buffers[bufferIndex].data, 0, buffers[bufferIndex].length);
               outputLine.write(buffers[bufferIndex].data, 0, buffers[bufferIndex].length);
               outputLine.write(buffers[bufferIndex].data, 0, buffers[bufferIndex].length);
            }
            break;
         }
      }

      // drain blocks until queued audio has played, so stop and close do not cut off the tail.
      outputLine.drain();
      outputLine.stop();
      outputLine.close();
      closeFile();

      // Enable the play button
      playButton.setEnabled (true);
      stopButton.setEnabled (false);
      playing = false;
   }

   /** Closes the previewed file. */
   private void closeFile ()
   {
      // Close errors are ignored because playback has already ended.
      try { currentFile.close(); } catch (IOException e) {}
   }

   /**
    * Write the spinner value to stream.
    * @param output The output stream.
    * @return The operation success.
    */
   public final boolean writeSpinnerValue (ObjectOutputStream output)
   {    
      // Writes exactly one int; readSpinnerValue reads it back, so the two must stay paired in
      // stream order.
      try
      {
         output.writeInt((Integer) bpmSpinner.getValue());
         return true;
      }
      catch (IOException e)
      {
         return false;
      }
   }

   /**
    * Reads the spinner value.
    * @param input The input stream.
    * @return The operation result.
    */
   public final boolean readSpinnerValue (ObjectInputStream input)
   {
      try
      {
         bpmSpinner.setValue(new Integer (input.readInt()));
         return true;
      }
      catch (IOException e)
      {
         return false;
      }
   }

   /**
    * Adds the mouse listener to the tree.
    * @param mouseListener The listener instance.
    */
   public final void addTreeMouseListener (MouseListener mouseListener)
   { 
      sampleTree.addMouseListener(mouseListener); 
   }

   /** 
    * Updates the reload button. 
    */
   protected final void updateReloadButton ()
   {
      // Nothing changes when no path is selected and the model is loaded.
      if (selectedPath != null)
         reloadButton.setText("Loading...");
      else if (!sampleModel.isLoaded())
      {
         reloadButton.setText("Reload");
         reloadButton.setEnabled(true);
      }
   }

   /** 
    * Expands the given node. 
    */
   protected final void expandToNode (Object node)
   {
      sampleModel.expand(node);
      // Started only when idle, so repeated expansions do not restart the 700 ms cycle.
      if (!expandTimer.isRunning())
         expandTimer.start();      
   }

   /**
    * Gets the tree object.
    * @return Tree object.
    */
   public final SampleTree getSampleTree () { return sampleTree; }

   /**
    * Gets the tree scroll panel.
    * @return The panel instance.
    */
   public final JScrollPane getTreeScroll () { return treeScroll; }

   /** 
    * Allocate the specified number of buffers.
    * @param number The number of buffers.
    * @param size The buffer size (in bytes).
    */
   private void initBuffers (int number, int size)
   {
      // The duration of 1.0 is overwritten per file in actionPerformed from the buffer length and
      // format.
      buffers = new AudioBuffer[number];
      for (int i = 0; i < number; i++)
      {
         buffers[i] = new AudioBuffer();
         buffers[i].allocate(size);
         buffers[i].time = 0.0;
         buffers[i].duration = 1.0;
      }
   }

   /**
    * Clears the sample selection.
    */
   public final void clearSampleSelection ()
   {
      sampleTree.selectedFile = null;
   }

   /**
    * Processes the action events from the components.
    * @param e The action event.
    */
   @Override
   public final void actionPerformed (ActionEvent e)
   {
      if (e.getSource() == playButton)
      {
         // Get currently selected file
         File selectedFile;
         try
         {
            selectedFile = sampleTree.getSelectedFile();
            if (selectedFile == null)
            {
               JOptionPane.showMessageDialog(CurvePoint.frame, "Please select a file", "Error", JOptionPane.ERROR_MESSAGE);
               return;
            }

            // Check if a directory
            if (selectedFile.isDirectory())
            {
               JOptionPane.showMessageDialog(CurvePoint.frame, "Cannot play directories", "Error", JOptionPane.ERROR_MESSAGE);
               return;
            }

            currentFile = new WaveformFile2 (selectedFile.getPath(), new String ("r"), false);
         }
         catch (IOException ioe)
         { 
            JOptionPane.showMessageDialog(CurvePoint.frame, "Error when opening file", "Error", JOptionPane.ERROR_MESSAGE);
            return; 
         }

         // Check if the file has been opened
         if (currentFile.failed)
            JOptionPane.showMessageDialog(CurvePoint.frame, "Error when opening file", "Error", JOptionPane.ERROR_MESSAGE);
         else
         {
            int result = currentFile.readHeader();

            // readHeader must return 0; any other value is reported as an open error.
            if (result != 0)
              JOptionPane.showMessageDialog(CurvePoint.frame, "Error when opening file", "Error", JOptionPane.ERROR_MESSAGE);
            else
            {
               AudioFormat fmt = currentFile.getFormat();

               // Check the buffers
               if (buffers == null)
                  initBuffers (4, 8192 * 3);

               // Bytes per frame, e.g. stereo 16-bit gives 2 × 16 / 8 = 4.
               int frameSize = fmt.getChannels() * fmt.getSampleSizeInBits() / 8;

               for (int i = 0; i < 4; i++)
               {
                  // Compute the duration
                  buffers[i].duration = ((double) (buffers[i].length)) / (frameSize * fmt.getSampleRate());
                  buffers[i].stereo = fmt.getChannels() == 2;
               }

               // A line still running from an earlier preview is stopped before a new one is
               // opened.
               if (outputLine != null)
               {
                  if (outputLine.isActive())
                     outputLine.stop();
               }

               DataLine.Info info = new DataLine.Info(SourceDataLine.class, fmt);
               if (AudioSystem.isLineSupported(info))
               {
                  try
                  {
                     outputLine = (SourceDataLine) AudioSystem.getLine(info);
                     // The line buffer is at least 65536 bytes, larger than one 24576-byte
                     // AudioBuffer.
                     outputLine.open(fmt, Math.max (buffers[0].length, 65536));
                  }
                  catch (LineUnavailableException lue)
                  {
                     JOptionPane.showMessageDialog(CurvePoint.frame, "Cannot get playing output", "Error", JOptionPane.ERROR_MESSAGE);
                     return;
                  }    
                  
                  playThread = new Thread (this);
                  // playing is set before the thread starts so run's main loop sees it true.
                  playing = true;
                  playButton.setEnabled(false);
                  stopButton.setEnabled(true);
                  playThread.start();
               }
               else
                  JOptionPane.showMessageDialog(CurvePoint.frame, "This file format is not supported", "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
      }
      else if (e.getSource() == stopButton)
      {
         // Just stop the playing thread; the 'run' method does the rest
         playing = false;
      }
   
      else if (e.getSource() == reloadButton)
      {
         reloadButton.setEnabled(false);
         reloadButton.setText("Loading...");
         sampleModel.expand(sampleModel.getRoot());
         // Reload replaces the timer with one driven by a new tracker, which is also registered
         // for tree expansion events.
         expandTimer.stop();

         TreeRowTracker tracker = new TreeRowTracker (this);
         expandTimer = new Timer (700, tracker);
         expandTimer.setRepeats(true);
         sampleTree.getTree().addTreeExpansionListener(tracker);

         if (!expandTimer.isRunning())
            expandTimer.start();     
     }
   }
}

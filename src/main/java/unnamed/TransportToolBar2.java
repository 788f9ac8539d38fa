package unnamed;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * Transport toolbar for the player with two rows of buttons.
 */

public final class TransportToolBar2 extends JToolBar {

	/** * Buttons. */
	public JButton playButton;
	public JButton recordButton;
	public JButton rewindButton;
	public JButton fastForwardButton;
	public JButton stopButton;
	public JButton pauseButton;
	public JButton rewindEndButton;
	public JButton fastForwardEndButton;
	public JButton playLoopButton;
	public JButton playScreenButton;
	
	
	/** * Status flags. */
	public boolean playMode = false;
	/**
	 * The playing-state setters leave exactly one of playMode, playScreenMode and loopMode true.
	 * setRecordingState also sets recordMode, and updateButtonStates reads all four.
	 */
	public boolean playScreenMode = false;
	public boolean loopMode = false;
	public boolean recordMode = false;

	/**
	 * The initial enabled states match TransportDialog.updateControls: stop, pause, rewind and
	 * fast forward start off, and the rest start on.
	 */
	public TransportToolBar2() {
		// invoke superclass
		super();
		// set layout for toolbar
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		// Matches TransportToolBar's preferred size.
		this.setPreferredSize(new Dimension(182, 64));

		// create top row
		JPanel topRow = new JPanel();
		// Icon paths start with "/", so getResource resolves them from the class path root, not
		// from this class's package.
		topRow.setLayout(new BoxLayout(topRow, BoxLayout.X_AXIS));

		// create stop button and set initial state
		stopButton = new JButton(new ImageIcon(getClass().getResource("/orange/gui/res/playerStopButton.gif")));
		// The maximum size keeps BoxLayout from stretching the button past 32 by 32.
		stopButton.setMaximumSize(new Dimension(32, 32));
		stopButton.setPreferredSize(new Dimension(32, 32));
		stopButton.setEnabled(false);
		stopButton.setToolTipText("Click to stop playback and recording");
		topRow.add(stopButton);

		// create play button and set initial state
		playButton = new JButton(new ImageIcon(getClass().getResource("/orange/gui/res/playerPlayButton.gif")));

		playButton.setMaximumSize(new Dimension(32, 32));
		playButton.setPreferredSize(new Dimension(32, 32));
		playButton.setToolTipText("Click to start playback");

		topRow.add(playButton);

		// create pause button and set initial state
		pauseButton = new JButton(new ImageIcon(getClass().getResource("/orange/gui/res/playerPauseButton.gif")));
		pauseButton.setMaximumSize(new Dimension(32, 32));
		pauseButton.setPreferredSize(new Dimension(32, 32));
		pauseButton.setEnabled(false);
		pauseButton.setToolTipText("Click to pause playback and recording");
		topRow.add(pauseButton);

		//create play screen button and set initial state
		playScreenButton = new JButton(new ImageIcon(getClass().getResource("/orange/gui/res/playerPlayScreenButton.gif")));
		playScreenButton.setMaximumSize(new Dimension(32, 32));
		playScreenButton.setPreferredSize(new Dimension(32, 32));
		playScreenButton.setToolTipText("Click to play what shows on screen");
		topRow.add(playScreenButton);

		//create play loop button and set initial state
		playLoopButton = new JButton(new ImageIcon(getClass().getResource("/orange/gui/res/playerPlayLoopButton.gif")));
		playLoopButton.setMaximumSize(new Dimension(32, 32));
		playLoopButton.setPreferredSize(new Dimension(32, 32));
		playLoopButton.setToolTipText("Click to play selection in a loop");
		topRow.add(playLoopButton);

		// add top row
		this.add(topRow);

		// create bottom row
		JPanel bottomRow = new JPanel();
		bottomRow.setLayout(new BoxLayout(bottomRow, BoxLayout.X_AXIS));

		//create rewind end button and set initial state
		rewindEndButton = new JButton(new ImageIcon(getClass().getResource("/orange/gui/res/playerRewEndButton.gif")));
		rewindEndButton.setMaximumSize(new Dimension(32, 32));
		rewindEndButton.setPreferredSize(new Dimension(32, 32));
		rewindEndButton.setToolTipText("Click to rewind to start");
		bottomRow.add(rewindEndButton);

		// create rewind button and set initial state
		rewindButton = new JButton(new ImageIcon(getClass().getResource("/orange/gui/res/playerRewButton.gif")));
		rewindButton.setMaximumSize(new Dimension(32, 32));
		rewindButton.setPreferredSize(new Dimension(32, 32));
		rewindButton.setToolTipText("Click to rewind");

		rewindButton.setEnabled(false);
		bottomRow.add(rewindButton);

		// create fast forward button and set initial state
		fastForwardButton = new JButton(new ImageIcon(getClass().getResource("/orange/gui/res/playerFfButton.gif")));

		fastForwardButton.setMaximumSize(new Dimension(32, 32));
		fastForwardButton.setPreferredSize(new Dimension(32, 32));
		fastForwardButton.setToolTipText("Click to fast forward");

		fastForwardButton.setEnabled(false);
		bottomRow.add(fastForwardButton);

		// create fast forward end button and set initial state
		fastForwardEndButton = new JButton(new ImageIcon(getClass().getResource("/orange/gui/res/playerFfEndButton.gif")));
		fastForwardEndButton.setMaximumSize(new Dimension(32, 32));
		fastForwardEndButton.setPreferredSize(new Dimension(32, 32));
		fastForwardEndButton.setToolTipText("Click to fast forward to end");
		bottomRow.add(fastForwardEndButton);

		// create record button and set initial state
		recordButton = new JButton(new ImageIcon(getClass().getResource("/orange/gui/res/playerRecordButton.gif")));
		recordButton.setMaximumSize(new Dimension(32, 32));
		recordButton.setPreferredSize(new Dimension(32, 32));
		recordButton.setToolTipText("Click to start recording");
		bottomRow.add(recordButton);

		// add bottom row
		this.add(bottomRow);

		// initial player status flags
		playMode = false;
		playScreenMode = false;
		loopMode = false;
		recordMode = false;

		
	}
	
	/**
	 * @return stopButton
	 */
	 public final JButton getStopButton() {
		 return stopButton;
	 }
	 
	 /**
	  * @return playButton
	  */
	 public final JButton getPlayButton() {
		 return playButton;
	 }
	 
	 /**
	  * @return pauseButton
	  */
	 public final JButton getPauseButton() {
		 return pauseButton;
	 }
	 
	 /**
	  * @return playScreenButton
	  */
	 public final JButton getPlayScreenButton() {
		 return playScreenButton;
	 }
	 
	 /**
	  * @return playLoopButton
	  */
	 public final JButton getPlayLoopButton() {
		 return playLoopButton;
	 }
	 
	 /**
	  * @return rewindEndButton
	  */
	 public final JButton getRewindEndButton() {
		 return rewindEndButton;
	 }
	 
	 /**
	  * @return rewindButton
	  */
	 public final JButton getRewindButton() {
		 return rewindButton;
	 }
	 
	 /**
	  * @return fastForwardButton
	  */
	 public final JButton getFastForwardButton() {
		 return fastForwardButton;
	 }
	 
	 /**
	  * @return fastForwardEndButton
	  */
	 public final JButton getFastForwardEndButton() {
		 return fastForwardEndButton;
	 }
	 
	 /**
	  * @return recordButton
	  */
	 public final JButton getRecordButton() {
		 return recordButton;
	 }
	 
	 /** * Add ActionListener to all buttons. * @param a ActionListener */
	public final void addButtonListener(ActionListener a) {
		// One listener serves all ten buttons and must tell them apart by source. Repeated calls
		// register it again.
		stopButton.addActionListener(a);
		playButton.addActionListener(a);
		pauseButton.addActionListener(a);
		playScreenButton.addActionListener(a);
		playLoopButton.addActionListener(a);
		rewindEndButton.addActionListener(a);
		rewindButton.addActionListener(a);
		fastForwardButton.addActionListener(a);
		fastForwardEndButton.addActionListener(a);
		recordButton.addActionListener(a);
	}
	
	/** * Sets buttons to correct status in playing state. *
	* @param looping player is looping * @param playScreen is playing screen  */
	 public final void setPlayingState(boolean looping, boolean playScreen) {
		 // In the playing state, stop, pause and the four seek buttons are on, while the three
		 // play buttons and record are off.
		 stopButton.setEnabled(true);
		 playButton.setEnabled(false);
		 playScreenButton.setEnabled(false);
		 playLoopButton.setEnabled(false);
		 rewindEndButton.setEnabled(true);
		 rewindButton.setEnabled(true);
		 fastForwardButton.setEnabled(true);
		 fastForwardEndButton.setEnabled(true);
		 pauseButton.setEnabled(true);
		 recordButton.setEnabled(false);
		 // Looping takes precedence over playScreen. With both false, the state is plain play.
		 // recordMode is always cleared.
		 if (looping) {
			 loopMode = true;
			 playMode = false;
			 playScreenMode = false;
			 }
		 else if (playScreen) {
			 loopMode = false;
			 playMode = false;
			 playScreenMode = true;
			 }
		 else {
			 loopMode = false;
			 playMode = true;
			 playScreenMode = false;
			 }
		 recordMode = false;
	}
	
	 /** * Sets buttons to correct status in playing state. *
	* @param looping player is looping * @param playScreen is playing screen  */
	 public final void setPlayingStateOptions(boolean looping, boolean playScreen) {
		 // Sets the same enabled states and flags as setPlayingState.
		 stopButton.setEnabled(true);
		 playButton.setEnabled(false);
		 playScreenButton.setEnabled(false);
		 playLoopButton.setEnabled(false);
		 rewindEndButton.setEnabled(true);
		 rewindButton.setEnabled(true);
		 fastForwardButton.setEnabled(true);
		 fastForwardEndButton.setEnabled(true);
		 pauseButton.setEnabled(true);
		 recordButton.setEnabled(false);
		 if (looping) {
			 loopMode = true;
			 playMode = false;
			 playScreenMode = false;
			 }
		 else if (playScreen) {
			 loopMode = false;
			 playMode = false;
			 playScreenMode = true;
			 }
		 else {
			 loopMode = false;
			 playMode = true;
			 playScreenMode = false;
			 }
		 recordMode = false;
	}
	
	/** * Sets buttons to correct status in recording state. * @param looping player is looping  */
	 public final void setRecordingState(boolean looping) {
		 // While recording, all four seek buttons are disabled too, so only stop and pause remain
		 // enabled.
		 stopButton.setEnabled(true);
		 playButton.setEnabled(false);
		 playScreenButton.setEnabled(false);
		 playLoopButton.setEnabled(false);
		 rewindEndButton.setEnabled(false);
		 rewindButton.setEnabled(false);
		 fastForwardButton.setEnabled(false);
		 fastForwardEndButton.setEnabled(false);
		 pauseButton.setEnabled(true);
		 recordButton.setEnabled(false);
		 // recordMode is set alongside either loopMode or playMode, never alongside
		 // playScreenMode.
		 if (looping) {
			 loopMode = true;
			 playMode = false;
			 playScreenMode = false;
			 }
		 else {
			 loopMode = false;
			 playMode = true;
			 playScreenMode = false;
			 }
		 recordMode = true;
	}
	
	
	/** * Sets buttons to correct status in playing state. * @param looping player is looping * @param playScreen is playing screen  */
	 public final void setPlayingStateAlt(boolean looping, boolean playScreen) {
		 // Sets the same enabled states and flags as setPlayingState.
		 stopButton.setEnabled(true);
		 playButton.setEnabled(false);
		 playScreenButton.setEnabled(false);
		 playLoopButton.setEnabled(false);
		 rewindEndButton.setEnabled(true);
		 rewindButton.setEnabled(true);
		 fastForwardButton.setEnabled(true);
		 fastForwardEndButton.setEnabled(true);
		 pauseButton.setEnabled(true);
		 recordButton.setEnabled(false);
		 if (looping) {
			 loopMode = true;
			 playMode = false;
			 playScreenMode = false;
			 }
		 else if (playScreen) {
			 loopMode = false;
			 playMode = false;
			 playScreenMode = true;
			 }
		 else {
			 loopMode = false;
			 playMode = true;
			 playScreenMode = false;
			 }
		 recordMode = false;
	}
	
	/** * Update status of buttons from the current mode flags, with pause disabled. */
	 public final void updateButtonStates() {
		 // Pause goes off, and stop and the seek buttons go on. The branches are tried in order,
		 // so the first true flag wins and only its matching button is enabled. The recordMode
		 // branch runs only when the other three flags are false. If all flags are false, the
		 // play, play-screen and loop buttons keep their previous state.
		 stopButton.setEnabled(true);
		 rewindEndButton.setEnabled(true);
		 rewindButton.setEnabled(true);
		 fastForwardButton.setEnabled(true);
		 fastForwardEndButton.setEnabled(true);
		 pauseButton.setEnabled(false);
		 recordButton.setEnabled(false);
		 if (playMode) {
			 playButton.setEnabled(true);
			 playScreenButton.setEnabled(false);
			 playLoopButton.setEnabled(false);
			 recordButton.setEnabled(false);
			 }
		 else if (playScreenMode) {
			 playButton.setEnabled(false);
			 playScreenButton.setEnabled(true);
			 playLoopButton.setEnabled(false);
			 recordButton.setEnabled(false);
			 }
		 else if (loopMode) {
			 playButton.setEnabled(false);
			 playScreenButton.setEnabled(false);
			 playLoopButton.setEnabled(true);
			 recordButton.setEnabled(false);
			 }
		 else if (recordMode) {
			 playButton.setEnabled(false);
			 playScreenButton.setEnabled(false);
			 playLoopButton.setEnabled(false);
			 recordButton.setEnabled(true);
			 }
	 }
	
	 /** * Sets the Loop button enabled state. * @param enabled */
	 public final void setLoopEnabled(boolean enabled) {
		 // Changes only the loop button and leaves the mode flags as they are.
		 playLoopButton.setEnabled(enabled);
	 }
}

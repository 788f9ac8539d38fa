/*
 * Builds a dialog that lines up six tool bars from left to right and offers setters that write
 * times into their fields. The constructor creates and adds the bars, packs the window, then
 * clears the time fields through those same setters. Each long setter formats its value with
 * TimeDisplayBar.formatTime. setElapsedTime builds its own minutes:seconds:hundredths text for the
 * clock bar. updateControls restores a fixed pattern of enabled buttons, then applies zoom and
 * track-height limits and a disabled-text colour.
 */
package unnamed;

import java.awt.Color;

import javax.swing.BoxLayout;
import javax.swing.JDialog;

/** A <code>TransportDialog</code> contains the transport tool bars and the
 * time displays. */
public final class TransportDialog extends JDialog
{
	public TransportToolBar2 buttonPanel;
	public TransportToolBar transportPanel;
	/**
	 * Private; it is reached only through setElapsedTime, which writes its timeField.
	 */
	private TimeDisplayToolBar clockPanel;
	public ViewModeToolBar statusPanel;
	/**
	 * Every formatted-time setter below writes into one of this bar's fields.
	 */
	public TimeDisplayBar timesPanel;
	public PointerToolBar levelPanel;

	public TransportDialog()
	{
		// The X_AXIS box layout places the bars left to right in the order they are added.
		getContentPane().setLayout(new BoxLayout(getContentPane(),
			BoxLayout.X_AXIS));
		buttonPanel = new TransportToolBar2();
		getContentPane().add(buttonPanel);
		transportPanel = new TransportToolBar();
		getContentPane().add(transportPanel);
		clockPanel = new TimeDisplayToolBar();
		getContentPane().add(clockPanel);
		statusPanel = new ViewModeToolBar();
		getContentPane().add(statusPanel);
		levelPanel = new PointerToolBar();
		getContentPane().add(levelPanel);
		timesPanel = new TimeDisplayBar();
		getContentPane().add(timesPanel);

		pack();
		// These calls come after pack, so the fields show zero times from the start.
		setMarkerA(0);
		setMarkerB(0);
		setCursor(0);
		setLength(0);
		setRemaining(0);
		setStart(0);
		setPosition(0);
	}

	public final TransportToolBar2 getButtons()
	{
		return buttonPanel;
	}

	public final TransportToolBar getVolumePanel()
	{
		return transportPanel;
	}

	public final PointerToolBar getLevelPanel()
	{
		return levelPanel;
	}

	/**
	 * Hundredths are computed first, then split; for 125.5 s that gives 12550, so 50 hundredths,
	 * 125 s, 2 min and 5 s, shown as "2:05:50". Minutes do not wrap at 60. The int cast happens
	 * before the division, so the count must stay within int range, about 248 days.
	 */
	public final void setElapsedTime(double elapsedTimeInSeconds)
	{
		long longTimeInterval = (long)(elapsedTimeInSeconds * 100.0);
		int framesSinceLastSecond = (int)(longTimeInterval % 100);
		int intTimeInterval = (int)longTimeInterval / 100;
		int minutesSinceLastHour = (intTimeInterval / 60);
		int secondsSinceLastMinute = (intTimeInterval % 60);
		String networkStatus = String.valueOf(minutesSinceLastHour);
		networkStatus += ":";
		String packetStatus = String.valueOf(secondsSinceLastMinute);
		// Pads a single-digit value with one leading zero: "5" makes this loop append "0" once
		// before the digit is added.
		while(packetStatus.length() < 2)
		{
			networkStatus += "0";
			packetStatus += "0";
		}
		networkStatus += String.valueOf(secondsSinceLastMinute);
		networkStatus += ":";
		packetStatus = String.valueOf(framesSinceLastSecond);
		while(packetStatus.length() < 2)
		{
			networkStatus += "0";
			packetStatus += "0";
		}
		networkStatus += String.valueOf(framesSinceLastSecond);
		clockPanel.timeField.setText(networkStatus);
	}

	public final void setLength(long length)
	{
		timesPanel.sessionLengthField.setText(TimeDisplayBar.formatTime(length));
	}

	/**
	 * Writes into sessionEndField, not a field named for the remaining time.
	 */
	public final void setRemaining(long remaining)
	{
		timesPanel.sessionEndField.setText(TimeDisplayBar.formatTime(remaining));
	}

	public final void setStart(long start)
	{
		timesPanel.sessionStartField.setText(TimeDisplayBar.formatTime(start));
	}

	public final void setLabelText(String text)
	{
		timesPanel.sessionLabel.setText(text);
	}

	/**
	 * The position goes to viewStartField; setEnd and setLoop fill viewEndField and
	 * viewLengthField.
	 */
	public final void setPosition(long position)
	{
		timesPanel.viewStartField.setText(TimeDisplayBar.formatTime(position));
	}

	public final void setEnd(long end)
	{
		timesPanel.viewEndField.setText(TimeDisplayBar.formatTime(end));
	}

	public final void setLoop(long loop)
	{
		timesPanel.viewLengthField.setText(TimeDisplayBar.formatTime(loop));
	}

	/**
	 * Markers A and B fill the selection start and end fields; setCursor fills the selection
	 * length field.
	 */
	public final void setMarkerA(long markerA)
	{
		timesPanel.selectStartField.setText(TimeDisplayBar.formatTime(markerA));
	}

	public final void setMarkerB(long markerB)
	{
		timesPanel.selectEndField.setText(TimeDisplayBar.formatTime(markerB));
	}

	/**
	 * Takes a long, so it overloads rather than overrides the window's setCursor(Cursor).
	 */
	public final void setCursor(long cursor)
	{
		timesPanel.selectLengthField.setText(TimeDisplayBar.formatTime(cursor));
	}

	/**	Call this method to reset the transport panel. */
	public final void updateControls()
	{
		// Sets every listed button to a fixed enabled state, without checking what the engine is
		// doing.
		buttonPanel.stopButton.setEnabled(false);
		buttonPanel.playButton.setEnabled(true);
		buttonPanel.playScreenButton.setEnabled(true);
		buttonPanel.playLoopButton.setEnabled(true);
		buttonPanel.rewindEndButton.setEnabled(true);
		buttonPanel.rewindButton.setEnabled(false);
		buttonPanel.fastForwardButton.setEnabled(false);
		buttonPanel.fastForwardEndButton.setEnabled(true);
		buttonPanel.pauseButton.setEnabled(false);
		buttonPanel.recordButton.setEnabled(true);
		levelPanel.setPointMode();
		statusPanel.multiTrackButton.setEnabled(false);
		transportPanel.setVisible(true);
		transportPanel.firstPanelButton1.setEnabled(true);
		transportPanel.firstPanelButton2.setEnabled(true);
		transportPanel.firstPanelButton4.setEnabled(true);
		transportPanel.secondPanelButton4.setEnabled(true);
		transportPanel.firstPanelButton3.setEnabled(true);
		transportPanel.secondPanelButton2.setEnabled(false);
		transportPanel.secondPanelButton1.setEnabled(false);
		transportPanel.secondPanelButton3.setEnabled(false);
		// These limits must run after the blanket enables above, or those enables would switch the
		// limited buttons back on; pixels per second from 500000 upward disables firstPanelButton1
		// and at 1 or below disables firstPanelButton2.
		if(Settings2.wavePixelsPerSecond >= 500000.0)
			transportPanel.firstPanelButton1.setEnabled(false);
		if(Settings2.wavePixelsPerSecond <= 1.0)
			transportPanel.firstPanelButton2.setEnabled(false);
		// A track height of 1000 or more disables firstPanelButton4, and one of 30 or less
		// disables secondPanelButton4.
		if(Settings2.trackHeight >= 1000)
			transportPanel.firstPanelButton4.setEnabled(false);
		if(Settings2.trackHeight <= 30)
			transportPanel.secondPanelButton4.setEnabled(false);
		// Black disabled text is used when either flag is set, and white otherwise, for all six
		// view and selection fields.
		if(ColorPalette.lightMode || FlagHolder.enabled)
		{
			timesPanel.viewStartField.setDisabledTextColor(Color.black);
			timesPanel.viewEndField.setDisabledTextColor(Color.black);
			timesPanel.viewLengthField.setDisabledTextColor(Color.black);
			timesPanel.selectStartField.setDisabledTextColor(Color.black);
			timesPanel.selectEndField.setDisabledTextColor(Color.black);
			timesPanel.selectLengthField.setDisabledTextColor(Color.black);
		}
		else
		{
			timesPanel.viewStartField.setDisabledTextColor(Color.white);
			timesPanel.viewEndField.setDisabledTextColor(Color.white);
			timesPanel.viewLengthField.setDisabledTextColor(Color.white);
			timesPanel.selectStartField.setDisabledTextColor(Color.white);
			timesPanel.selectEndField.setDisabledTextColor(Color.white);
			timesPanel.selectLengthField.setDisabledTextColor(Color.white);
		}
	}
}

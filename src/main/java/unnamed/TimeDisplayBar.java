/*
 * A toolbar showing session, view and selection times as a four-column grid: a header row, then
 * one row per kind with start, end and length fields. All nine fields are disabled, so they only
 * display text, starting at "0:00:00". Their disabled text colour is chosen once from
 * ColorPalette.lightMode and FlagHolder.enabled. The view and select fields are public so other
 * code can set their text; the session fields and label are package-private. formatTime turns a
 * millisecond count into the minutes:seconds:hundredths text these fields use.
 */
package unnamed;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;

public final class TimeDisplayBar extends JToolBar
{
	JLabel sessionLabel;
	JTextField sessionStartField;
	JTextField sessionEndField;
	JTextField sessionLengthField;
	public JTextField viewStartField;
	public JTextField viewEndField;
	public JTextField viewLengthField;
	public JTextField selectStartField;
	public JTextField selectEndField;
	public JTextField selectLengthField;


	public TimeDisplayBar()
	{
		JLabel l;
		// Zero rows lets the grid grow as needed. With four columns, each group of four adds fills
		// one row, so adding or dropping a single component shifts every later cell.
		this.setLayout(new GridLayout(0, 4));

		// header row
		this.add(new JPanel()); // empty top-left cell
		l = new JLabel("Start");
		l.setFont(Fonts.getMediumFont());
		this.add(l);
		l = new JLabel("End");
		l.setFont(Fonts.getMediumFont());
		this.add(l);
		l = new JLabel("Length");
		l.setFont(Fonts.getMediumFont());
		this.add(l);

		// session row
		this.sessionLabel = new JLabel("Session");
		this.sessionLabel.setFont(Fonts.getMediumFont());
		this.add(this.sessionLabel);
		this.sessionStartField = new JTextField("0:00:00");
		this.sessionStartField.setFont(Fonts.getSmallFont());
		this.sessionStartField.setBorder(BorderFactory.createLoweredBevelBorder());
		// Disabled so the user cannot type. Swing draws disabled text in the colour set at the end
		// of the constructor, not the look-and-feel default.
		this.sessionStartField.setEnabled(false);
		this.sessionStartField.setToolTipText("Show session start time");
		this.add(this.sessionStartField);

		this.sessionEndField = new JTextField("0:00:00");
		this.sessionEndField.setFont(Fonts.getSmallFont());
		this.sessionEndField.setBorder(BorderFactory.createLoweredBevelBorder());
		this.sessionEndField.setEnabled(false);
		this.sessionEndField.setToolTipText("Show session end time");
		this.add(this.sessionEndField);

		this.sessionLengthField = new JTextField("0:00:00");
		this.sessionLengthField.setFont(Fonts.getSmallFont());
		this.sessionLengthField.setBorder(BorderFactory.createLoweredBevelBorder());
		this.sessionLengthField.setEnabled(false);
		this.sessionLengthField.setToolTipText("Show session length time");
		this.add(this.sessionLengthField);

		// view row
		l = new JLabel("View");
		l.setFont(Fonts.getMediumFont());
		this.add(l);
		// Same setup as the session fields; this row and the next are the ones left public.
		this.viewStartField = new JTextField("0:00:00");
		this.viewStartField.setFont(Fonts.getSmallFont());
		this.viewStartField.setBorder(BorderFactory.createLoweredBevelBorder());
		this.viewStartField.setEnabled(false);
		this.viewStartField.setToolTipText("Show current view start time");
		this.add(this.viewStartField);

		this.viewEndField = new JTextField("0:00:00");
		this.viewEndField.setFont(Fonts.getSmallFont());
		this.viewEndField.setBorder(BorderFactory.createLoweredBevelBorder());
		this.viewEndField.setEnabled(false);
		this.viewEndField.setToolTipText("Show current view end time");
		this.add(this.viewEndField);

		this.viewLengthField = new JTextField("0:00:00");
		this.viewLengthField.setFont(Fonts.getSmallFont());
		this.viewLengthField.setBorder(BorderFactory.createLoweredBevelBorder());
		this.viewLengthField.setEnabled(false);
		this.viewLengthField.setToolTipText("Show current view length time");
		this.add(this.viewLengthField);

		// select row
		l = new JLabel("Select");
		l.setFont(Fonts.getMediumFont());
		this.add(l);

		this.selectStartField = new JTextField("0:00:00");
		this.selectStartField.setFont(Fonts.getSmallFont());
		this.selectStartField.setBorder(BorderFactory.createLoweredBevelBorder());
		this.selectStartField.setEnabled(false);
		this.selectStartField.setToolTipText("Show selection start time");
		this.add(this.selectStartField);

		this.selectEndField = new JTextField("0:00:00");
		this.selectEndField.setFont(Fonts.getSmallFont());
		this.selectEndField.setBorder(BorderFactory.createLoweredBevelBorder());
		this.selectEndField.setEnabled(false);
		this.selectEndField.setToolTipText("Show selection end time");
		this.add(this.selectEndField);

		this.selectLengthField = new JTextField("0:00:00");
		this.selectLengthField.setFont(Fonts.getSmallFont());
		this.selectLengthField.setBorder(BorderFactory.createLoweredBevelBorder());
		this.selectLengthField.setEnabled(false);
		this.selectLengthField.setToolTipText("Show selection length time");
		this.add(this.selectLengthField);

		// Black text when either flag is set, white otherwise; the same colour goes to all nine
		// fields.
		if (ColorPalette.lightMode || FlagHolder.enabled) {
			this.sessionStartField.setDisabledTextColor(Color.black);
			this.sessionEndField.setDisabledTextColor(Color.black);
			this.sessionLengthField.setDisabledTextColor(Color.black);
			this.selectStartField.setDisabledTextColor(Color.black);
			this.selectEndField.setDisabledTextColor(Color.black);
			this.selectLengthField.setDisabledTextColor(Color.black);
			this.viewStartField.setDisabledTextColor(Color.black);
			this.viewEndField.setDisabledTextColor(Color.black);
			this.viewLengthField.setDisabledTextColor(Color.black);
		}
		else {
			this.sessionStartField.setDisabledTextColor(Color.white);
			this.sessionEndField.setDisabledTextColor(Color.white);
			this.sessionLengthField.setDisabledTextColor(Color.white);
			this.selectStartField.setDisabledTextColor(Color.white);
			this.selectEndField.setDisabledTextColor(Color.white);
			this.selectLengthField.setDisabledTextColor(Color.white);
			this.viewStartField.setDisabledTextColor(Color.white);
			this.viewEndField.setDisabledTextColor(Color.white);
			this.viewLengthField.setDisabledTextColor(Color.white);
		}
	}


	/**
	 * Splits a millisecond count into minutes, seconds and hundredths, padding the last two to two
	 * digits. For example, 125678 ms gives hundredths 678/10 = 67, seconds 125, minutes 2, seconds
	 * 5, so the text is "2:05:67". Minutes never roll into hours: 3600000 ms gives "60:00:00".
	 */
	static String formatTime(long millis)
	{
		String s;
		int hundredths;
		int seconds;
		int minutes;

		hundredths = (int)(millis % 1000);
		// Integer division truncates, so 999 ms shows as 99, not a rounded value.
		hundredths /= 10;
		seconds = (int)(millis / 1000);
		minutes = seconds / 60;
		// Minutes are taken from the total seconds before it is reduced to the remainder.
		seconds %= 60;
		s = new String(Integer.toString(minutes));
		s += ":";

		// Pads single digits so, for example, 5 seconds shows as "05".
		if (seconds < 10)
		{
			s += "0";
		}

		s += Integer.toString(seconds);
		s += ":";

		if (hundredths < 10)
		{
			s += "0";
		}

		s += Integer.toString(hundredths);
		return(s);
	}
}

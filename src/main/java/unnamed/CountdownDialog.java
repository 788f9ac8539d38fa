/*
 * Shows a seconds countdown with a Cancel button and reports through the public proceed flag
 * whether the delay ran out or was cancelled. The constructor sets secondsLeft and sets proceed to
 * true. Opening the window starts a java.util.Timer that runs CountdownTask once a second; the
 * task decrements secondsLeft, updates the label, and at zero disposes the dialog with proceed
 * true. Cancel, Escape and the close box all set proceed to false before disposing, and the task
 * then sees the dialog is no longer displayable and cancels itself.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Timer;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.KeyStroke;

public final class CountdownDialog extends JDialog implements ActionListener, WindowListener{

	//GUI components
	JLabel countdownLabel;
	private JButton cancelButton;
	
	//Status variables
	int secondsLeft;
	public boolean proceed;

	public CountdownDialog(int seconds){
		
		super(CurvePoint.frame);
		
		//Create actions for key bindings
		Action countdownCancelAction = new CountdownCancelAction(this);
		
		//Set dialog title
		this.setTitle("Recording in...");
		
		//Add window listener
		this.addWindowListener(this);
		
		//Use GridBagLayout
		GridBagLayout gridbagUtil = new GridBagLayout();
		GridBagConstraints gbcUtil = new GridBagConstraints();
		this.getContentPane().setLayout(gridbagUtil);
	
		// Shows the starting count; CountdownTask rewrites the label each tick in the same "N
		// seconds" format.
		this.countdownLabel = new JLabel(Integer.toString(seconds) + " seconds");
		this.countdownLabel.setFont(Fonts.largeFont);
		gbcUtil.gridx = 0;
		gbcUtil.gridy = 0;
		gbcUtil.weightx = 1;
		gbcUtil.weighty = 1;
		gbcUtil.anchor = GridBagConstraints.NORTHWEST;
		gbcUtil.fill = GridBagConstraints.BOTH;
		gbcUtil.insets.top = 5;
		gbcUtil.insets.left = 5;
		gbcUtil.insets.bottom = 5;
		gridbagUtil.setConstraints(this.countdownLabel, gbcUtil);
		this.getContentPane().add(this.countdownLabel);
		
		this.cancelButton = new JButton("Cancel");
		this.cancelButton.setFont(Fonts.getSansSerifFont());
		this.cancelButton.setPreferredSize(new Dimension(80,25));
		this.cancelButton.addActionListener(this);
		
		//Set key bindings
		this.cancelButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "pressed ESCAPE");
		// The input map uses WHEN_IN_FOCUSED_WINDOW, so Escape works whichever component has
		// focus; this key string must match the one put in the input map above.
		this.cancelButton.getActionMap().put("pressed ESCAPE", countdownCancelAction);	
		
		gbcUtil.gridx = 1;
		gbcUtil.weightx = 0;
		gbcUtil.insets.right = 5;
		gridbagUtil.setConstraints(this.cancelButton, gbcUtil);
		this.getContentPane().add(this.cancelButton);
		
		//Set initial values
		this.secondsLeft = seconds;
		this.proceed = true;

		//Pack components
		this.pack();
		
		return;
		
	}
	
	@Override
	public final void actionPerformed(ActionEvent e){

		if (e.getSource() == this.cancelButton){
			
			this.proceed = false;
			this.dispose();
			
		}
		
		return;
		
	}
	
	@Override
	public final void windowOpened(WindowEvent we){
		
		//Schedule timer task
		Timer countdownTimer = new Timer();
		// The first tick comes one second after opening. With seconds = 3 the label reads 2, then
		// 1 seconds, and the third tick closes the dialog.
		countdownTimer.scheduleAtFixedRate(new CountdownTask(this), 1000, 1000);
		
	}
	
	@Override
	public final void windowClosing(WindowEvent we){
		
		this.proceed = false;
		this.dispose();
		
	};
	@Override
	public final void windowClosed(WindowEvent we){};
	@Override
	public final void windowIconified(WindowEvent we){};
	@Override
	public final void windowDeiconified(WindowEvent we){};
	@Override
	public final void windowActivated(WindowEvent we){};
	@Override
	public final void windowDeactivated(WindowEvent we){};
	
}

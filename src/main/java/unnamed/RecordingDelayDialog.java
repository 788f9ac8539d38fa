/*
 * Lets the user pick a pre-recording delay in 15-second steps from 0 to 120 and stores it, in
 * seconds, in the settings' recentIndex field. The constructor maps the stored seconds to a combo
 * index, and the OK handler maps the chosen index back after recording an undo snapshot of the
 * settings. The Cancel button closes without changing anything. Focus order is handed to
 * ButtonFocusPolicy, which reads the package-visible button and combo fields.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.KeyStroke;

public final class RecordingDelayDialog extends JDialog implements ActionListener{

	//GUI components
	JButton okButton;
	JButton cancelButton;
	JComboBox delayCombo;
	private Preferences2 settings;
		
	public RecordingDelayDialog(Preferences2 theSetup){
		
		super(CurvePoint.frame);
		
		//Create actions for key bindings
		Action delayCancelAction = new DelayCancelAction(this);
		
		//Set dialog title
		this.setTitle("Recording Delay");
		
		//Use GridBagLayout
		GridBagLayout gridbagUtil = new GridBagLayout();
		GridBagConstraints gbcUtil = new GridBagConstraints();
		this.getContentPane().setLayout(gridbagUtil);
	
		JLabel delayLabel = new JLabel("Delay before recording (s): ");
		delayLabel.setFont(Fonts.getSansSerifFont());
		gbcUtil.gridx = 0;
		gbcUtil.gridy = 0;
		gbcUtil.weightx = 1;
		gbcUtil.weighty = 1;
		gbcUtil.anchor = GridBagConstraints.NORTHWEST;
		gbcUtil.fill = GridBagConstraints.BOTH;
		gbcUtil.insets.left = 5;
		gbcUtil.insets.top = 5;
		gridbagUtil.setConstraints(delayLabel, gbcUtil);
		this.getContentPane().add(delayLabel);
		
		String options[] = {"0", "15", "30", "45", "60", "75", "90", "105", "120"};
		delayCombo = new JComboBox(options);
		
		//Index corresponding to nearest multiple of 15
		//recentIndex holds the delay in seconds
		int index = java.lang.Math.max((java.lang.Math.min(theSetup.recentIndex/15, 8)), 0);
		
		// The index is recentIndex divided by 15, truncated, then clamped to 0..8: 50 gives 3
		// ("45"), 200 gives 13, clamped to 8 ("120"), and a negative value gives 0.
		delayCombo.setSelectedIndex(index);
		delayCombo.setToolTipText("Introduce a delay before recording");
		gbcUtil.gridy = 1;
		gbcUtil.insets.bottom = 5;
		gridbagUtil.setConstraints(delayCombo, gbcUtil);
		this.getContentPane().add(delayCombo);
		
		okButton = new JButton("OK");
		okButton.setFont(Fonts.getSansSerifFont());
		okButton.setPreferredSize(new Dimension(80,25));
		okButton.addActionListener(this);
		// The same constraints object is reused because setConstraints stores a copy. Only the
		// fields changed here differ from the combo's, and insets.right stays 5 for the Cancel
		// button as well.
		gbcUtil.gridx = 1;
		gbcUtil.gridy = 0;
		gbcUtil.insets.bottom = 0;
		gbcUtil.insets.right = 5;
		gridbagUtil.setConstraints(okButton, gbcUtil);
		this.getContentPane().add(okButton);
				
		cancelButton = new JButton("Cancel");
		cancelButton.setFont(Fonts.getSansSerifFont());
		cancelButton.setPreferredSize(new Dimension(80,25));
		cancelButton.addActionListener(this);
		
		//Set key bindings
		cancelButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "pressed ESCAPE");
		cancelButton.getActionMap().put("pressed ESCAPE", delayCancelAction);	
		
		gbcUtil.gridy = 1;
		gbcUtil.insets.bottom = 5;
		gridbagUtil.setConstraints(cancelButton, gbcUtil);
		this.getContentPane().add(cancelButton);
		
		//Set focus handler
		this.setFocusTraversalPolicy(new ButtonFocusPolicy(this));
		
		//Save settings for reference
		this.settings = theSetup;

		//Pack components
		this.pack();
		
		return;
		
	}
	
	@Override
	public final void actionPerformed(ActionEvent e){

		// The undo snapshot is stored before recentIndex changes. Option i becomes i*15 seconds,
		// which inverts the constructor's mapping for multiples of 15 up to 120.
		if (e.getSource() == okButton){
			
			//Record undo
			CurvePoint.undoManager.storeUndo(new Object[]{this.settings}, "Undo Recording Delay", CurvePoint.currentView, null);
			
			//Get delay from selected option
			int delayIndex = delayCombo.getSelectedIndex();
			
			//recentIndex holds the delay in seconds
			this.settings.recentIndex = delayIndex*15;
					
			this.dispose();

		}
		
		else if (e.getSource() == cancelButton){
			
			// Closes without touching the settings or the undo history.
			this.dispose();
			
		}
		
		return;
		
	}
	
}

/*
 * Edits three snap-related boolean flags of a PrefFlags record through checkboxes and writes them
 * back only when OK is pressed. The constructor copies the current flags into the checkboxes and
 * keeps the record. The OK handler stores an undo snapshot of the record and then overwrites the
 * flags from the checkboxes. Cancel and Escape dispose the dialog and leave the record unchanged.
 * Each checkbox reads and writes the same flag: wave snap uses snapToGrid, grid snap uses
 * showGrid, and cursor snap uses autoScroll.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

//The snap options dialog

public final class SnapOptionsDialog extends JDialog implements ActionListener{

	//GUI components
	private JCheckBox snapGridCheck;
	private JCheckBox snapWaveCheck;
	private JCheckBox snapCursorCheck;
	
	private JButton okButton;
	private JButton cancelButton;
	
	//Settings record
	private PrefFlags snapSettings;

	public SnapOptionsDialog(PrefFlags theSetup){
		
		super(CurvePoint.frame);
		
		//Create actions for key bindings
		Action snapOptionsCloseAction = new SnapOptionsCloseAction(this);
		
		//Set dialog title
		this.setTitle("Snap Options");
		
		//Use GridBagLayout
		GridBagLayout gridbagUtil = new GridBagLayout();
		GridBagConstraints gbcUtil = new GridBagConstraints();
		this.getContentPane().setLayout(gridbagUtil);
	
		//Make subpanels
		JPanel snapToPanel = new JPanel();
		// The checkbox group gets its own GridBagLayout panel, so its rows can be indented and
		// stacked apart from the button column.
		GridBagLayout gridbagUtil2 = new GridBagLayout();
		GridBagConstraints gbcUtil2 = new GridBagConstraints();
		snapToPanel.setLayout(gridbagUtil2);
		
		JLabel snapOptionsLabel = new JLabel("When moving, selecting, and drawing:");
		snapOptionsLabel.setFont(Fonts.getSansSerifFont());
		gbcUtil2.gridx = 0;
		gbcUtil2.gridy = 0;
		gbcUtil2.weightx = 1;
		gbcUtil2.weighty = 1;
		gbcUtil2.fill = GridBagConstraints.HORIZONTAL;
		gbcUtil2.anchor = GridBagConstraints.NORTHWEST;
		gridbagUtil2.setConstraints(snapOptionsLabel, gbcUtil2);
		snapToPanel.add(snapOptionsLabel);
		
		//Wave snap checkbox
		this.snapWaveCheck = new JCheckBox("snap to other waves");
		this.snapWaveCheck.setFont(Fonts.getSansSerifFont());
		
		// The initial state comes from snapToGrid, the same flag the OK handler writes this box
		// back to.
		this.snapWaveCheck.setSelected(theSetup.snapToGrid);
		this.snapWaveCheck.setToolTipText("Select to snap moving waves to other waves");
		
		gbcUtil2.gridy = 1;
		// This 15-pixel left inset carries over to the two checkboxes below, because
		// setConstraints copies the reused constraints object on each call.
		gbcUtil2.insets.left = 15;
		gridbagUtil2.setConstraints(snapWaveCheck, gbcUtil2);
		snapToPanel.add(snapWaveCheck);
		
		//Grid snap checkbox
		this.snapGridCheck = new JCheckBox("snap to time signature (grid)");
		this.snapGridCheck.setFont(Fonts.getSansSerifFont());
		
		// Reads showGrid, which the OK handler writes back from this box.
		this.snapGridCheck.setSelected(theSetup.showGrid);
		this.snapGridCheck.setToolTipText("Select to snap moving objects to time signature beats");
		
		gbcUtil2.gridy = 2;
		gridbagUtil2.setConstraints(snapGridCheck, gbcUtil2);
		snapToPanel.add(snapGridCheck);
		
		//Cursor snap checkbox
		this.snapCursorCheck = new JCheckBox("snap to cursor");
		this.snapCursorCheck.setFont(Fonts.getSansSerifFont());
		
		// Reads autoScroll, which the OK handler writes back from this box.
		this.snapCursorCheck.setSelected(theSetup.autoScroll);
		this.snapCursorCheck.setToolTipText("Select to snap moving objects to the play cursor");
		
		gbcUtil2.gridy = 3;
		// The bottom inset applies only to this last row and leaves a gap under the group.
		gbcUtil2.insets.bottom = 5;
		gridbagUtil2.setConstraints(snapCursorCheck, gbcUtil2);
		snapToPanel.add(snapCursorCheck);
		
		//Add snap panel
		gbcUtil.gridx = 0;
		gbcUtil.gridy = 0;
		gbcUtil.weightx = 1;
		gbcUtil.weighty = 1;
		gbcUtil.insets.left = 5;
		gbcUtil.insets.top = 5;
		gbcUtil.fill = GridBagConstraints.HORIZONTAL;
		gbcUtil.anchor = GridBagConstraints.NORTHWEST;
		gridbagUtil.setConstraints(snapToPanel, gbcUtil);
		this.getContentPane().add(snapToPanel);
		
		//Options buttons
		JPanel optionsPanel = new JPanel();
		// OK and Cancel are stacked in a second panel, placed in column 1 of the dialog.
		GridBagLayout gridbagUtil3 = new GridBagLayout();
		GridBagConstraints gbcUtil3 = new GridBagConstraints();
		optionsPanel.setLayout(gridbagUtil3);
		
		this.okButton = new JButton("OK");
		this.okButton.setFont(Fonts.getSansSerifFont());
		
		this.okButton.addActionListener(this);
		gbcUtil3.gridx = 0;
		gbcUtil3.gridy = 0;
		gbcUtil3.weightx = 1;
		gbcUtil3.weighty = 1;
		gbcUtil3.anchor = GridBagConstraints.NORTHWEST;
		gbcUtil3.fill = GridBagConstraints.HORIZONTAL;
		gridbagUtil3.setConstraints(this.okButton, gbcUtil3);
		optionsPanel.add(this.okButton);
				
		this.cancelButton = new JButton("Cancel");
		this.cancelButton.setFont(Fonts.getSansSerifFont());
		
		this.cancelButton.addActionListener(this);
		
		//Set key bindings
		this.cancelButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "pressed ESCAPE");
		this.cancelButton.getActionMap().put("pressed ESCAPE", snapOptionsCloseAction);	
		
		gbcUtil3.gridy = 1;
		// The top inset separates Cancel from OK. It is set after OK's constraints were copied, so
		// it affects only Cancel.
		gbcUtil3.insets.top = 5;
		gridbagUtil3.setConstraints(this.cancelButton, gbcUtil3);
		optionsPanel.add(this.cancelButton);
		
		//Add options panel
		gbcUtil.gridx = 1;
		// Zero horizontal weight keeps the button column at its preferred width, so extra width
		// goes to the checkbox panel.
		gbcUtil.weightx = 0;
		gbcUtil.insets.right = 5;
		gridbagUtil.setConstraints(optionsPanel, gbcUtil);
		this.getContentPane().add(optionsPanel);
		
		//Save settings record
		this.snapSettings = theSetup;

		//Pack components
		this.pack();
		
		return;
		
	}
	
	@Override
	public final void actionPerformed(ActionEvent e){

		// The undo entry is stored before any flag is overwritten, so the snapshot holds the
		// previous values.
		if (e.getSource() == okButton){
			
			//Record initial state
			CurvePoint.undoManager.storeUndo(new Object[]{this.snapSettings}, "Undo Snap Options", CurvePoint.currentView, null);
			
			//Set from the gui
			this.snapSettings.showGrid = this.snapGridCheck.isSelected();
			
			this.snapSettings.snapToGrid = this.snapWaveCheck.isSelected();
			
			this.snapSettings.autoScroll = this.snapCursorCheck.isSelected();
			
			this.dispose();

		}
		
		else if (e.getSource() == cancelButton){
			
			this.dispose();
			
		}
		
		return;
		
	}
	
}

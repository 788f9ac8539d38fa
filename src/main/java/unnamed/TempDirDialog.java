/*
 * Edits the settings' userHome path, labelled here as the temporary files directory, through a
 * text field and a directory chooser. The field starts from userHome. Browse only rewrites the
 * field, and nothing is committed until OK. OK accepts the text only if it is non-empty and names
 * an existing directory; it then stores an undo snapshot and assigns userHome before closing.
 * Otherwise it shows an error and returns focus to the field, and the dialog stays open. Cancel
 * and Escape close without changes.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

//Implements a dialog for specifying the temporary directory

public final class TempDirDialog extends JDialog implements ActionListener{

	//GUI components
	JTextField tempDirField;
	JButton browseButton;
	JButton okButton;
	JButton cancelButton;
	
	//The settings record will receive the updated directory
	private Preferences2 settings;
	
	public TempDirDialog(Preferences2 aSetup){
		
		super(CurvePoint.frame);
		
		//Register actions for key bindings
		Action closeAction = new TempDirCloseAction(this);
		
		//Set dialog title
		this.setTitle("Temporary Directories");
		
		//Use GridBagLayout
		GridBagLayout gridbagUtil = new GridBagLayout();
		GridBagConstraints gbcUtil = new GridBagConstraints();
		this.getContentPane().setLayout(gridbagUtil);
	
		JLabel tempDirLabel = new JLabel("Temporary files directory:");
		tempDirLabel.setFont(Fonts.getSansSerifFont());
		gbcUtil.gridx = 0;
		gbcUtil.gridy = 0;
		gbcUtil.insets.top = 5;
		gbcUtil.insets.left = 5;
		gbcUtil.anchor = GridBagConstraints.WEST;
		gridbagUtil.setConstraints(tempDirLabel, gbcUtil);
		this.getContentPane().add(tempDirLabel);
		
		this.tempDirField = new JTextField(aSetup.userHome);
		// A fixed preferred width of 260 pixels sets the field's size in the packed dialog,
		// whatever the length of the starting path.
		this.tempDirField.setPreferredSize(new Dimension(260,20));
		this.tempDirField.setBorder(BorderFactory.createLoweredBevelBorder());
		this.tempDirField.setToolTipText("Enter directory for temporary files");
		gbcUtil.gridy = 1;
		gbcUtil.insets.bottom = 5;
		gridbagUtil.setConstraints(this.tempDirField, gbcUtil);
		this.getContentPane().add(this.tempDirField);
		
		this.browseButton = new JButton("Browse");
		this.browseButton.setMnemonic('B');
		this.browseButton.setFont(Fonts.getSansSerifFont());
		this.browseButton.setPreferredSize(new Dimension(80,25));
		this.browseButton.addActionListener(this);
		this.browseButton.setToolTipText("Click to select a directory for temporary files");
		// Browse shares row 1 with the field, while OK and Cancel occupy column 2 in rows 0 and 1.
		gbcUtil.gridy = 1;
		gbcUtil.gridx = 1;
		gbcUtil.insets.right = 5;
		gridbagUtil.setConstraints(this.browseButton, gbcUtil);
		this.getContentPane().add(this.browseButton);
		
		this.okButton = new JButton("OK");
		this.okButton.setFont(Fonts.getSansSerifFont());
		this.okButton.addActionListener(this);
		gbcUtil.gridx = 2;
		gbcUtil.gridy = 0;
		// Horizontal fill set here also applies to Cancel, so both buttons stretch to the width of
		// their shared column.
		gbcUtil.fill = GridBagConstraints.HORIZONTAL;
		gridbagUtil.setConstraints(this.okButton, gbcUtil);
		this.getContentPane().add(this.okButton);
				
		this.cancelButton = new JButton("Cancel");
		this.cancelButton.setFont(Fonts.getSansSerifFont());
		this.cancelButton.addActionListener(this);
		
		//Register key binding
		this.cancelButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "pressed ESCAPE");
		this.cancelButton.getActionMap().put("pressed ESCAPE", closeAction);
		
		gbcUtil.gridy = 1;
		gridbagUtil.setConstraints(this.cancelButton, gbcUtil);
		this.getContentPane().add(this.cancelButton);

		//Deploy custom focus traversal policy
		this.setFocusTraversalPolicy(new TempDirFocusPolicy(this));
		
		//Save settings for reference
		this.settings = aSetup;

		//Pack dialog components
		this.pack();
				
		return;
		
	}
	
	@Override
	public final void actionPerformed(ActionEvent e){

		if (e.getSource() == okButton){
			
			//Check if directory path is non-empty
			String tempPath = null;
			// An empty field goes straight to the error branch below. A path made only of spaces
			// is not empty, so it moves on to the existence check.
			if ((tempPath = this.tempDirField.getText()) != null && tempPath.length()>0){
				
				//Check if directory exists
				File tempDirFile = null;
				// The path must both exist and be a directory; a regular file with that name gets
				// the same error.
				if ((tempDirFile = new File(this.tempDirField.getText())).exists() == true && tempDirFile.isDirectory()==true){
	
					//Record initial state
					CurvePoint.undoManager.storeUndo(new Object[]{this.settings}, "Undo Temporary Directories", CurvePoint.currentView, null);
					// Assigned only after the undo snapshot above, and only for a path that passed
					// both checks.
					this.settings.userHome = this.tempDirField.getText();
					
					//Check updated path for validity
					if (settings.userHome == null || settings.userHome.length() <= 0) 
						settings.userHome = new String(System.getProperty("user.dir"));
								
					this.dispose();
					
				}
				
				//Directory missing or not a directory
				else {
					
					JOptionPane.showMessageDialog(this, "The directory does not exist. Please enter a valid directory", "Error", JOptionPane.ERROR_MESSAGE);
				    // Focus returns to the field so the path can be corrected while the dialog
				    // stays open.
				    this.tempDirField.grabFocus();
					
				}
				
			}
			
			//Directory null or empty
			else {
				
				JOptionPane.showMessageDialog(this, "Please enter a valid directory", "Error", JOptionPane.ERROR_MESSAGE);
				this.tempDirField.grabFocus();
				
			}
				

		}
		
		else if (e.getSource() == cancelButton){
			
			this.dispose();
			
		}
		
		//Open file chooser dialog to let user choose a directory
		else if (e.getSource() == browseButton){
			
			JFileChooser fc = new JFileChooser();
			fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			// The chooser opens at the committed userHome, not at the text currently in the field.
			fc.setCurrentDirectory(new File(this.settings.userHome));
			
			int returnVal = fc.showOpenDialog(this);
			
			// A cancelled or failed chooser leaves the field unchanged.
			if (returnVal == JFileChooser.APPROVE_OPTION) {
			     
				File file = fc.getSelectedFile();
				
				//Set path in text field
				this.tempDirField.setText(file.getPath());       
			     
			}
			
			
		}
		
		return;
		
	}
	
}

/*
 * Status-bar strip of two read-only, bevel-bordered text fields laid side by side: an empty field
 * on the left and a field on the right that shows CPU usage as a percentage, updated through
 * setCpuUsage.
 */
package unnamed;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTextField;

//Panel for displaying the CPU usage

public final class CpuUsagePanel extends JPanel{

	//GUI components
	private JTextField blankField;
	private JTextField cpuField;
	
	public CpuUsagePanel(){
		
		super();
		
		//Use BoxLayout
		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		
		this.blankField = new JTextField();
		this.blankField.setBorder(BorderFactory.createLoweredBevelBorder());
		this.blankField.setText("");
		this.blankField.setEditable(false);
		
		this.cpuField = new JTextField();
		this.cpuField.setBorder(BorderFactory.createLoweredBevelBorder());
		this.cpuField.setText("CPU: 0%");
		this.cpuField.setEditable(false);
		
		this.add(this.blankField);
		
		this.add(this.cpuField);
		
	}
	
	/**
	 * Writes the value without checking it, so 42 shows "CPU: 42%"; no range is enforced.
	 */
	public final void setCpuUsage(int usageValue){
		
		String labelText = new String("CPU: ");
		labelText = labelText + Integer.toString(usageValue);
		labelText = labelText + "%";
		
		this.cpuField.setText(labelText);
		
		return;
		
	}
	
}

package unnamed;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JTextField;
import javax.swing.JToolBar;

/** * Time display toolbar for the cursor time. */
public final class TimeDisplayToolBar extends JToolBar {

	/** * Text field for time display. */
	 JTextField timeField;

	 public TimeDisplayToolBar() {
		 // invoke superclass
		 super();
		 // set layout for toolbar
		 this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		 // create time display
		 timeField = new JTextField("0:00:00", 10);

		 // Display only: the user cannot type here, and callers replace the "0:00:00" text.
		 timeField.setEditable(false);
		 timeField.setHorizontalAlignment(JTextField.CENTER);
		 timeField.setFont(Fonts.getLargeFont());
		 timeField.setBorder(BorderFactory.createCompoundBorder(
				 BorderFactory.createRaisedBevelBorder(), BorderFactory.createLoweredBevelBorder()));
		 timeField.setToolTipText("Show cursor time (mm.ss.ms)");
		 // The fixed 100x64 preferred size overrides the width computed from the 10 columns.
		 timeField.setPreferredSize(new Dimension(100, 64));

		 // add time field
		 this.add(timeField);
	 }

}

package unnamed;

import java.awt.Color;

import javax.swing.JLabel;

/** * Styled label. */
public final class StyledLabel extends JLabel {

	/** * Create label with title. * @param v VolumeDialog * @param title label title */
	 public StyledLabel(VolumeDialog v, String title) {
		 super(title);
		 this.setFont(Fonts.getSmallFont());
		 // White text only when neither light mode nor FlagHolder.enabled is set. Otherwise the
		 // default foreground stays.
		 if (!ColorPalette.lightMode && !FlagHolder.enabled) {
			 this.setForeground(Color.white);
			 }
	 }
}

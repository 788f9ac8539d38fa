/*
 * Combo box that lists effects as a 1-based number, a separator built by StringDecoder and the
 * effect name, and shows a disabled "None" when the list is null or empty.
 */
package unnamed;

import java.util.Vector;

import javax.swing.JComboBox;

public final class EffectComboBox extends JComboBox {

	public Vector effects;

	public EffectComboBox() {
		this.setFont(Fonts.smallFont);
		this.setToolTipText("Show the effects for this track");
		effects = null;
		refreshItems();
	}

	public final void refreshItems() {
		// Read before clearing: selection 2 survives with three effects but falls back to 0 with
		// two.
		int index = getSelectedIndex();
		removeAllItems();

		if (effects == null) {
			addItem("None");
			index = 0;
			setEnabled(false);
		}
		else if (effects.size() <= 0) {
			addItem("None");
			index = 0;
			setEnabled(false);
		}
		else {
			for (int i = 0; i < effects.size(); i++) {
				String text = Integer.toString(i + 1);
				text = text + new StringDecoder(new long[] { -1077347095117763587L, -5522988273723277315L }).toString();
				text = text + ((Track3) effects.get(i)).getName();
				addItem(text);
			}

			if (index < effects.size())
				setSelectedIndex(index);
			else {
				setSelectedIndex(0);
				index = 0;
			}
			setEnabled(true);
		}
		
		setSelectedIndex(index);
	}

}

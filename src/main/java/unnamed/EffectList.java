/*
 * Single-selection list of effect names that shows a disabled "None" when the effect vector is
 * null or empty.
 */
package unnamed;

import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

public final class EffectList extends JList {

	/**
	 * Read only by refreshItems, so changes show after the next call.
	 */
	public Vector effects = null;

	public EffectList() {
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setBorder(BorderFactory.createLoweredBevelBorder());
		setFont(Fonts.sansSerifFont);
		setSelectedIndex(0);
		setEnabled(false);
		setToolTipText("Show the effects added to this wave");
		refreshItems();
	}

	public final void refreshItems() {
		String items[] = null;

		if (effects == null) {
			items = new String[1];
			items[0] = "None";
			setEnabled(false);
			setListData(items);
		}
		else if (effects.size() <= 0) {
			items = new String[1];
			items[0] = "None";
			setEnabled(false);
			setListData(items);
		}
		else {
			// Taken before setListData, which swaps the model and clears the selection; an index
			// still in range, including -1, is restored, otherwise the first row is selected.
			int index = getSelectedIndex();
			items = new String[effects.size()];

			for (int i = 0; i < effects.size(); i++)
				items[i] = ((Track3) effects.get(i)).getName();

			setListData(items);
			setEnabled(true);

			if (index < effects.size()) {
				setSelectedIndex(index);
				return;
			}
		}
		
		setSelectedIndex(0);
	}

}

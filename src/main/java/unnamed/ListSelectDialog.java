package unnamed;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

// Class for a dialog box that displays a list to select items from
public final class ListSelectDialog extends JDialog implements ActionListener {

  private JList list; // The list of items
  public boolean confirmed; // Flag that indicates if OK was pressed
  private JButton okButton; // OK button to confirm selected items
  private JButton cancelButton; // Cancel button to cancel selections
  public int[] selectedIndices; // The selected values

  /**
   * Only defaultSelection[0] is read, and only when listEntries is non-empty, so the array needs
   * at least one element in that case. The list is single-selection.
   */
  public ListSelectDialog(JFrame parentFrame, // Set the parent frame
      Vector listEntries, // Set the values
      int[] defaultSelection, // Set the default selected index
      boolean sampleDialog) {
    // Parent frame setup
    super(parentFrame);

    // Set up action maps and input maps
    ListCancelAction cancelAction = new ListCancelAction(this);

    // Frame setup
    this.setTitle("Select");
    // Closing the window only disposes it. confirmed stays false, so callers should check it
    // before reading selectedIndices.
    this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

    // Set constraints for the main dialog panel
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints layoutConstraints = new GridBagConstraints();
    this.getContentPane().setLayout(layout);

    // Create a panel to hold the OK and cancel buttons
    GridBagLayout layoutPanel = new GridBagLayout();
    GridBagConstraints layoutConstraintsPanel = new GridBagConstraints();
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(layoutPanel);

    // Set constraints for the OK button
    okButton = new JButton("OK");
    okButton.setFont(Fonts.getSansSerifFont());
    okButton.addActionListener(this);
    layoutConstraintsPanel.gridx = 0;
    layoutConstraintsPanel.gridy = 0;
    layoutConstraintsPanel.insets.right = 5;
    layoutConstraintsPanel.anchor = GridBagConstraints.NORTH;
    layoutConstraintsPanel.fill = GridBagConstraints.HORIZONTAL;
    layoutPanel.setConstraints(okButton, layoutConstraintsPanel);
    buttonPanel.add(okButton);

    // Set constraints for the cancel button
    cancelButton = new JButton("Cancel");
    cancelButton.setFont(Fonts.getSansSerifFont());
    cancelButton.addActionListener(this);
    // Escape anywhere in the focused window runs cancelAction rather than going through
    // actionPerformed.
    cancelButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "pressed ESCAPE");
    cancelButton.getActionMap().put("pressed ESCAPE", cancelAction);
    layoutConstraintsPanel.gridy = 1;
    layoutConstraintsPanel.insets.top = 5;
    layoutPanel.setConstraints(cancelButton, layoutConstraintsPanel);
    buttonPanel.add(cancelButton);

    // Add a filler panel
    JPanel fillPanel = new JPanel();
    // The filler takes all spare vertical space, so the two buttons stay pinned to the top of the
    // panel.
    layoutConstraintsPanel.weighty = 1.0;
    layoutConstraintsPanel.gridy = 2;
    layoutPanel.setConstraints(fillPanel, layoutConstraintsPanel);
    buttonPanel.add(fillPanel);

    // Set constraints for the list
    list = new JList();
    list.setToolTipText("Select an item");
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    list.setListData(listEntries);
    // An empty list is disabled with nothing selected. OK then yields an empty selectedIndices
    // array.
    if (listEntries.size() <= 0) {
      list.setEnabled(false);
    } else {
      // An out-of-range default falls back to the first row. For example, a default of 7 with 3
      // entries selects row 0.
      if (defaultSelection[0] >= 0
          && defaultSelection[0] < listEntries.size()) {
        list.setSelectedIndex(defaultSelection[0]);
      } else {
        list.setSelectedIndex(0);
      }
    }
    list.setBorder(BorderFactory.createLoweredBevelBorder());
    // The prototype fixes every cell's size from this text instead of measuring each entry.
    list.setPrototypeCellValue("Select this wave file      ");

    // Package the list inside a scrolling pane
    JScrollPane scrollingPane = new JScrollPane();
    scrollingPane.setPreferredSize(new Dimension(200, 200));
    scrollingPane.setViewportView(list);
    layoutConstraints.insets.left = 5;
    layoutConstraints.insets.top = 5;
    layoutConstraints.insets.bottom = 5;
    layoutConstraints.gridx = 0;
    layoutConstraints.gridy = 0;
    layoutConstraints.weightx = 1.0;
    layoutConstraints.weighty = 1.0;
    layoutConstraints.fill = GridBagConstraints.BOTH;
    layout.setConstraints(scrollingPane, layoutConstraints);
    getContentPane().add(scrollingPane);

    // Add the button panel to the interface
    layoutConstraints.gridx = 1;
    layoutConstraints.weightx = 0.0;
    layoutConstraints.weighty = 0.0;
    layoutConstraints.anchor = GridBagConstraints.NORTH;
    layoutConstraints.fill = GridBagConstraints.VERTICAL;
    layout.setConstraints(buttonPanel, layoutConstraints);
    getContentPane().add(buttonPanel);

    // Set all variables
    confirmed = false;
    // This is the caller's own array, so Cancel or a window close leaves the default selection in
    // place.
    selectedIndices = defaultSelection;

    this.pack();
  }

  // Method to handle button events
  public final void actionPerformed( // Perform an action
      ActionEvent e) { // The action to be performed
    if (e.getSource() == okButton) { // OK button
      // Store the selected items
      confirmed = true;
      // In single-selection mode this array holds zero or one index.
      selectedIndices = list.getSelectedIndices();
      dispose();
    } else if (e.getSource() == cancelButton) { // Cancel button
      // Set the comfirmed state to false and dispose the frame
      confirmed = false;
      dispose();
    }
  }
}

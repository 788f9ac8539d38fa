/*
 * Builds a Find dialog on a GridBagLayout: the search field above the whole-word and match-case
 * boxes and the Up/Down radio buttons in column 0, and Find Next above Close in column 1. The
 * widgets are fields that FindFocusPolicy reads to fix the tab order; the dialog holds the options
 * but runs no search itself. Escape anywhere in the window runs CloseAction, which disposes the
 * dialog. matchesSearch is a standalone static test that takes the same options as arguments.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Find dialog class.
 */

public final class FindDialog extends JDialog implements ActionListener {

  public JTextField searchField;
  JRadioButton upButton;
  public JRadioButton downButton;

  public JCheckBox wholeWordBox;
  public JCheckBox matchCaseBox;

  public JButton findNextButton;
  public JButton closeButton;

  public FindDialog(JFrame frame) {
    super(frame);
    CloseAction closeAction = new CloseAction(this);

    // Set the title
    this.setTitle("Find");

    GridBagLayout layout = new GridBagLayout();
    // One constraints object is reused for every component; setConstraints stores a copy, so later
    // edits don't move earlier components, but any setting not reset carries over, such as the top
    // and left insets of 5.
    GridBagConstraints constraints = new GridBagConstraints();

    getContentPane().setLayout(layout);

    // Create the search field
    searchField = new JTextField();
    searchField.setToolTipText("Enter the value you are looking for");
    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.insets.top = 5;
    constraints.insets.left = 5;
    constraints.weightx = 1.0;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    layout.setConstraints(searchField, constraints);
    getContentPane().add(searchField);

    // Create the options panel
    JPanel optionsPanel = new JPanel();
    optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.Y_AXIS));

    wholeWordBox = new JCheckBox("Match whole word");
    wholeWordBox.setSelected(false);
    wholeWordBox.setFont(Fonts.getSansSerifFont());
    wholeWordBox.setToolTipText("Click to search for whole words only");
    optionsPanel.add(wholeWordBox);

    matchCaseBox = new JCheckBox("Match case");
    matchCaseBox.setSelected(false);
    matchCaseBox.setFont(Fonts.getSansSerifFont());
    matchCaseBox.setToolTipText("Click to search for same upper and lower casing");
    optionsPanel.add(matchCaseBox);

    // Create the direction panel
    JPanel directionPanel = new JPanel();
    directionPanel.setLayout(new BoxLayout(directionPanel, BoxLayout.Y_AXIS));

    upButton = new JRadioButton("Up");
    upButton.setSelected(false);
    upButton.addActionListener(this);
    upButton.setFont(Fonts.getSansSerifFont());
    upButton.setToolTipText("Click to search up");
    directionPanel.add(upButton);

    downButton = new JRadioButton("Down");
    downButton.setSelected(true);
    downButton.addActionListener(this);
    downButton.setFont(Fonts.getSansSerifFont());
    downButton.setToolTipText("Click to search down");
    directionPanel.add(downButton);

    // Wrap options and direction panels
    JPanel wrapperPanel = new JPanel();
    wrapperPanel.setLayout(new BoxLayout(wrapperPanel, BoxLayout.X_AXIS));
    wrapperPanel.add(optionsPanel);
    wrapperPanel.add(directionPanel);

    // Set constraints for the wrapper
    constraints.gridy = 1;
    constraints.insets.bottom = 5;
    layout.setConstraints(wrapperPanel, constraints);
    getContentPane().add(wrapperPanel);

    // Create find button
    findNextButton = new JButton("Find Next");
    findNextButton.setMnemonic('F');
    findNextButton.setFont(Fonts.getSansSerifFont());
    findNextButton.setToolTipText("Click to search");
    // Find Next goes to column 1, row 0 with weightx 0, keeping its preferred width; the bottom
    // inset of 5 set for the wrapper is reset here.
    constraints.gridx = 1;
    constraints.gridy = 0;
    constraints.insets.bottom = 0;
    constraints.weightx = 0.0;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.insets.right = 5;
    layout.setConstraints(findNextButton, constraints);
    getContentPane().add(findNextButton);

    // Create close button
    closeButton = new JButton("Close");
    closeButton.setFont(Fonts.getSansSerifFont());
    // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever component in the dialog has focus; the
    // key string must equal the action map key on the next line.
    closeButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
        .put(KeyStroke.getKeyStroke("ESCAPE"), "pressed ESCAPE");
    closeButton.getActionMap().put("pressed ESCAPE", closeAction);
    constraints.gridy = 1;
    constraints.insets.bottom = 5;
    // Close keeps column 1, weightx 0 and HORIZONTAL fill from Find Next; NORTHWEST matters only
    // if the cell is taller than the button.
    constraints.anchor = GridBagConstraints.NORTHWEST;
    layout.setConstraints(closeButton, constraints);
    getContentPane().add(closeButton);

    // Configure focus traversal and pack the dialog
    setFocusTraversalPolicy(new FindFocusPolicy(this));
    // pack sizes the dialog from the components' preferred sizes, so it has to run after all of
    // them are added.
    pack();
  }

  /**
   * Handle radio button actions for direction selection.
   * Ensures only one direction is selected at a time.
   */
  @Override
  public final void actionPerformed(ActionEvent event) {
    // The radio buttons are kept exclusive here rather than by a ButtonGroup; a lone radio button
    // toggles off when clicked again, and this handler turns it back on, so exactly one stays
    // selected.
    if (event.getSource() == upButton) {
      upButton.setSelected(true);
      downButton.setSelected(false);
    } else if (event.getSource() == downButton) {
      upButton.setSelected(false);
      downButton.setSelected(true);
    }
  }

  /**
   * Check if text matches the search query with the specified options.
   */
  public static boolean matchesSearch(String searchText, String targetText,
      boolean matchCase, boolean wholeWord) {
    String searchTerm = searchText;
    String target = targetText;

    // Handle case-insensitive matching
    if (!matchCase) {
      // Both sides are lowercased with the default locale, so "Cat" finds "CAT".
      searchTerm = searchTerm.toLowerCase();
      target = target.toLowerCase();
    }

    int index = target.indexOf(searchTerm);

    // An empty search term is found at index 0, so it matches any target when wholeWord is off.
    if (index == -1) {
      return false;
    }

    // Handle whole word matching
    if (wholeWord) {
      // Only a space or an end of the string counts as a word boundary, so "cat" is not found in
      // "cat."; for "concat cat" the hit at 3 follows 'n' and fails, then the hit at 7 follows a
      // space and ends the string, giving true.
      while (index != -1) {
        int end = index + searchTerm.length();
        // Check preceding and following characters
        if ((index == 0 || target.charAt(index - 1) == ' ')
            && (end >= target.length() || target.charAt(end) == ' ')) {
          return true;
        }
        // Searching from index + 1 also finds overlapping hits; the next > index check ends the
        // loop for an empty term, where indexOf stops advancing at the target's length.
        int next = target.indexOf(searchTerm, index + 1);
        index = next > index ? next : -1;
      }
      return false;
    }

    return true;
  }
}

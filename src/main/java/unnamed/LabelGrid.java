package unnamed;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

// Class for a panel that displays a 2D grid of static (non-editable) text labels
public final class LabelGrid extends JPanel {

  private int rows, columns; // The number of rows and columns in the grid
  private JLabel[][] labels; // The labels in the grid

  /**
   * Builds a rows by columns grid where every label reads "None" until setCellText changes it. A
   * negative size makes the array allocation throw.
   */
  public LabelGrid(int aRows, int aColumns, Color bgColor, Color textColor) {
    // Superclass constructor
    super();

    // Setup for the panel
    this.setBackground(bgColor);

    // Set fields
    rows = aRows;
    columns = aColumns;

    // Create the grid of labels
    labels = new JLabel[rows][columns];

    // Set the layout manager
    this.setLayout(new GridLayout(rows, columns, 2, 2));

    // Create the individual labels
    for (int i = 0; i < rows; i++) {
      // Labels are added row by row, matching the left-to-right, top-to-bottom order in which
      // GridLayout fills its cells.
      for (int j = 0; j < columns; j++) {
        // Create and set up the labels
        labels[i][j] = new JLabel("None");
        labels[i][j].setBackground(bgColor);
        labels[i][j].setForeground(textColor);
        labels[i][j].setFont(Fonts.getSmallFont());
        labels[i][j].setHorizontalTextPosition(SwingConstants.CENTER);
        labels[i][j].setHorizontalAlignment(SwingConstants.CENTER);

        // Add the label to the panel
        this.add(labels[i][j]);
      }
    }
  }

  // Method to set the text in one of the labels
  public final void setCellText( // Set the label text
      int row, // The row in the grid of the label to set
      int column, // The column in the grid of the label to set
      String text) { // The new label text
    // Determine which label to set
    if (row >= 0 && row < rows) {
      // Out-of-range cells are silently ignored rather than throwing.
      if (column >= 0 && column < columns) {
        // Set the label text
        labels[row][column].setText(text);
      }
    }
  }
}

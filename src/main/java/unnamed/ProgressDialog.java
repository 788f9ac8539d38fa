package unnamed;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.KeyStroke;

// Class for a simple progress information dialog
public final class ProgressDialog extends JDialog implements ActionListener, WindowListener {

  /**
   * Public so the task can set the value and range directly, since this class has no setters for
   * them.
   */
  public JProgressBar progressBar; // The progress bar inside the dialog
  private JLabel label; // The label at the top of the dialog
  private JButton cancelButton; // The cancel button
  /**
   * Set on the event thread by Cancel or Escape. The task is expected to poll it, since nothing
   * here stops its thread.
   */
  public boolean cancelled; // Flag that indicates whether the process was stopped
  private Runnable task; // The running task
  /**
   * Ensures windowActivated starts the task at most once per dialog.
   */
  private boolean started; // Flag that indicates whether the task has been started

  /**
   * The task is not started here but on the first window activation, so the dialog is on screen
   * before any work begins.
   */
  public ProgressDialog(Dialog parentFrame, // Set the parent frame
      Runnable task) { // Set the task
    super(parentFrame);

    // Set up button action maps and input maps
    CancelProgressAction cancelAction = new CancelProgressAction(this);

    // Frame setup
    this.setTitle("Progress...");
    // Closing from the title bar does nothing, so only Cancel or Escape signals the task. This
    // class never disposes itself.
    this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    this.addWindowListener(this);

    // Layout initialisation
    GridBagLayout layout = new GridBagLayout();
    // One constraints object is reused, so each component inherits every earlier setting it does
    // not overwrite.
    GridBagConstraints layoutConstraints = new GridBagConstraints();
    this.getContentPane().setLayout(layout);

    // Set the constraints for the label at the top of the window
    label = new JLabel("Progress...");
    label.setPreferredSize(new Dimension(380, 20));
    label.setFont(Fonts.getSansSerifFont());
    layoutConstraints.gridx = 0;
    layoutConstraints.gridy = 0;
    layoutConstraints.anchor = GridBagConstraints.WEST;
    layoutConstraints.weightx = 1.0;
    layoutConstraints.weighty = 1.0;
    layoutConstraints.insets.top = 5;
    layoutConstraints.insets.left = 5;
    layoutConstraints.fill = GridBagConstraints.HORIZONTAL;
    layout.setConstraints(label, layoutConstraints);
    this.getContentPane().add(label);

    // Set constraints for progress bar
    progressBar = new JProgressBar(0, 10);
    progressBar.setPreferredSize(new Dimension(380, 20));
    progressBar.setToolTipText("Show current progress");
    layoutConstraints.gridx = 0;
    layoutConstraints.gridy = 1;
    layoutConstraints.anchor = GridBagConstraints.NORTHWEST;
    layoutConstraints.insets.bottom = 5;
    layout.setConstraints(progressBar, layoutConstraints);
    this.getContentPane().add(progressBar);

    // Set constraints for cancel button
    cancelButton = new JButton("Cancel");
    cancelButton.setFont(Fonts.getSansSerifFont());
    cancelButton.addActionListener(this);
    cancelButton.setToolTipText("Click to stop");
    // WHEN_IN_FOCUSED_WINDOW lets Escape cancel even when the button does not have focus.
    cancelButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "pressed ESCAPE");
    cancelButton.getActionMap().put("pressed ESCAPE", cancelAction);
    // gridy is still 1, so the button sits to the right of the bar with the same bottom inset.
    layoutConstraints.gridx = 1;
    layoutConstraints.weightx = 0.0;
    layoutConstraints.insets.right = 5;
    layout.setConstraints(cancelButton, layoutConstraints);
    this.getContentPane().add(cancelButton);

    // Initialise all variables
    cancelled = false;
    this.task = task;
    started = false;

    this.pack();
  }

  // Method to set the text of the label at the top of the window
  public final void setMessage( // Set the text
      String text) { // The text to set
    label.setText(text);
  }

  // Handle button presses
  public final void actionPerformed( // Perform an action when a button is pressed
      ActionEvent e) { // The action to perform
    if (e.getSource() == cancelButton) {
      // Abort the process
      cancelled = true;
    }
  }

  // Listen for the start of the process
  public final void windowDeactivated(WindowEvent e) {}
  /**
   * The task runs once, on a new thread rather than the event thread.
   */
  public final void windowActivated(WindowEvent e) {
    if (started == false) {
      started = true;
      Thread runningThread = new Thread(task);
      runningThread.start();
    }
  }
  public final void windowDeiconified(WindowEvent e) {}
  public final void windowIconified(WindowEvent e) {}
  public final void windowClosing(WindowEvent e) {}
  public final void windowClosed(WindowEvent e) {}
  public final void windowOpened(WindowEvent e) {}
}

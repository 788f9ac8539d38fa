/*
 * Shows a list of TriangleMarker objects, sorted by value and labelled "Marker at" plus the
 * formatted time, and lets the user edit, add or remove markers before closing with OK or Cancel.
 * The constructor keeps the caller's Vector itself, so sorting, edits, additions and removals
 * change that Vector as they happen; confirmed only records which button closed the dialog.
 * Properties and Add each open a modal MarkerPropertiesDialog and copy its time and comment back
 * only when it was confirmed. After Add or Remove the labels are rebuilt from the Vector, so list
 * index i keeps naming markers.get(i).
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

/**
 * Buttons are told apart in actionPerformed by comparing the event source with each button field.
 */
final public class MarkerListDialog extends JDialog implements ActionListener
{

    private JList markerList;
    private JButton okButton;
    private JButton cancelButton;
    private JButton propertiesButton;
    private JButton addButton;
    private JButton removeButton;
    /**
     * The caller's Vector, not a copy; it holds TriangleMarker objects and is sorted by value at
     * construction and after each Add.
     */
    Vector markers;
    /**
     * Set true by OK and false by Cancel; it starts false.
     */
    boolean confirmed;
    /**
     * Handed in by the caller and attached only to markers created through Add; markers passed in
     * are not touched here.
     */
    private MouseListener mouseListener;
    private MouseMotionListener mouseMotionListener;

    public MarkerListDialog(Vector m, MouseListener mouseL, MouseMotionListener mouseMotionL)
    {
        super(CurvePoint.frame);
        MarkerListCancelAction cancelAction = new MarkerListCancelAction(this);
        setTitle("Markers");
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        getContentPane().setLayout(gridbag);
        // Sorting must run before the labels are built, so that list index i names markers.get(i).
        markers = m;
        // sort the marker list
        sortMarkers();
        // create list of marker names and times
        String[] names = new String[markers.size()];
        // One label per marker in Vector order; an empty Vector gives an empty list.
        for (int i = 0; i < markers.size(); i++)
        {
            names[i] = new String("Marker at ");
            names[i] += BeatSettings.formatTime(((TriangleMarker) markers.get(i)).value);
        }
        markerList = new JList(names);
        markerList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        markerList.setToolTipText("Select a marker");
        // Preselect the first marker so Properties and Remove have a target; with no markers
        // nothing is selected.
        if (markers.size() > 0)
        {
            markerList.setSelectedIndex(0);
        }
        JScrollPane listScrollPane = new JScrollPane();
        listScrollPane.getViewport().setView(markerList);
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        // The list sits in column 0 and takes all the spare space; a right inset is added later,
        // only for the button column.
        c.insets.left = 5;
        c.insets.top = 5;
        c.insets.bottom = 5;
        gridbag.setConstraints(listScrollPane, c);
        getContentPane().add(listScrollPane);

        // buttons panel
        JPanel buttonsPanel = new JPanel();
        GridBagLayout buttonsGridbag = new GridBagLayout();
        GridBagConstraints buttonsConstraints = new GridBagConstraints();
        buttonsPanel.setLayout(buttonsGridbag);
        okButton = new JButton("OK");
        okButton.setFont(Fonts.getSansSerifFont());
        okButton.addActionListener(this);
        buttonsConstraints.gridx = 0;
        buttonsConstraints.gridy = 0;
        buttonsConstraints.weightx = 1.0;
        buttonsConstraints.anchor = GridBagConstraints.NORTH;
        buttonsConstraints.fill = GridBagConstraints.HORIZONTAL;
        buttonsGridbag.setConstraints(okButton, buttonsConstraints);
        buttonsPanel.add(okButton);
        cancelButton = new JButton("Cancel");
        cancelButton.setFont(Fonts.getSansSerifFont());
        cancelButton.addActionListener(this);
        // Escape pressed anywhere in the window runs cancelAction through the Cancel button's
        // input map.
        cancelButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "pressed ESCAPE");
        cancelButton.getActionMap().put("pressed ESCAPE", cancelAction);
        buttonsConstraints.gridy = 1;
        buttonsConstraints.insets.top = 5;
        buttonsGridbag.setConstraints(cancelButton, buttonsConstraints);
        buttonsPanel.add(cancelButton);
        propertiesButton = new JButton("Properties");
        propertiesButton.setMnemonic('P');
        propertiesButton.setFont(Fonts.getSansSerifFont());
        propertiesButton.addActionListener(this);
        propertiesButton.setToolTipText("Click to show marker properties");
        buttonsConstraints.gridy = 2;
        buttonsGridbag.setConstraints(propertiesButton, buttonsConstraints);
        buttonsPanel.add(propertiesButton);
        addButton = new JButton("Add");
        addButton.setMnemonic('A');
        addButton.setFont(Fonts.getSansSerifFont());
        addButton.addActionListener(this);
        addButton.setToolTipText("Click to add a new marker");
        buttonsConstraints.gridy = 3;
        buttonsGridbag.setConstraints(addButton, buttonsConstraints);
        buttonsPanel.add(addButton);
        removeButton = new JButton("Remove");
        removeButton.setMnemonic('R');
        removeButton.setFont(Fonts.getSansSerifFont());
        removeButton.addActionListener(this);
        removeButton.setToolTipText("Click to remove selected marker");
        buttonsConstraints.gridy = 4;
        buttonsGridbag.setConstraints(removeButton, buttonsConstraints);
        buttonsPanel.add(removeButton);
        // An empty filler in the last row absorbs the spare height, so the buttons stay packed at
        // the top.
        JPanel temp = new JPanel();
        buttonsConstraints.gridy = 5;
        buttonsConstraints.weighty = 1.0;
        buttonsConstraints.fill = GridBagConstraints.BOTH;
        buttonsGridbag.setConstraints(temp, buttonsConstraints);
        buttonsPanel.add(temp);
        // Reuses c from the list, so the panel keeps row 0 and fill BOTH, but a weightx of zero
        // keeps the button column at its preferred width.
        c.gridx = 1;
        c.insets.right = 5;
        c.weightx = 0.0;
        gridbag.setConstraints(buttonsPanel, c);
        getContentPane().add(buttonsPanel);

        confirmed = false;
        // listeners attached to newly added markers
        mouseListener = mouseL;
        mouseMotionListener = mouseMotionL;
        pack();
    }

    /**
     * OK and Cancel record the outcome and dispose; the other buttons edit markers and leave the
     * dialog open.
     */
    final public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == okButton)
        {
            confirmed = true;
            dispose();
        }
        else if (e.getSource() == cancelButton)
        {
            confirmed = false;
            dispose();
        }
        else if (e.getSource() == propertiesButton)
        {
            int selected = markerList.getSelectedIndex();
            // A selection of -1 (nothing chosen) fails this range check, and the error message
            // then depends on whether any markers exist.
            if (selected >= 0 && selected < markers.size())
            {
                TriangleMarker marker = (TriangleMarker) markers.get(selected);
                MarkerPropertiesDialog properties = new MarkerPropertiesDialog();
                properties.setTime(marker.value);
                properties.setComment(marker.label);
                properties.setModal(true);
                properties.setLocationRelativeTo(this);
                // The dialog is modal, so setVisible blocks until it is disposed; its confirmed
                // flag can then be read.
                properties.setVisible(true);
                // if the change was confirmed, make changes
                if (properties.confirmed)
                {
                    // The marker is changed in place, so the caller's Vector sees the new time and
                    // comment at once.
                    marker.value = properties.time;
                    marker.label = properties.comment;
                }
            }
            else if (markers.size() > 0)
            {
                JOptionPane.showMessageDialog(this, "Invalid selection", "Error", JOptionPane.ERROR_MESSAGE);
            }
            else
            {
                JOptionPane.showMessageDialog(this, "There are no markers", "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
        else if (e.getSource() == addButton)
        {
            // Starts from a default TriangleMarker, so the properties dialog opens showing that
            // marker's default value and label.
            TriangleMarker newMarker = new TriangleMarker();
            MarkerPropertiesDialog properties = new MarkerPropertiesDialog();
            properties.setTime(newMarker.value);
            properties.setComment(newMarker.label);
            properties.setModal(true);
            properties.setLocationRelativeTo(this);
            properties.setVisible(true);
            // if the change was confirmed, make changes
            if (properties.confirmed)
            {
                newMarker.value = properties.time;
                newMarker.label = properties.comment;
                // Listeners are attached only after confirmation; a cancelled marker is dropped
                // without ever entering the Vector.
                newMarker.addMouseListener(mouseListener);
                newMarker.addMouseMotionListener(mouseMotionListener);
                // Appended at the end; sortMarkers then moves it into value order before the
                // labels are rebuilt.
                markers.add(newMarker);
                // rebuild the marker list
                sortMarkers();
                markerList.removeAll();
                String[] names = new String[markers.size()];
                for (int i = 0; i < markers.size(); i++)
                {
                    names[i] = new String("Marker at ");
                    names[i] += BeatSettings.formatTime(((TriangleMarker) markers.get(i)).value);
                }
                // Replaces the list's data with the new labels; no selection is restored here.
                markerList.setListData(names);
            }
        }
        else if (e.getSource() == removeButton)
        {
            // Same range check as Properties; markers.remove shifts later markers down one index,
            // which keeps them in line with the rebuilt labels.
            int selected = markerList.getSelectedIndex();
            if (selected >= 0 && selected < markers.size())
            {
                // remove the marker at that index
                markers.remove(selected);
                // rebuild the marker list
                markerList.removeAll();
                // create list of marker names and times
                String[] names = new String[markers.size()];
                for (int i = 0; i < markers.size(); i++)
                {
                    names[i] = new String("Marker at ");
                    names[i] += BeatSettings.formatTime(((TriangleMarker) markers.get(i)).value);
                }
                markerList.setListData(names);
                // Keeps the selection at the same index, which now holds the next marker, or steps
                // back one when the last marker was removed. With 3 markers, removing index 0
                // selects index 0, and removing index 2 leaves 2 labels, so index 1 is selected.
                // Removing the only marker passes -1.
                if (names.length > selected)
                {
                    markerList.setSelectedIndex(selected);
                }
                else if (names.length > selected - 1)
                {
                    markerList.setSelectedIndex(selected - 1);
                }
            }
            else if (markers.size() > 0)
            {
                JOptionPane.showMessageDialog(this, "Invalid selection", "Error", JOptionPane.ERROR_MESSAGE);
            }
            else
            {
                JOptionPane.showMessageDialog(this, "There are no markers", "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Sorts ascending by value with repeated adjacent passes until one pass makes no swap. A swap
     * inserts the later element before the earlier one and then removes the later element's old
     * copy, now at i + 2, so the size is unchanged. Example: values 3, 1, 2. At i = 0 this gives
     * 1, 3, 1, 2, and removing index 2 gives 1, 3, 2; at i = 1 it becomes 1, 2, 3, and the next
     * pass swaps nothing. Equal values are never swapped, and an empty or one-element Vector skips
     * the loop.
     */
    private void sortMarkers()
    {
        boolean done = false;
        while (!done)
        {
            done = true;
            for (int i = 0; i < markers.size() - 1; i++)
            {
                TriangleMarker marker = (TriangleMarker) markers.get(i);
                TriangleMarker nextMarker = (TriangleMarker) markers.get(i + 1);
                if (marker.value > nextMarker.value)
                {
                    done = false;
                    markers.insertElementAt(markers.get(i + 1), i);
                    markers.remove(i + 2);
                }
            }
        }
    }
}

package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * This class defines the panel used for creating and editing markers.
 *
 */
public final class MarkerPanel extends JPanel implements UndoRecord, MouseListener, MouseMotionListener {

  private static final Cursor markerCursor = new Cursor(Cursor.HAND_CURSOR);

  /**
   * Time at the panel's left edge. Pixel positions become times by dividing by pixels per second
   * and adding this.
   */
  public double offset = 0;

  /**
   * The marker being pressed or dragged. mousePressed sets it and mouseReleased clears it.
   */
  private TriangleMarker selected = null;
  /**
   * The pressed marker's value before the drag, used to tell whether it moved and to record the
   * undo.
   */
  private double dragStartTime = 0;

  private DirtyListener listener = null;

  /**
   * The constructor.
   *
   */
  public MarkerPanel(byte scaleMode, DirtyListener listener) {
    super();
    this.listener = listener;
    setToolTipText("Use to create and modify markers");
    setLayout(new MarkerLayout(this, scaleMode));
    // Only the mouse listener is added to the panel itself. Drag events come from the markers,
    // which get this panel as their motion listener.
    addMouseListener(this);
    setCursor(markerCursor);
  }

  /**
   * MouseListener: Selects the clicked marker and edits it on a double click.
   *
   */
  @Override
  public final void mouseClicked(final MouseEvent evt) {

    TriangleMarker mrkr;
    // Only markers are handled here. Clicks on the empty panel do nothing; adding happens in
    // mousePressed.
    if (evt.getSource().getClass() == TriangleMarker.class) {

      mrkr = (TriangleMarker) evt.getSource();
      if (!mrkr.selected) {
        listener.setDirty(false);
      }
      mrkr.selected = true;

      for (int i = 0; i < this.getComponentCount(); i += 1) {
        if (mrkr != this.getComponent(i)) {
          if (this.getComponent(i).getClass() == TriangleMarker.class) {
            ((TriangleMarker) this.getComponent(i)).selected = false;
            // no need to tell anyone about this. nothing has been modified
          }
        }
      }

    } else {
      return;
    }

    revalidate();
    repaint();

    // A double click opens the properties dialog. Undo is stored only when the time or the comment
    // actually changes.
    if (evt.getClickCount() > 1) {
      MarkerPropertiesDialog dialog = new MarkerPropertiesDialog();
      dialog.setLocationRelativeTo(mrkr);
      dialog.setModal(true);
      dialog.setTime(mrkr.value);
      dialog.setComment(mrkr.label);
      dialog.setVisible(true);
      if (dialog.confirmed) {
        if (mrkr.value != dialog.time || !mrkr.label.equals(dialog.comment)) {
          final Object[] param = {mrkr};
          CurvePoint.undoManager.storeUndo(param, "Undo Marker Properties", ((MarkerLayout) this.getLayout()).scaleMode, null);
        }

        mrkr.value = dialog.time;
        mrkr.label = dialog.comment;

        listener.setDirty(false);

        this.revalidate();
        this.repaint();
      }
    } // end if
  }

  /**
   * MouseListener: Not used.
   *
   */
  @Override
  public final void mouseEntered(MouseEvent evt) {
  }

  /**
   * MouseListener: Not used.
   *
   */
  @Override
  public final void mouseExited(MouseEvent evt) {
  }


  /**
   * MouseListener: Selects the pressed marker, or adds a new marker where the panel was pressed.
   *
   */
  @Override
  public final void mousePressed(MouseEvent evt) {

    // A press on a marker selects it and starts a possible drag. A press on the empty panel adds a
    // marker there.
    if (evt.getSource().getClass() == TriangleMarker.class) {

      selected = (TriangleMarker) evt.getSource();
      if (!selected.selected) {
        listener.setDirty(false);
      }
      selected.selected = true;
      dragStartTime = selected.value;

      for (int i = 0; i < this.getComponentCount(); i += 1) {
        if (selected != this.getComponent(i)) {
          if (this.getComponent(i).getClass() == TriangleMarker.class) {
            ((TriangleMarker) this.getComponent(i)).selected = false;
            // no need to tell anyone about this. nothing has been modified
          }
        }
      }

    } else {

      if (evt.getSource() == this) {
        // The undo step is stored with the whole panel before the new marker is added.
        final Object[] param = {this};
        CurvePoint.undoManager.storeUndo(param, "Undo Add Marker", ((MarkerLayout) this.getLayout()).scaleMode, null);

        TriangleMarker newMarker = new TriangleMarker();
        // Seconds come from pixels: offset plus x divided by the mode's pixels per second. Mode 2
        // uses a fixed 30, so x = 45 with offset 2 gives 3.5.
        double value = offset + (evt.getX() / Settings2.wavePixelsPerSecond);
        if (((MarkerLayout) this.getLayout()).scaleMode == 3) {
          value = offset + (evt.getX() / Settings2.midiPixelsPerSecond);
        } else if (((MarkerLayout) this.getLayout()).scaleMode == 2) {
          // The double cast keeps the fraction; int arithmetic would give 45 / 30 = 1.
          value = offset + ((double) evt.getX() / 30.0);
        }
        newMarker.value = value;

        newMarker.addMouseListener(this);
        newMarker.addMouseMotionListener(this);
        newMarker.setCursor(markerCursor);

        // newMarker is not a child yet, so the loop below clears every other marker but leaves
        // this one selected.
        newMarker.selected = true;
        for (int i = 0; i < this.getComponentCount(); i += 1) {
          if (this.getComponent(i).getClass() == TriangleMarker.class) {
            ((TriangleMarker) this.getComponent(i)).selected = false;
          }
        }
        add(newMarker);

        listener.setDirty(false);

        this.revalidate();
        this.repaint();

        MarkerPropertiesDialog dialog = new MarkerPropertiesDialog();
        dialog.setLocationRelativeTo(newMarker);
        dialog.setModal(true);
        dialog.setTime(newMarker.value);
        dialog.setComment(newMarker.label);
        dialog.setVisible(true);
        if (dialog.confirmed) {
          if (newMarker.value != dialog.time || !newMarker.label.equals(dialog.comment)) {
            final Object[] param2 = {newMarker};
            CurvePoint.undoManager.storeUndo(param2, "Undo Marker Properties", ((MarkerLayout) this.getLayout()).scaleMode, null);
          }
          
          newMarker.value = dialog.time;
          newMarker.label = dialog.comment;

          listener.setDirty(false);

          this.revalidate();
          this.repaint();
        } // end if

      } else {
        return;
      } // end if
    } // end if

  }


  /**
   * MouseListener: Records a completed marker move for undo.
   *
   */
  @Override
  public final void mouseReleased(MouseEvent evt) {
    // A press without movement records no undo; only a changed value does.
    if (selected != null && selected.value != dragStartTime) {
      // restore the start position while the undo step is recorded
      double currTime = selected.value;
      selected.value = dragStartTime;
      final Object[] param = {selected};
      CurvePoint.undoManager.storeUndo(param, "Undo Move Marker", ((MarkerLayout) this.getLayout()).scaleMode, null);
      selected.value = currTime;
      listener.setDirty(false);
    }
    // Cleared on every release so a later drag event cannot move the old marker.
    selected = null;
  }


  @Override
  public final void mouseDragged(final MouseEvent evt) {
    if (selected != null) {

      // evt.getX() is relative to the dragged marker, so adding its bounds x gives the panel
      // coordinate.
      double value = offset + (evt.getX() + selected.getBounds().x) / Settings2.wavePixelsPerSecond;
      if (((MarkerLayout) this.getLayout()).scaleMode == 3) {
        value = offset + (evt.getX() + selected.getBounds().x) / Settings2.midiPixelsPerSecond;
      } else if (((MarkerLayout) this.getLayout()).scaleMode == 2) {
        value = offset + (evt.getX() + selected.getBounds().x) / 30.0;
      }
      selected.value = value;

      this.revalidate();
      this.repaint();
    }
  }


  @Override
  public final void mouseMoved(MouseEvent evt) {
    // do nothing
  }

  /* non-interface methods */

  private TriangleMarker findSelected() {
    for (int i = 0; i < this.getComponentCount(); i += 1) {
      if (this.getComponent(i).getClass() == TriangleMarker.class) {
        if (((TriangleMarker) this.getComponent(i)).selected) {
          return (TriangleMarker) this.getComponent(i);
        }
      }
    }
    return null;
  }


  /**
   * Returns a new Vector of the marker children in component order. The markers in it are the
   * panel's own objects.
   */
  private Vector getMarkers() {
    int cCount = this.getComponentCount();
    Vector markers = new Vector(0);
    for (int i = 0; i < cCount; i += 1) {
      if (this.getComponent(i).getClass() == TriangleMarker.class) {
        markers.add((TriangleMarker) this.getComponent(i));
      }
    }
    return markers;
  }


  /**
   * Launches a dialog for modifying the currently selected marker.
   *
   * @return true if the marker was edited, or false if it was not due to errors, or canceling the dialog
   */
  public final boolean editSelectedMarker() {

    TriangleMarker mrkr = this.findSelected();

    if (mrkr == null) {
      JOptionPane.showMessageDialog(this, "There are no selected markers", "Error", JOptionPane.ERROR_MESSAGE);
      return false;
    } // end if

    MarkerPropertiesDialog dialog = new MarkerPropertiesDialog();
    dialog.setLocationRelativeTo(mrkr);
    dialog.setModal(true);
    dialog.setTime(mrkr.value);
    dialog.setComment(mrkr.label);
    dialog.setVisible(true);
    if (dialog.confirmed) {
      final Object[] param = {mrkr};
      CurvePoint.undoManager.storeUndo(param, "Undo Marker Properties", ((MarkerLayout) this.getLayout()).scaleMode, null);
      mrkr.value = dialog.time;
      mrkr.label = dialog.comment;
      this.revalidate();
      this.repaint();
      return true;
    }

    return false;
  }


  /**
   * Launches a dialog for creating a new marker.
   *
   * @return true if the marker was added or false if it was not due to errors or cancelation
   */
  public final boolean addMarker() {

    TriangleMarker newMarker = new TriangleMarker();

    MarkerPropertiesDialog dialog = new MarkerPropertiesDialog();
    dialog.setLocationRelativeTo(newMarker);
    dialog.setModal(true);
    dialog.setTime(newMarker.value);
    dialog.setComment(newMarker.label);
    dialog.setVisible(true);
    if (dialog.confirmed) {
      if (newMarker.value != dialog.time || !newMarker.label.equals(dialog.comment)) {
        final Object[] param = {this};
        CurvePoint.undoManager.storeUndo(param, "Undo Add Marker", ((MarkerLayout) this.getLayout()).scaleMode, null);
      }
      newMarker.value = dialog.time;
      newMarker.label = dialog.comment;
    } else {
      return false;
    }

    // As in mousePressed, the new marker is added only after the loop, so it stays the only
    // selected one.
    newMarker.selected = true;
    for (int i = 0; i < this.getComponentCount(); i += 1) {
      if (this.getComponent(i).getClass() == TriangleMarker.class) {
        ((TriangleMarker) this.getComponent(i)).selected = false;
      }
    }

    newMarker.addMouseListener(this);
    newMarker.addMouseMotionListener(this);

    this.add(newMarker);

    this.revalidate();
    this.repaint();

    return true;
  }


  /**
   * Removes the currently selected marker
   *
   * @return true if the marker was removed or false if it was not due to errors or canceling
   */
  public final boolean removeSelectedMarker() {

    TriangleMarker mrkr = this.findSelected();

    if (mrkr == null) {
      JOptionPane.showMessageDialog(this, "There are no selected markers", "Error", JOptionPane.ERROR_MESSAGE);
      return false;
    } // end if

    // The undo step is stored before the removal so it captures the panel with the marker still in
    // it.
    final Object[] param = {this};
    CurvePoint.undoManager.storeUndo(param, "Undo Remove Marker", ((MarkerLayout) this.getLayout()).scaleMode, null);

    this.remove(mrkr);

    // The search runs after removal, so the removed marker can never be chosen. Its value is still
    // readable for the distance.
    TriangleMarker nearest = this.findNearestMarker(mrkr);
    if (nearest != null) {
      nearest.selected = true;
      for (int i = 0; i < this.getComponentCount(); i += 1) {
        if (nearest != this.getComponent(i)) {
          if (this.getComponent(i).getClass() == TriangleMarker.class) {
            ((TriangleMarker) this.getComponent(i)).selected = false;
          }
        }
      }
    }

    this.revalidate();
    this.repaint();

    return true;
  }


  private TriangleMarker findNearestMarker(final TriangleMarker oldMrkr) {
    int cCount = this.getComponentCount();
    if (cCount > 0) {
      int currInd = 0;
      double currDist = 0;
      while (cCount > 0) {
        if (this.getComponent(0).getClass() == TriangleMarker.class) {
          currInd = 0;
          TriangleMarker mrkr = (TriangleMarker) this.getComponent(currInd);
          currDist = Math.abs(oldMrkr.value - mrkr.value);
          break;
        }
      }
      // The smallest absolute difference in value wins. On a tie the earlier child is kept because
      // the comparison is strict.
      for (int i = 0; i < cCount; i += 1) {
        if (this.getComponent(i).getClass() != TriangleMarker.class) {
          continue;
        }
        TriangleMarker mrkr = (TriangleMarker) this.getComponent(i);
        double dist = Math.abs(oldMrkr.value - mrkr.value);
        if (dist < currDist) {
          currInd = i;
          currDist = dist;
        }
      }
      return (TriangleMarker) this.getComponent(currInd);
    }
    return null;
  }


  /**
   * Launches a dialog for editing the entire marker list.
   *
   * @return true if the markers were edited, or false if not due to errors, or canceling the dialog
   */
  public final boolean editMarkerList() {
    // The panel is passed as both listeners so markers added in the dialog behave like those
    // created here.
    MarkerListDialog dialog = new MarkerListDialog(this.getMarkers(), this, this);
    dialog.setLocationRelativeTo(this);
    dialog.setModal(true);
    dialog.setVisible(true);
    if (dialog.confirmed) {
      boolean doItem = false;
      // Undo is stored only when the child count or the order of marker objects differs from the
      // dialog's list.
      if (this.getComponentCount() == dialog.markers.size()) {
        for (int i = 0; i < dialog.markers.size(); i += 1) {
          if (this.getComponent(i) != dialog.markers.get(i)) {
            doItem = true;
            break;
          }
        }
      } else {
        doItem = true;
      }
      if (doItem) {
        final Object[] param = {this};
        CurvePoint.undoManager.storeUndo(param, "Undo Changes To Markers", ((MarkerLayout) this.getLayout()).scaleMode, null);
      }

      // reset the List
      Vector markers = dialog.markers;
      MarkerPanel panel = this;
      TriangleMarker curr = null;
      int i = 0;
      int cCount = panel.getComponentCount();
      for (i = 0; i < cCount; i += 1) {
        if (panel.getComponent(i).getClass() == TriangleMarker.class) {
          if (((TriangleMarker) panel.getComponent(i)).selected) {
            curr = (TriangleMarker) panel.getComponent(i);
          }
        }
      }
      // The children are replaced by the dialog's list, so the panel takes on the dialog's sorted
      // order.
      panel.removeAll();
      for (i = 0; i < markers.size(); i += 1) {
        panel.add((TriangleMarker) markers.get(i));
      }

      // reset the selections
      cCount = panel.getComponentCount();
      // With no previous selection, the first marker is selected. Otherwise the one nearest in
      // value to the old selection is chosen, even if the old marker was removed in the dialog.
      if (curr == null) {
        for (i = 0; i < cCount; i += 1) {
          if (panel.getComponent(i).getClass() == TriangleMarker.class) {
            ((TriangleMarker) panel.getComponent(i)).selected = true;
            break;
          }
        }
      } else {
        TriangleMarker mrkr = panel.findNearestMarker(curr);
        if (mrkr != null) {
          mrkr.selected = true;
          for (i = 0; i < cCount; i += 1) {
            if (mrkr != panel.getComponent(i)) {
              if (panel.getComponent(i).getClass() == TriangleMarker.class) {
                ((TriangleMarker) panel.getComponent(i)).selected = false;
                // no need to tell anyone about this. nothing has been modified
              }
            }
          }
        }
      }
      panel.revalidate();
      panel.repaint();

      this.revalidate();
      this.repaint();
      return true;
    }
    return false;
  }


  /**
   * Writes the offset, the marker count and each <code>Marker</code> to the stream.
   *
   * @param stream the data stream to write to
   * @return true if the markers were written, false if they were not due to errors
   * @see Marker
   */
  public final boolean writeMarkers(ObjectOutputStream stream) {
    // The layout is offset, count, then each marker. The count precedes the markers, so it is
    // computed first.
    int i = 0, markCnt = 0;
    int limit = this.getComponentCount();
    for (i = 0; i < limit; i += 1) {
      if (this.getComponent(i).getClass() == TriangleMarker.class) {
        markCnt += 1;
      }
    }
    try {
      stream.writeDouble(this.offset);
      stream.writeInt(markCnt);
      for (i = 0; i < limit; i += 1) {
        if (this.getComponent(i).getClass() == TriangleMarker.class) {
          if (!((TriangleMarker) this.getComponent(i)).writeTo(stream)) {
            return false;
          }
        }
      }
    } catch (java.io.IOException e) {
      return false;
    }
    return true;
  }


  /**
   * Writes the data to <code>stream</code>
   *
   * @return true if the method succeeded, otherwise false if there was problem with the data stream
   */
  @Override
  public final boolean writeTo(TempFile stream) {
    // Same layout as writeMarkers: offset, marker count, then each marker. readFrom reads it back
    // in that order.
    int markCnt = 0;
    int cCount = this.getComponentCount();
    for (int i = 0; i < cCount; i += 1) {
      if (this.getComponent(i).getClass() == TriangleMarker.class) {
        markCnt += 1;
      }
    }
    try {
      stream.writeDouble(offset);
      stream.writeInt(markCnt);
      for (int i = 0; i < cCount; i += 1) {
        if (this.getComponent(i).getClass() == TriangleMarker.class) {
          if (!((TriangleMarker) this.getComponent(i)).writeTo(stream)) {
            return false;
          }
        }
      }
    } catch (java.io.IOException e) {
      return false;
    }
    return true;
  }


  /**
   * Reads the marker data from <code>stream</code>.
   *
   * @return true if the data was read, or false if there was an error reading the data, regardless of whether the data was compliant
   */
  public final boolean readMarkers(ObjectInputStream stream) {
    try {
      // remove all components from this MarkerPanel
      this.removeAll();
      // Reading stops at the first marker that fails. Markers read before it stay in the panel.
      this.offset = stream.readDouble();
      int countToDo = stream.readInt();
      for (int i = 0; i < countToDo; i += 1) {
        TriangleMarker mrkr = new TriangleMarker();
        if (!mrkr.readFrom(stream)) {
          return false;
        }
        mrkr.addMouseListener(this);
        mrkr.addMouseMotionListener(this);
        this.add(mrkr);
      }
    } catch (java.io.IOException e) {
      return false;
    }
    this.revalidate();
    this.repaint();
    return true;
  }


  /**
   * Reads the marker data from <code>stream</code>.
   *
   * @return true if the data was read, or false if there was an error reading the data, regardless of whether the data was compliant
   */
  @Override
  public final boolean readFrom(TempFile stream) {
    try {
      // remove all components from this MarkerPanel
      this.removeAll();
      this.offset = stream.readDouble();
      int countToDo = stream.readInt();
      for (int i = 0; i < countToDo; i += 1) {
        TriangleMarker mrkr = new TriangleMarker();
        if (!mrkr.readFrom(stream)) {
          return false;
        }
        mrkr.addMouseListener(this);
        mrkr.addMouseMotionListener(this);
        this.add(mrkr);
      }
    } catch (java.io.IOException e) {
      return false;
    }
    this.revalidate();
    this.repaint();
    return true;
  }
}

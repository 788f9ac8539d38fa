package unnamed;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/*
// Marker bar with customizable value
*/
public class MarkerBar extends JPanel
{
 // constructor
 public MarkerBar(boolean newVertical)
 {
  // the bar is never vertical, the argument is ignored
  value=0.0;
  vertical=false;
  selected=false;

  // set default colors
  setForeground(Color.red);
  setBorder(BorderFactory.createLineBorder(Color.red));

  // set default size
  setMinimumSize(new Dimension(2,50));
  // The width is pinned at 2 px while the height may stretch from 50 to 2000 px.
  setMaximumSize(new Dimension(2,2000));
  setOpaque(true);
 }

 // calculate pixel position using pixel scale
 public final int getPixelPosition()
 {
  // Value is in seconds and the cast truncates, so 1.5 s at 100 pixels per second gives 150.
  if(vertical)return((int)(value*Settings2.midiPixelsPerSecond));
  else return((int)(value*Settings2.wavePixelsPerSecond));
 }

 // accessors
 public final void setValue(double newValue)
 {
  // set value and repaint bar
  value=newValue;
  // The value changed, so layout is revalidated as well as repainted.
  revalidate();
  repaint();
 }

 // internal value
 // store direction of bar and selection state
 public boolean selected;
 private boolean vertical;
 private double value;
}

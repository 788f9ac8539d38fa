package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/*
// Value bar with customizable value
*/
public final class ValueBar extends JPanel
{
 // constructor
 public ValueBar(boolean newVertical)
 {
  // mark bar as vertical
  value=0.0;
  // Orientation picks which pixel scale converts the value. writeState does not save it, so a
  // reader must be built with the same orientation.
  vertical=newVertical;

  // set default colors
  setForeground(Color.yellow);
  setBorder(BorderFactory.createLineBorder(Color.yellow));

  // set default size
  setMinimumSize(new Dimension(2,50));
  setMaximumSize(new Dimension(2,2000));
  setOpaque(true);
 }

 // write value bar
 public final boolean writeState(ObjectOutputStream output)
 {
  try
  {
   output.writeDouble(value);
  }catch(IOException e){return(false);}
  return(true);
 }

 // read value bar
 public final boolean readState(ObjectInputStream input)
 {
  try
  {
   // read and restore value bar
   value=input.readDouble();
   revalidate();
   repaint();
  }catch(IOException e){return(false);}
  return(true);
 }

 // calculate pixel position using pixel scale
 public final int getPixelPosition()
 {
  // Truncates toward zero, e.g. 2.5 seconds at 100 pixels per second gives pixel 250.
  if(vertical)return((int)(value*Settings2.midiPixelsPerSecond));
  else return((int)(value*Settings2.wavePixelsPerSecond));
 }

 // calculate time value using pixel scale
 public final void setPixelPosition(int position)
 {
  if(vertical)setValue(position/Settings2.midiPixelsPerSecond);
  else setValue(position/Settings2.wavePixelsPerSecond);
 }

 // accessors
 public final double getValue() {return(value);}
 public final void setValue(double newValue)
 {
  // set value and repaint bar
  value=newValue;
  revalidate();
  repaint();
 }

 // internal value
 // store direction of value bar
 public double value;
 private boolean vertical;
}

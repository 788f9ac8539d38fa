/*
 * Paints one channel's compressor transfer curve on a black plot, with input level -50 to 0 along
 * x and output level -50 to 0 up y, over a gray grid with labels and a unity diagonal. Each paint
 * asks the frame's compressor for the channel's points. The first point sits on the unity line,
 * and each later output adds the threshold change times slope over ratio. Two points or fewer are
 * joined by straight two-pixel segments. With more points, a three-point window slides along the
 * curve and joins each interior corner through a circle fitted at tangent points on its two
 * segments. Points the compressor reports active are boxed in white, the rest in yellow.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JPanel;

final class CompressionCurvePanel
extends JPanel
{
   /**
    * Channel index passed to every compressor query, so one panel shows one channel's curve.
    */
   private int channel;
   /**
    * Frame whose compressor field supplies the points; it is queried afresh on every paint, so
    * this panel caches no curve data.
    */
   private CompressorFrame model;  

   /**
    * Stores the frame and channel only; nothing is computed until paintComponent runs.
    */
   public CompressionCurvePanel(CompressorFrame curve, int theChannel)
   {
       super();
       model = curve;
       setBackground(Color.black);
       setToolTipText("Show compression / expansion ratio at each volume. Click to add points");
       channel = theChannel; 
   }

   /**
      Paint in the rulers, grid, and curve
      @param graphics the graphics to draw with
   */
   public final void paintComponent(Graphics graphics)
   {
       Rectangle bounds = getBounds();  
              
       // The whole panel is filled black first because paintComponent is not passed to the
       // superclass, so this fill is what erases the previous curve.
       graphics.setColor(Color.black);         
       graphics.fillRect(0, 0, bounds.width, bounds.height);  
         
       graphics.setColor(CompressorFrame.GRAY);   
       graphics.setFont(Fonts.getSmallFont());   
       
       // The plot is inset 16 px at left and bottom for labels and 6 px at top and right, so the
       // span is width-22 by height-22, and each grid step is a tenth of it.
       float increment = (bounds.width - 16 - 6) / 10.0f; 
       float vincrement = (bounds.height - 16 - 6) / 10.0f;             
   	                     	   
       // The label for column i is -50 + 5i, so i=1 reads -45, i=9 reads "-5 VU" and i=10 reads 0;
       // column 0 (-50) gets a line but no label.
       for (int i = 0; i < 11; i++)         
       {  
           graphics.drawLine(16 + (int)(increment * i), 6, 16 + (int)(increment * i), 
               6 + (int)(10 * vincrement));      
           String value = Integer.toString(-50 - i * -5);  
                  
           if (i == 9)  
           {  
         	  value = value + " VU";  
           }           
       	  
           if (i > 0)  
           {
        	   graphics.drawString(value, 16 + (int)(increment * i), bounds.height - 5);
           }  
       }  

       graphics.drawLine(16, 6, bounds.width - 6, 6);  
              
       // Rows start at i=1 because the top edge at y=6 is drawn just above; label -5i puts "-5 VU"
       // on the first row down and -50 on the bottom row.
       for (int i = 1; i < 11; i++)         
       {           
           graphics.drawLine(16, 6 + (int)(vincrement * i), bounds.width - 6, 
               6 + (int)(vincrement * i));  
           String value = Integer.toString((int)(-5 * i));  
            
           if (i == 1)  
           {  
        	   value = value + " VU";  
           }             
       	  
           graphics.drawString(value, 2, 8 + (int)(vincrement * i));  
       } 
       
       graphics.drawString("In", bounds.width - 10 - 6, bounds.height - 16 - 2);
       graphics.drawString("Out", 18, 15);
       
       // Unity line from (-50, -50) at bottom left to (0, 0) at top right, where output equals
       // input.
       graphics.drawLine(16, bounds.height - 16, bounds.width - 6, 6);     
       graphics.setColor(Color.yellow);       

       // Mapping used throughout: x = 16 + W(v+50)/50 and y = 6 + H - H(o+50)/50, with W =
       // width-22 and H = height-22; e.g. v = -25 on a 222-px-wide panel gives x = 16 + 200*0.5 =
       // 116.
       float volume = model.compressor.getThreshold(this.channel, 0);
       float x, y;
       x = 16.0f - (bounds.width - 16 - 6) * (volume - -50.0f) / -50.0f;
       // The first point's output equals its threshold, which places it on the unity line.
       float output = volume;
       y = 6 + (bounds.height - 16 - 6) + (bounds.height - 16 - 6) * (output - -50.0f) / -50.0f;
       // The old* values carry the previous point's level and screen position, so each segment
       // starts where the last one ended.
       float oldX = x, oldY = y, oldVolume = volume, oldOutput = output;
       
       // Active points get a white box and the colour goes back to yellow afterwards; inactive
       // points leave the colour yellow.
       if (this.model.compressor.isPointActive(this.channel, 0))
       {
           graphics.setColor(Color.white);
       }
       graphics.drawRect((int)x - 2, (int)y - 2, 4, 4);
       
       if (this.model.compressor.isPointActive(this.channel, 0))
       {
           graphics.setColor(Color.yellow);
       }
       
       // two points or fewer: draw straight segments
       if (this.model.compressor.getPointCount(this.channel) <= 2)
       {
           // With one point this loop does not run and only the box shows. With two it runs once;
           // e.g. points at -40 and -20 with slope 1 and ratio 2 give output -40 + 20*1/2 = -30.
           for (int i = 1; i < this.model.compressor.getPointCount(this.channel); i++)
           {
               volume = this.model.compressor.getThreshold(this.channel, i); 
               x = 16.0f - (bounds.width - 16 - 6) * (volume - -50.0f) / -50.0f;

               output = oldOutput + (volume - oldVolume) * this.model.compressor.getSlope(this.channel, i) / this.model.compressor.getRatio(this.channel, i); 
               y = 6 + (bounds.height - 16 - 6) + (bounds.height - 16 - 6) * (output - -50.0f) / -50.0f;
                
               // The second line, one pixel higher, makes each segment two pixels thick.
               graphics.drawLine((int)oldX, (int)oldY, (int)x, (int)y); 
               graphics.drawLine((int)oldX, (int)oldY - 1, (int)x, (int)y - 1);                      
              
               oldY = y; oldX = x; oldVolume = volume; oldOutput = output;
           }
       }       

       // draw the spline
       if (this.model.compressor.getPointCount(this.channel) > 2)
       {
           // first three points of the curve
           float volume0 = this.model.compressor.getThreshold(this.channel, 0);       
           float volume1 = this.model.compressor.getThreshold(this.channel, 1);           
           float volume2 = this.model.compressor.getThreshold(this.channel, 2);
           
           float output0 = volume0; // first point lies on the unity line
           // Outputs accumulate as in the straight-segment case, each from the previous output
           // plus its threshold change times slope over ratio.
           float output1 = output0 + (volume1 - volume0) * this.model.compressor.getSlope(this.channel, 1) / this.model.compressor.getRatio(this.channel, 1);        
           float output2 = output1 + (volume2 - volume1) * this.model.compressor.getSlope(this.channel, 2) / this.model.compressor.getRatio(this.channel, 2); 
           
           // The 2-suffixed values from the last pass are read after the loop, and Java requires
           // them to be definitely assigned, hence the zero initialisers.
           float screenVolume0, screenVolume1, screenVolume2 = 0, screenOutput0 = 0, screenOutput1 = 0, screenOutput2 = 0;           
           
           // Each pass handles A = i-2, B = i-1 and C = i, and the shift at the bottom moves the
           // window one point along, so the body runs pointCount-2 times.
           for (int i = 2; i < this.model.compressor.getPointCount(this.channel); i++)
           {
               // Screen positions are recomputed every pass with the same mapping, because the
               // window's three levels have changed.
               screenVolume0 = 16.0f - (bounds.width - 16 - 6) * (volume0 - -50.0f) / -50.0f;
               screenVolume1 = 16.0f - (bounds.width - 16 - 6) * (volume1 - -50.0f) / -50.0f;
               screenVolume2 = 16.0f - (bounds.width - 16 - 6) * (volume2 - -50.0f) / -50.0f;
               screenOutput0 = 6 + (bounds.height - 16 - 6) + (bounds.height - 16 - 6) * (output0 - -50.0f) / -50.0f;
               screenOutput1 = 6 + (bounds.height - 16 - 6) + (bounds.height - 16 - 6) * (output1 - -50.0f) / -50.0f;
               screenOutput2 = 6 + (bounds.height - 16 - 6) + (bounds.height - 16 - 6) * (output2 - -50.0f) / -50.0f; 
                              
               // get line equation for line connecting A and B
               float mA = 1000; // points coincide
               // When A and B compare equal in both coordinates after BeatSettings.round(…, 0),
               // the slope 1000 stands in, so the division is skipped for coincident points.
               if (BeatSettings.round(screenOutput1, 0) != BeatSettings.round(screenOutput0, 0) || BeatSettings.round(screenVolume1, 0) != BeatSettings.round(screenVolume0, 0))
               {
                   mA = (screenOutput1 - screenOutput0) / (screenVolume1 - screenVolume0);
               }
               // Intercept chosen so that line AB reads y = mA*x + bA in screen coordinates.
               float bA = screenOutput0 - mA * screenVolume0;
          
               // get line equation for line connecting B and C
               float mB = 1000; // points coincide
               if (BeatSettings.round(screenOutput2, 0) != BeatSettings.round(screenOutput1, 0) || BeatSettings.round(screenVolume2, 0) != BeatSettings.round(screenVolume1, 0))
               {
                   mB = (screenOutput2 - screenOutput1) / (screenVolume2 - screenVolume1);
               }
               float bB = screenOutput1 - mB * screenVolume1;
                                   
               // make magnitude of AB
               float mAB = 0.001f;
               // Lengths default to 0.001 for coincident points, so the later divisions by mAB and
               // mBC have a non-zero denominator.
               if (BeatSettings.round(screenOutput1, 0) != BeatSettings.round(screenOutput0, 0) || BeatSettings.round(screenVolume1, 0) != BeatSettings.round(screenVolume0, 0))
               {
                   mAB = (float)Math.sqrt((screenOutput1 - screenOutput0) * (screenOutput1 - screenOutput0) + (screenVolume1 - screenVolume0) * (screenVolume1 - screenVolume0)); 
               }
               
               // make magnitude of BC
               float mBC = 0.001f;
               if (BeatSettings.round(screenOutput2, 0) != BeatSettings.round(screenOutput1, 0) || BeatSettings.round(screenVolume2, 0) != BeatSettings.round(screenVolume1, 0))
               {
                   mBC = (float)Math.sqrt((screenOutput2 - screenOutput1) * (screenOutput2 - screenOutput1) + (screenVolume2 - screenVolume1) * (screenVolume2 - screenVolume1)); 
               }    

               // get minimum magnitude
               float mLesser = Math.min(mAB, mBC);      
               
               // tangent point on AB
               float Tnx = screenVolume0 + (screenVolume1 - screenVolume0) * (1.0f - mLesser * 0.0f / mAB);
               // The 0.0f factor makes the fraction exactly 1, so Tnx lands at B's screen x and
               // Tny on line AB there.
               float Tny = mA * Tnx + bA;

               // tangent point on BC
               float Tppx = screenVolume1 + (screenVolume2 - screenVolume1) * 0.5f * 0.0f * mLesser / mBC;
               // The 0.0f factor likewise zeroes the offset, so Tppx is also B's screen x, and
               // Tppy lies on line BC there.
               float Tppy = mB * Tppx + bB;

               float centreX, centreY;
               float radius;
               
               // Perpendiculars to AB and BC meet only when the two slopes differ; slopes that are
               // equal to three decimals take the straight-line branch instead.
               if (BeatSettings.round(mA, 3) != BeatSettings.round(mB, 3))
               {
                   // intercept of the perpendiculars through Tn and Tpp is the circle centre
                   centreX = (Tny + 1.0f / mA * Tnx - Tppy - 1.0f / mB * Tppx) / (1.0f / mA - 1.0f / mB);
                   // centreY is the perpendicular through Tn, y = -(x - Tnx)/mA + Tny, evaluated
                   // at centreX; the radius is the distance from the centre back to Tn.
                   centreY = -1.0f / mA * centreX + Tny + 1.0f / mA * Tnx;                
                   radius = (float)Math.sqrt((centreX - Tnx) * (centreX - Tnx) + (centreY - Tny) * (centreY - Tny));
                
                   float pointY;
                   int screenX;
                   
                   // Walks each pixel column between the two tangent points and takes the circle's
                   // y in that column.
                   for (screenX = (int)Math.min(Tnx, Tppx); screenX <= (int)Math.max(Tnx, Tppx); screenX++)                 
                   {
                       // Screen y grows downward, so a centre below Tn means the arc is the
                       // circle's upper half (minus the root); otherwise the lower half is used.
                       if (centreY > Tny)
                       {
                           pointY = centreY - (float)Math.sqrt(radius * radius - (screenX - centreX) * (screenX - centreX));         
                       }
                       else
                       {
                           pointY = centreY + (float)Math.sqrt(radius * radius - (screenX - centreX) * (screenX - centreX));         
                       }  
                       
                       // A one-pixel vertical stroke per column gives the arc the same two-pixel
                       // thickness as the straight segments.
                       graphics.drawLine(screenX, (int)pointY, screenX, (int)pointY - 1);
                   }
               }
               else
               {
                   // slopes nearly equal: draw both segments straight
                   float pointY; 
                   int screenX;

                   // AB is drawn up to B's screen x and BC from there on, both as two-pixel
                   // columns.
                   for (screenX = (int)Math.min(Tnx, Tppx); screenX <= screenVolume1; screenX++)
                   {
                       pointY = mA * screenX + bA; 
                       graphics.drawLine(screenX, (int)pointY, screenX, (int)pointY - 1);
                   }
                   
                   for (screenX = (int)screenVolume1; screenX <= (int)Math.max(Tnx, Tppx); screenX++)
                   {
                       pointY = mB * screenX + bB; 
                       graphics.drawLine(screenX, (int)pointY, screenX, (int)pointY - 1);
                   }
               } 
               
               // Point A's box is drawn every pass with its own highlight; B's box follows after
               // the connecting line.
               if (this.model.compressor.isPointActive(this.channel, i - 2))
               {
                   graphics.setColor(Color.white);
               }
                
               graphics.drawRect((int)screenVolume0 - 2, (int)screenOutput0 - 2, 4, 4);
                            
               if (this.model.compressor.isPointActive(this.channel, i - 2))
               {
                   graphics.setColor(Color.yellow);
               }                                                
                            
               // On the first pass there is no earlier tangent point, so the straight run starts
               // at A.
               if (i == 2)
               {                       
                   oldX = screenVolume0;
                   oldY = screenOutput0;
               }
               
               // Straight part of AB, from the previous arc's end (or A) to this corner's first
               // tangent point.
               graphics.drawLine((int)oldX, (int)oldY, (int)Tnx, (int)Tny);       
               graphics.drawLine((int)oldX, (int)oldY - 1, (int)Tnx, (int)Tny - 1);   
               
               // The next pass's straight run starts where this arc ended.
               oldX = Tppx;
               oldY = Tppy;
                         
               if (this.model.compressor.isPointActive(this.channel, i - 1))
               {
                   graphics.setColor(Color.white);
               }
 
               graphics.drawRect((int)screenVolume1 - 2, (int)screenOutput1 - 2, 4, 4);

               if (this.model.compressor.isPointActive(this.channel, i - 1))
               {
                   graphics.setColor(Color.yellow);
               }
                              
               // The window slides only while another point exists; on the last pass C stays
               // fixed, so the line after the loop ends there.
               if (i < this.model.compressor.getPointCount(this.channel) - 1)
               {
                   volume0 = volume1;
                   volume1 = volume2;
                   volume2 = this.model.compressor.getThreshold(this.channel, i + 1);       
                   output0 = output1;     
                   output1 = output2;
                   // The new C's output accumulates from the old C's output with its own slope and
                   // ratio.
                   output2 = output2 + (volume2 - volume1) * this.model.compressor.getSlope(this.channel, i + 1) / this.model.compressor.getRatio(this.channel, i + 1);                   
               }             
           }
           
           // Finishes the curve with a straight two-pixel segment from the last arc's end to the
           // final point C.
           graphics.drawLine((int)oldX, (int)oldY, (int)screenVolume2, (int)screenOutput2);
           graphics.drawLine((int)oldX, (int)oldY - 1, (int)screenVolume2, (int)screenOutput2 - 1);            
       }          
   }      
}

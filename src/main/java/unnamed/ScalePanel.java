/*
 * Draws a horizontal time ruler with up to three layers of marks, using BeatSettings for the
 * spacing and one of the two pixels-per-second scales in Settings2, chosen by the metric flag.
 * paintComponent turns the scroll offset into a phase within each mark interval, then steps right
 * until it reaches the clip's right edge, drawing lines of three heights and, where there is room,
 * numeric labels. While painting it also sets tickOffset and tickSpacing from the first layer it
 * draws. The state methods store offset, then metric, then the settings, in the same order for
 * object streams and TempFile, and the read methods read them back in that order.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JPanel;

// Class: ScalePanel
// Description: Panel containing time scale

public final class ScalePanel extends JPanel implements UndoRecord
{
    /**
     * The BeatSettings instance that paintComponent reads on every paint; getSettings hands out
     * this same object rather than a copy.
     */
    public BeatSettings settings;
    /**
     * offset is compared against barDuration / 1,000,000 values, so it shares that unit.
     * tickOffset and tickSpacing are only written by paintComponent, are -1.0 when no layer was
     * drawn, and are never saved.
     */
    public double offset, tickOffset, tickSpacing;
    
    /**
     * When true, paintComponent uses midiPixelsPerSecond; when false, wavePixelsPerSecond. The
     * flag is saved and restored with the state.
     */
    private boolean metric;
    
    
    /**
     * Starts at offset 0 with a new default BeatSettings; tickOffset and tickSpacing stay 0 until
     * the first paint.
     */
    public ScalePanel(boolean metric)
    {
        super();
        
        setToolTipText(new StringDecoder(new long[]{2257037112470444643L, -208403695597557011L, -1166886272544734192L,
                -7255088227436878494L}).toString());
        
        offset = 0.0;
        
        this.metric = metric;
        
        tickOffset = 0.0;
        tickSpacing = 0.0;
        
        settings = new BeatSettings();
    }
    
    
    public final BeatSettings getSettings()
    {
        return settings;
    }
    
    
    /**
     * Writes offset, then metric, then the settings' own state. Returns false on an IOException or
     * when the settings write fails, and in that case the two values before it may already be in
     * the stream.
     */
    public final boolean writeState(ObjectOutputStream output)
    {
        try
        {
            output.writeDouble(offset);
            output.writeBoolean(metric);
            
            if( settings.writeState(output) )
            {
                return true;
            }
            
            return false;
        }
        catch( IOException exception )
        {
            return false;
        }
    }
    
    
    /**
     * Uses the same field order as writeState so that readFrom can read it back.
     */
    public final boolean writeTo(TempFile output)
    {
        try
        {
            output.writeDouble(offset);
            output.writeBoolean(metric);
            
            if( settings.writeTo(output) )
            {
                return true;
            }
            
            return false;
        }
        catch( IOException exception )
        {
            return false;
        }
    }
    
    
    /**
     * Reads in the order writeState wrote. Unlike readFrom it does not revalidate or repaint, so
     * the restored values show only on a later repaint.
     */
    public final boolean readState(ObjectInputStream input)
    {
        try
        {
            offset = input.readDouble();
            metric = input.readBoolean();
            
            if( settings.readState(input) )
            {
                return true;
            }
            
            return false;
        }
        catch( IOException exception )
        {
            return false;
        }
    }
    
    
    /**
     * On failure it returns before repainting, but offset and metric have already been overwritten
     * even if the settings fail to load.
     */
    public final boolean readFrom(TempFile input)
    {
        try
        {
            offset = input.readDouble();
            metric = input.readBoolean();
            
            if( settings.readFrom(input) == false )
            {
                return false;
            }
        }
        catch( IOException exception )
        {
            return false;
        }
        
        revalidate();
        repaint();
        
        return true;
    }
    
    
    public final void paintComponent(Graphics graphics)
    {
        super.paintComponent(graphics);
        
        Rectangle clip = graphics.getClipBounds();
        Insets insets = getInsets();
        
        graphics.setFont(Fonts.getMediumFont());
        
        // Screen spacing of the three kinds of marks
        double beat, measure, tick;
        
        // Pixel spacing of each layer. For example, barDuration 2,000,000, numerator 4 and 100
        // pixels per second give beat = 2,000,000 / 4 × 100 / 1,000,000 = 50 px and measure = 200
        // px; with ticksPerBeat 12, tick = 2,400 px.
        if( metric )
        {
            beat = (double) settings.barDuration / (double) settings.numerator * (double) Settings2.midiPixelsPerSecond / 1000000.0;
            measure = settings.barDuration * Settings2.midiPixelsPerSecond / 1000000.0;
            tick = (double) settings.barDuration * (double) settings.ticksPerBeat * (double) Settings2.midiPixelsPerSecond / 1000000.0;
        }
        else
        {
            beat = (double) settings.barDuration / (double) settings.numerator * (double) Settings2.wavePixelsPerSecond / 1000000.0;
            measure = settings.barDuration * Settings2.wavePixelsPerSecond / 1000000.0;
            tick = (double) settings.barDuration * (double) settings.ticksPerBeat * (double) Settings2.wavePixelsPerSecond / 1000000.0;
        }
        
        // -1.0 means not set yet. Each later layer fills these only while they are still negative,
        // so the first layer drawn, in the order beat, measure, tick, decides them.
        tickSpacing = -1.0;
        tickOffset = -1.0;
        
        // Beat marks are drawn only when they are more than 3 pixels apart; denser layers are
        // skipped.
        if( beat > 3.0 )
        {
            // Repeated subtraction reduces offset to its phase within one interval. Because the
            // test is strict, a remainder equal to a whole interval is kept, and an offset of zero
            // or less is left as it is. Example: interval 0.5 and offset 1.2 give 1.2 → 0.7 → 0.2.
            double remainder = offset;
            
            while( remainder > ((double) settings.barDuration / ((double) settings.numerator * 1000000.0)) )
            {
                remainder -= (double) settings.barDuration / ((double) settings.numerator * 1000000.0);
            }
            
            // Time from offset to the next boundary; in the example above, 0.5 − 0.2 = 0.3.
            tickOffset = ((double) settings.barDuration / ((double) settings.numerator * 1000000.0)) - remainder;
            tickSpacing = (double) settings.barDuration / ((double) settings.numerator * 1000000.0);
            
            double screenOffset;
            
            if( metric )
            {
                screenOffset = remainder * (double) Settings2.midiPixelsPerSecond;
            }
            else
            {
                screenOffset = remainder * (double) Settings2.wavePixelsPerSecond;
            }
            
            int i = 0;
            // The first line falls where the next boundary appears on screen. Positions are
            // counted from the panel's left edge, and insets.left is added only when a line is
            // drawn.
            int position = (int) (beat - screenOffset);
            
            while( position < clip.x + clip.width )
            {
                // Beat lines are short, from y 14 to 19.
                graphics.drawLine(position + insets.left, 14, position + insets.left, 19);
                
                i += 1;
                position = (int) (beat * ((double) i) - screenOffset);
            }
        }
        
        if( measure > 5.0 )
        {
            double remainder;
            
            int measures = 0;
            int beats = 0;
            
            remainder = offset;
            
            // measures counts whole barDuration × ticksPerBeat intervals in offset, and the next
            // loop counts whole barDuration intervals into beats. Only the second loop's remainder
            // is used for the phase below.
            while( remainder > ((double) settings.barDuration * (double) settings.ticksPerBeat / 1000000.0) )
            {
                remainder -= (double) settings.barDuration * (double) settings.ticksPerBeat / 1000000.0;
                
                measures += 1;
            }
            
            remainder = offset;
            
            while( remainder > ((double) settings.barDuration / 1000000.0) )
            {
                remainder -= (double) settings.barDuration / 1000000.0;
                
                beats += 1;
            }
            
            // Reduces beats to its place within a group of ticksPerBeat; for example, 27 with
            // ticksPerBeat 12 gives 3.
            beats %= settings.ticksPerBeat;
            
            // Fills the tick values from this layer only when beat marks were too dense to draw.
            if( tickOffset < 0.0 )
            {
                tickOffset = ((double) settings.barDuration / 1000000.0) - remainder;
                tickSpacing = (double) settings.barDuration / 1000000.0;
            }
            
            double screenOffset;
            
            if( metric )
            {
                screenOffset = remainder * (double) Settings2.midiPixelsPerSecond;
            }
            else
            {
                screenOffset = remainder * (double) Settings2.wavePixelsPerSecond;
            }
            
            int i = 0;
            int position = (int) (measure - screenOffset);
            
            while( position < clip.x + clip.width )
            {
                String signature;
                
                // Measure lines are longer than beat lines, from y 12 to 19.
                graphics.drawLine(position + insets.left, 12, position + insets.left, 19);
                
                // Labels are skipped while i is 0 and need more than 20 pixels per mark. The
                // "beats:measures" text is centred assuming about 5 pixels per character; for
                // example, "3:2" is shifted left by 3 × 5 / 2 = 7 pixels.
                if( i > 0 )
                {
                    if( measure > 20.0 )
                    {
                        signature = Integer.toString(beats);
                        signature += ":";
                        signature += Integer.toString(measures);
                        
                        graphics.drawString(signature, position - (signature.length() * 5 / 2) + insets.left, 11);
                    }
                }
                
                i += 1;
                position = (int) (measure * ((double) i) - screenOffset);
                
                beats += 1;
                
                // The counter wraps to 1, not 0, once it exceeds ticksPerBeat, and measures
                // advances at the same time.
                if( beats > settings.ticksPerBeat )
                {
                    beats = 1;
                    measures += 1;
                }
            }
        }
        
        // The coarsest layer, drawn with lines the full height of the ruler.
        if( tick > 5.0 )
        {
            double remainder;
            
            int beats = 0;
            
            remainder = offset;
            
            // Here beats counts the whole barDuration × ticksPerBeat intervals that come before
            // the offset.
            while( remainder > ((double) settings.barDuration * (double) settings.ticksPerBeat / 1000000.0) )
            {
                remainder -= (double) settings.barDuration * (double) settings.ticksPerBeat / 1000000.0;
                
                beats += 1;
            }
            
            if( tickOffset < 0.0 )
            {
                tickOffset = ((double) settings.barDuration * (double) settings.ticksPerBeat / 1000000.0) - remainder;
                tickSpacing = (double) settings.barDuration * (double) settings.ticksPerBeat / 1000000.0;
            }
            
            double screenOffset;
            
            if( metric )
            {
                screenOffset = remainder * (double) Settings2.midiPixelsPerSecond;
            }
            else
            {
                screenOffset = remainder * (double) Settings2.wavePixelsPerSecond;
            }
            
            int i = 0;
            int position = (int) (tick - screenOffset);
            
            while( position < clip.x + clip.width )
            {
                String number;
                
                graphics.drawLine(position + insets.left, 1, position + insets.left, 19);
                
                if( i > 0 )
                {
                    // Numbers appear only when measure marks are too close for their own labels
                    // and these marks are more than 20 pixels apart. The text ends about 2 pixels
                    // left of the line, again assuming 5 pixels per character.
                    if( (measure <= 20.0) && (tick > 20.0) )
                    {
                        number = Integer.toString(beats);
                        
                        graphics.drawString(number, position - (number.length() * 5) - 2 + insets.left, 11);
                    }
                }
                
                i += 1;
                position = (int) (tick * ((double) i) - screenOffset);
                
                beats += 1;
            }
        }
    }
}

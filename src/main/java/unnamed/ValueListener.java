/*
 * Callback receiving an integer value, a channel number and a live flag.
 */
package unnamed;

public interface ValueListener
{
    public void onValueChanged(int value, int channel, boolean live);
}

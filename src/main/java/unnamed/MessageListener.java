/*
 * Callback interface that receives a string message through onMessage.
 */
package unnamed;

public interface MessageListener
{
   abstract void onMessage(String input);
}

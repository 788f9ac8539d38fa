/*
 * Contract with a single method, update, taking no arguments.
 */
package unnamed;

public interface Refreshable
{
    public void update();
}

/*
 * Runnable whose run does nothing; the Editor given to its constructor is not kept.
 */
package unnamed;

final class NoOpRunnable
  implements Runnable
{
  NoOpRunnable(Editor parent)
  {

  }

  @Override
  public final void run()
  {

  }

}

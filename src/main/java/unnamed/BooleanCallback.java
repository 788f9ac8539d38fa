/*
 * Declares a one-method callback that takes a single boolean value and returns nothing.
 */
package unnamed;

public interface BooleanCallback {
  void accept(boolean value);
}

/*
 * Single-method key callback, implemented by BluetoothScreen to end its scan.
 */
package unnamed;

public interface KeyListener
{
  boolean handleKey(int key);
}

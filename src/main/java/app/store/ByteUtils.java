/*
 * Returns a payload's bytes by delegating to its getBytes method.
 */
package app.store;

public final class ByteUtils {

  public static byte[] toBytes(Payload payload) {
    return payload.getBytes();
  }
}

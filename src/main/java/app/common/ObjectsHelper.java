/*
 * Static wrappers over java.util.Objects for null-safe equality and a combined hash of several
 * values.
 */
package app.common;

import java.util.Objects;

public final class ObjectsHelper {

  private ObjectsHelper() {
  }

  public static boolean equal(Object a, Object b) {
    return Objects.equals(a, b);
  }

  public static int hashCode(Object... objects) {
    return Objects.hash(objects);
  }
}

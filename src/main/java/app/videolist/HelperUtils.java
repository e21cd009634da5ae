/*
 * Non-instantiable holder class whose private constructor blocks instances; it declares nothing
 * else.
 */
package app.videolist;

public final class HelperUtils {

    private HelperUtils() {
    }

}

/*
 * Exposes one public static int array holding a single styleable resource id.
 */
package app.videolist;

public final class ResourceIds {

    public static final int[] styleableIds = {
            2130968956
    };

}

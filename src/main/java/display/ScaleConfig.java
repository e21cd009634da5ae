/*
 * Holds one mutable static value that any code can change at runtime.
 */
package display;

/** Base text size that CustomTextView scales its textScale attribute against (thousandths). */
public final class ScaleConfig {

    private ScaleConfig() {
    }

    public static int baseSize = 400;
}

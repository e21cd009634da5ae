/*
 * A static slot that the app sets once at startup and that screens read back; it holds null until
 * it is set.
 */
package dramevio.framework.base;

/** Holds the emulator class the app registers at startup, for the framework's screens to run. */
public class EmulatorHolder {

    private static Class<?> emulatorClass;

    public static void setEmulatorClass(Class<?> emulatorClass) {
        EmulatorHolder.emulatorClass = emulatorClass;
    }

    public static Class<?> getEmulatorClass() {
        return emulatorClass;
    }
}

/*
 * Leaves one decision to each concrete application, which must implement hasGameMenu.
 */
package dramevio.framework;

import android.app.Application;

/** The emulator framework's Application: each emulator app extends it and says whether its games have a menu. */
public abstract class BaseApplication extends Application {

    public abstract boolean hasGameMenu();
}

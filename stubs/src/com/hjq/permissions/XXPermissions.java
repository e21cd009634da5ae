package com.hjq.permissions;

// Stand-in for XXPermissions (com.github.getActivity:XXPermissions); only the members the app calls.
public final class XXPermissions {

    private static boolean checkMode;

    /** Turns on the library's checks of permission requests against the manifest. */
    public static void setCheckMode(boolean checkMode) {
        XXPermissions.checkMode = checkMode;
    }
}

package com.hjq.permissions;

import java.util.List;

// Stand-in for XXPermissions' OnPermissionCallback (com.github.getActivity:XXPermissions): the outcome of a request.
public interface OnPermissionCallback {

    /** Called with the permissions that were granted; allGranted tells whether that is every one asked for. */
    void onGranted(List<String> permissions, boolean allGranted);

    /** Called with the permissions that were refused; doNotAskAgain is true when the system will not ask again. */
    default void onDenied(List<String> permissions, boolean doNotAskAgain) {
    }
}

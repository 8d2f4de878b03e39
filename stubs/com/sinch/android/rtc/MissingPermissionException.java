/*
 * Stand-in for the Sinch calling and messaging service's error for a permission the app lacks (see Sinch in com.sinch.android.rtc).
 */
package com.sinch.android.rtc;

public class MissingPermissionException extends RuntimeException {
    private final String requiredPermission;

    public MissingPermissionException(String requiredPermission) {
        super("Missing permission " + requiredPermission);
        this.requiredPermission = requiredPermission;
    }

    public String getRequiredPermission() {
        return requiredPermission;
    }
}

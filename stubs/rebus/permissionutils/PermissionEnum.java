// Stand-in for the permission helper library's permission names: not served here.
package rebus.permissionutils;

import android.Manifest;

public enum PermissionEnum {
    ACCESS_FINE_LOCATION(Manifest.permission.ACCESS_FINE_LOCATION),
    ACCESS_COARSE_LOCATION(Manifest.permission.ACCESS_COARSE_LOCATION);

    final String permission;

    PermissionEnum(String permission) {
        this.permission = permission;
    }
}

// Stand-in for the permission helper library's result callback: not served here.
package rebus.permissionutils;

public interface SimpleCallback {
    void result(boolean allPermissionsGranted);
}

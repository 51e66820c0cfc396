// Stand-in for the permission helper library's request: not served here. No screen of the app
// routes its permission results to the library, so the request is made by a view-less child
// fragment of the asking fragment, which receives the result itself and hands it to the callback.
package rebus.permissionutils;

import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;

public class PermissionManager {
    private static final int REQUEST_CODE = 77;

    private PermissionEnum[] permissions;
    private SimpleCallback callback;

    public static PermissionManager Builder() {
        return new PermissionManager();
    }

    public PermissionManager permission(PermissionEnum... permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionManager callback(SimpleCallback callback) {
        this.callback = callback;
        return this;
    }

    public void ask(Fragment fragment) {
        if (PermissionUtils.isGranted(fragment.getContext(), permissions)) {
            callback.result(true);
            return;
        }

        String[] names = new String[permissions.length];
        for (int i = 0; i < permissions.length; ++i)
            names[i] = permissions[i].permission;

        RequestFragment request = new RequestFragment();
        request.callback = callback;
        fragment.getChildFragmentManager().beginTransaction().add(request, null).commitNowAllowingStateLoss();
        request.requestPermissions(names, REQUEST_CODE);
    }

    public static class RequestFragment extends Fragment {
        private SimpleCallback callback;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean allGranted = grantResults.length > 0;
            for (int result : grantResults)
                allGranted &= result == PackageManager.PERMISSION_GRANTED;

            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (callback != null)
                callback.result(allGranted);
        }
    }
}

// Stand-in for PermissionListener of TedPermission 1.x (com.gun0912.tedpermission, not served).
package com.gun0912.tedpermission;

import java.util.ArrayList;

public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}

// Stand-in for TedPermission 1.x (com.gun0912.tedpermission, not served): checks the permissions;
// those not yet granted are asked for through the activity (a headless fragment receives the
// answer). The listener hears onPermissionGranted when all are granted, else, after the denied
// message is shown (with a button to the app's settings when asked for), onPermissionDenied with
// the ones denied.
package com.gun0912.tedpermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

public class TedPermission {
    private final Context context;
    private PermissionListener listener;
    private String[] permissions = new String[0];
    private String deniedMessage;
    private boolean gotoSettingButton;

    public TedPermission(Context context) {
        this.context = context;
    }

    public TedPermission setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public TedPermission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public TedPermission setDeniedMessage(String deniedMessage) {
        this.deniedMessage = deniedMessage;
        return this;
    }

    public TedPermission setGotoSettingButton(boolean gotoSettingButton) {
        this.gotoSettingButton = gotoSettingButton;
        return this;
    }

    public void check() {
        ArrayList<String> denied = notGranted(permissions);
        // A context that is not an Activity gets the denied answer at once, with nothing asked and
        // no denied dialog; TedPermission itself asks through an activity of its own, so there any
        // Context can start the request.
        if (denied.isEmpty() || !(context instanceof Activity)) {
            answer(denied);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.request = this;
        fragment.asked = denied.toArray(new String[0]);
        ((Activity) context).getFragmentManager().beginTransaction().add(fragment, "TedPermission").commitAllowingStateLoss();
    }

    private ArrayList<String> notGranted(String[] asked) {
        ArrayList<String> denied = new ArrayList<>();
        for (String permission : asked) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    private void answer(final ArrayList<String> denied) {
        if (listener == null) {
            return;
        }
        if (denied.isEmpty()) {
            listener.onPermissionGranted();
        } else if (deniedMessage == null || !(context instanceof Activity)) {
            listener.onPermissionDenied(denied);
        } else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(context).setMessage(deniedMessage).setCancelable(false)
                    .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            listener.onPermissionDenied(denied);
                        }
                    });
            if (gotoSettingButton) {
                dialog.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + context.getPackageName())));
                        listener.onPermissionDenied(denied);
                    }
                });
            }
            dialog.show();
        }
    }

    public static class RequestFragment extends Fragment {
        TedPermission request;
        String[] asked;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (request == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            } else {
                requestPermissions(asked, 1);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (request != null) {
                request.answer(request.notGranted(asked));
            }
        }
    }
}

/*
 * Part of the RxPermissions stand-in (the library is not served): an invisible activity that asks
 * the system for the permissions RxPermissions passes it and hands each answer back.
 */
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

public class PermissionRequestActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "permissions";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
            ActivityCompat.requestPermissions(this, permissions, 42);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissions.length == 0) {
            // An interrupted request reports no results: the permissions stay denied.
            permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        }
        for (int i = 0; i < permissions.length; i++) {
            boolean granted = i < grantResults.length
                    && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            RxPermissions.onResult(permissions[i], granted,
                    ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]));
        }
        finish();
    }
}

/*
 * Stand-in for the RxPermissions library (not served). It asks Android's own permission API:
 * a permission already granted (ContextCompat.checkSelfPermission) is reported at once; the others
 * are requested through PermissionRequestActivity and reported when the user has answered.
 */
package com.tbruyelle.rxpermissions;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.subjects.ReplaySubject;

public class RxPermissions {
    /** Requests on their way to the user, shared by all instances. */
    private static final Map<String, ReplaySubject<Permission>> pending = new HashMap<>();

    private final Context context;

    private RxPermissions(Context context) {
        this.context = context;
    }

    public static RxPermissions getInstance(Context context) {
        return new RxPermissions(context.getApplicationContext());
    }

    /**
     * Emits one Permission per name, in the order given, then completes.
     */
    public Observable<Permission> requestEach(String... permissions) {
        List<Observable<Permission>> results = new ArrayList<>();
        List<String> toRequest = new ArrayList<>();
        synchronized (pending) {
            for (String name : permissions) {
                if (ContextCompat.checkSelfPermission(context, name) == PackageManager.PERMISSION_GRANTED) {
                    results.add(Observable.just(new Permission(name, true, false)));
                    continue;
                }
                ReplaySubject<Permission> subject = pending.get(name);
                if (subject == null) {
                    subject = ReplaySubject.create();
                    pending.put(name, subject);
                    toRequest.add(name);
                }
                results.add(subject);
            }
        }
        if (!toRequest.isEmpty()) {
            Intent intent = new Intent(context, PermissionRequestActivity.class);
            intent.putExtra(PermissionRequestActivity.EXTRA_PERMISSIONS, toRequest.toArray(new String[0]));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Nothing can ask the user: the permissions stay denied.
                for (String name : toRequest) {
                    onResult(name, false, false);
                }
            }
        }
        return Observable.concat(Observable.from(results));
    }

    static void onResult(String name, boolean granted, boolean showRationale) {
        ReplaySubject<Permission> subject;
        synchronized (pending) {
            subject = pending.remove(name);
        }
        if (subject != null) {
            subject.onNext(new Permission(name, granted, showRationale));
            subject.onCompleted();
        }
    }
}

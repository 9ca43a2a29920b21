package app.core;

import com.tbruyelle.rxpermissions.Permission;

import rx.Subscriber;

/**
 * Receives the results of RxPermissions.requestEach, one Permission per requested name.
 */
public abstract class PermissionSubscriber extends Subscriber<Object> {

    @Override
    public void onNext(Object o) {
        onPermission((Permission) o);
    }

    public void onPermission(Permission permission) {
    }
}

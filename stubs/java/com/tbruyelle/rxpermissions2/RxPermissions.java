package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for com.tbruyelle.rxpermissions2.RxPermissions (RxPermissions, not in any registry).
 * Only requestEachCombined, the call MainActivity makes, is provided. Permissions not yet granted
 * are asked for through a headless fragment tagged {@link #TAG}, and its
 * onRequestPermissionsResult emits one combined Permission and completes.
 */
public class RxPermissions {

    public static final String TAG = "RxPermissionsFragment";
    static final int REQUEST_CODE = 42;

    private final FragmentActivity activity;

    public RxPermissions(@NonNull FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * With no permissions at all, this stub emits a granted result with an empty name, whereas the
     * library throws IllegalArgumentException.
     */
    public Observable<Permission> requestEachCombined(final String... permissions) {
        return Observable.create(new ObservableOnSubscribe<Permission>() {
            @Override
            public void subscribe(ObservableEmitter<Permission> emitter) {
                String name = join(permissions);
                List<String> missing = new ArrayList<>();
                for (String permission : permissions) {
                    // The library also marks a permission revoked by device policy as denied
                    // without asking; this stub only checks whether each permission is granted.
                    if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                            && !missing.contains(permission)) {
                        missing.add(permission);
                    }
                }
                if (missing.isEmpty()) {
                    emitter.onNext(new Permission(name, true, false));
                    emitter.onComplete();
                    return;
                }
                RxPermissionsFragment fragment = getFragment();
                fragment.name = name;
                fragment.emitter = emitter;
                fragment.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
            }
        });
    }

    private RxPermissionsFragment getFragment() {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        RxPermissionsFragment fragment = (RxPermissionsFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            fragmentManager.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }

    private static String join(String[] permissions) {
        StringBuilder sb = new StringBuilder();
        for (String permission : permissions) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(permission);
        }
        return sb.toString();
    }

    /**
     * Headless fragment that receives the system's answer. It must be public and static so the
     * fragment manager accepts it.
     */
    public static class RxPermissionsFragment extends Fragment {

        String name;
        ObservableEmitter<Permission> emitter;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            ObservableEmitter<Permission> pending = emitter;
            if (pending == null) {
                return;
            }
            emitter = null;
            boolean granted = permissions.length > 0;
            boolean rationale = false;
            for (int i = 0; i < permissions.length; i++) {
                if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    if (shouldShowRequestPermissionRationale(permissions[i])) {
                        rationale = true;
                    }
                }
            }
            pending.onNext(new Permission(name != null ? name : join(permissions), granted, rationale));
            pending.onComplete();
        }
    }
}

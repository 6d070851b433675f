package com.garvetia;

import android.Manifest;

import com.parse.Parse;

import static org.robolectric.Shadows.shadowOf;

/**
 * GarveTia as a device installs it: the manifest's normal permissions are granted before it
 * starts. Robolectric starts a new application for every test while Parse keeps its set-up in
 * static fields, so Parse is taken down first, as a new process would find it.
 */
public class TestGarveTia extends GarveTia {

    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        try {
            java.lang.reflect.Method destroy = Parse.class.getDeclaredMethod("destroy");
            destroy.setAccessible(true);
            destroy.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}

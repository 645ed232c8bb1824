/*
 * Answers whether the app holds sets of Android permissions, with the grouped name arrays as
 * ready-made inputs. hasAll skips any permission whose listed minimum API level is above the
 * running one and checks the rest through isGranted, which for one device manufacturer at API 23
 * or later also requires the matching app-op to be allowed. shouldShowRationale works on
 * permission names and allGranted on result codes; beyond its static tables the class holds no
 * state.
 */
package app.permission;

import androidx.core.content.ContextCompat;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.collection.SimpleArrayMap;
import androidx.core.app.ActivityCompat;
import androidx.core.app.AppOpsManagerCompat;


public final class PermissionChecker {

    public final static String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public final static String[] CONTACTS = {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.GET_ACCOUNTS
    };


    public final static String[] LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    public final static String[] SMS = {
            Manifest.permission.SEND_SMS,
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.RECEIVE_WAP_PUSH,
            Manifest.permission.RECEIVE_MMS
    };

    public final static String[] PHONE = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.ADD_VOICEMAIL,
            Manifest.permission.USE_SIP
    };

    public final static String[] AUDIO = {
            Manifest.permission.RECORD_AUDIO,
    };

    public final static String[] CAMERA = {
            Manifest.permission.CAMERA
    };

    public final static String[] CALENDAR = {
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR
    };

    public final static String[] SENSORS = {
            Manifest.permission.BODY_SENSORS
    };

    /**
     * Permissions that exist only from a given API level; a name absent here counts as always
     * applicable. The capacity matches the eight entries put below.
     */
    private static final SimpleArrayMap<String, Integer> minSdkByPermission = new SimpleArrayMap<>(8);

    static {
        minSdkByPermission.put(Manifest.permission.ADD_VOICEMAIL, Build.VERSION_CODES.ICE_CREAM_SANDWICH);
        minSdkByPermission.put(Manifest.permission.BODY_SENSORS, Build.VERSION_CODES.KITKAT_WATCH);
        minSdkByPermission.put(Manifest.permission.READ_CALL_LOG, Build.VERSION_CODES.JELLY_BEAN);
        minSdkByPermission.put(Manifest.permission.READ_EXTERNAL_STORAGE, Build.VERSION_CODES.JELLY_BEAN);
        minSdkByPermission.put(Manifest.permission.USE_SIP, Build.VERSION_CODES.GINGERBREAD);
        minSdkByPermission.put(Manifest.permission.WRITE_CALL_LOG, Build.VERSION_CODES.JELLY_BEAN);

        minSdkByPermission.put(Manifest.permission.SYSTEM_ALERT_WINDOW, Build.VERSION_CODES.M);
        minSdkByPermission.put(Manifest.permission.WRITE_SETTINGS, Build.VERSION_CODES.M);
    }

    private static boolean isGranted(final Context context, final String permission) {
        boolean granted = false;
        // The app-op path is taken only when the API level is at least 23 and the manufacturer
        // matches ignoring case; every other device uses the plain runtime check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !"Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            try {
                // A RuntimeException from the check leaves granted false, so a failing lookup
                // reads as not granted.
                granted = (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
            } catch (final RuntimeException rtex) {
                // treated as not granted
            }
        } else {
            granted = isGrantedOnXiaomi(context, permission);
        }

        return granted;
    }

    private static boolean isGrantedOnXiaomi(final Context context, final String permission) {
        // A permission with no matching app-op is reported as granted without checking the runtime
        // permission; below, noteOpNoThrow returning 0 is AppOpsManager's MODE_ALLOWED.
        final String op = AppOpsManagerCompat.permissionToOp(permission);
        if (op == null) {
            return true;
        }

        // both the app-op and the runtime permission have to allow it
        return (AppOpsManagerCompat.noteOpNoThrow(context, op, android.os.Process.myUid(), context.getPackageName()) == 0 &&
                ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean hasAll(final Context context, final String... permissions) {
        // A null or empty list returns false, yet a list whose every entry is skipped as not
        // applicable returns true.
        if (permissions == null || permissions.length < 1) {
            return false;
        }

        for (final String permission : permissions) {
            // For example, on an API level below 16 READ_CALL_LOG is skipped here and cannot block
            // a true result.
            if (!isRuntimeRequired(permission)) {
                continue;
            }
            if (!isGranted(context, permission)) {
                return false;
            }
        }

        return true;
    }

    private static boolean isRuntimeRequired(String permission) {
        final Integer minSdk = PermissionChecker.minSdkByPermission.get(permission);
        // True when the permission is unlisted or the running API level is at or above its listed
        // minimum.
        return minSdk == null || Build.VERSION.SDK_INT >= minSdk.intValue();
    }

    /**
     * Returns true as soon as any one permission needs a rationale and false for an empty array; a
     * null array throws when iterated.
     */
    public static boolean shouldShowRationale(final Activity context, final String... permissions) {
        for (final String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
                return true;
            }
        }

        return false;
    }

    /**
     * An empty result array counts as not granted; otherwise a single non-granted code makes the
     * result false.
     */
    public static boolean allGranted(final int... granted) {
        if (granted.length == 0) {
            return false;
        }

        for (int g : granted) {
            if (g != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

}

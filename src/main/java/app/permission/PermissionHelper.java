/*
 * Drives a runtime permission request through one shared static handler and a pending flag.
 * request either reports an immediate grant, asks the handler to show a rationale, or starts a
 * system request and sets pending; onRequestPermissionsResult must then be called with the result,
 * and it clears pending and routes the outcome to the granted, handleRequest or denied callback.
 * While pending is set, a new request does not ask the system again but hands the current grant
 * state to handleRequest. DirectRequestAction lets the handler start a request later with the same
 * pending bookkeeping.
 */
package app.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashMap;

import androidx.core.app.ActivityCompat;

public final class PermissionHelper {
    private final static DirectRequestAction directAction = new DirectRequestAction();
    /**
     * Replaced on every request call that passes the null checks, so only the most recent caller's
     * handler receives results.
     */
    private static RequestHandler handler;
    /**
     * True from a system request until a result arrives; shared by all callers.
     */
    private static boolean pending;

    public static synchronized void request(final int requestCode, final Activity target, final RequestHandler handler, final String... permissions) {
        if (target == null || permissions == null) {
            return;
        }

        PermissionHelper.handler = handler;

        // Below API 23 permissions are granted at install, so the handler is told they are granted
        // without any check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (PermissionHelper.handler != null) {
                PermissionHelper.handler.onPermissionsGranted(requestCode, permissions);
            }
            pending = false;
            return;
        }

        // A request is still outstanding: results are rebuilt from the current grant state and
        // passed with PENDING, and pending stays set.
        if (pending) {
            HashMap<String, Integer> results = PermissionHelper.toResultMap(target, permissions, null);

            final int[] resultsArray = new int[results.size()];
            for (int i = 0; i < resultsArray.length; i++) {
                resultsArray[i] = results.get(permissions[i]);
            }

            if (handler != null) {
                handler.handleRequest(directAction, target, requestCode, permissions, resultsArray, RequestSource.PENDING);
            }
        } else if (PermissionChecker.hasAll(target, permissions)) {
            if (PermissionHelper.handler != null) {
                PermissionHelper.handler.onPermissionsGranted(requestCode, permissions);
            }
            pending = false;
        } else if (PermissionChecker.shouldShowRationale(target, permissions)) {
            if (PermissionHelper.handler != null) {
                PermissionHelper.handler.showRationale(directAction, target, requestCode, permissions);
            }
            pending = false;
        } else {
            ActivityCompat.requestPermissions(target, permissions, requestCode);
            // Stays set until onRequestPermissionsResult receives a result.
            pending = true;
        }
    }

    public static HashMap<String, Integer> toResultMap(final Activity target, final String[] requestedPermissions, int[] resultsArray) {
        if (requestedPermissions == null) {
            return null;
        }

        // Example: three names with a null or two-entry result array get a fresh three-entry
        // array, each code taken from hasAll on that one name.
        if (resultsArray == null || resultsArray.length != requestedPermissions.length) {
            // missing or mismatched results: rebuild them from the current grant state
            final int fakeResultsArray[] = new int[requestedPermissions.length];
            for (int i = 0; i < fakeResultsArray.length; i++) {
                fakeResultsArray[i] = PermissionChecker.hasAll(target, requestedPermissions[i]) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            }

            resultsArray = fakeResultsArray;
        }

        final HashMap<String, Integer> map = new HashMap<String, Integer>(requestedPermissions.length);
        for (int i = 0; i < requestedPermissions.length; i++) {
            try {
                map.put(requestedPermissions[i], resultsArray[i]);
            } catch (ArrayIndexOutOfBoundsException ex) {
                break;
            }
        }

        return map;
    }

    public static void onRequestPermissionsResult(final Activity target, final int requestCode, final String[] requestedPermissions, final int[] granted) {
        // Empty arrays clear pending but fire no callback.
        if (requestedPermissions.length < 1 || granted.length < 1) {
            pending = false;
            return;
        }

        // Without a handler the call returns before clearing pending, so pending stays set.
        if (handler == null) {
            return;
        }

        pending = false;

        // A grant is reported if the delivered codes are all granted or if a fresh hasAll check
        // passes, so codes that disagree with the current state still yield a grant when hasAll
        // does.
        if (PermissionChecker.allGranted(granted) || PermissionChecker.hasAll(target, requestedPermissions)) {
            handler.onPermissionsGranted(requestCode, requestedPermissions);
        } else if (PermissionChecker.shouldShowRationale(target, requestedPermissions)) {
            handler.handleRequest(directAction, target, requestCode, requestedPermissions, granted, RequestSource.USER);
        } else {
            handler.onPermissionsDenied(requestCode, requestedPermissions, granted);
        }
    }

    @FunctionalInterface
    public interface RequestAction {
        void requestPermissions(final Activity target, final int requestCode, String... permissions);
    }

    public interface RequestHandler {
        void handleRequest(RequestAction action, Activity target, int requestCode, String[] permissions, int[] granted, RequestSource source);

        void showRationale(RequestAction action, Activity target, int requestCode, String[] permissions);

        void onPermissionsDenied(int requestCode, String[] permissions, int[] granted);

        void onPermissionsGranted(int requestCode, String[] permissions);
    }

    /**
     * USER tags results delivered to onRequestPermissionsResult; PENDING tags a request made while
     * an earlier one was outstanding.
     */
    public enum RequestSource {USER, PENDING}

    private static final class DirectRequestAction implements RequestAction {
        @Override
        public void requestPermissions(final Activity target, final int requestCode, String... permissions) {
            ActivityCompat.requestPermissions(target, permissions, requestCode);
            // Sets pending just as request does after asking the system, so the next request call
            // takes the pending path until a result arrives.
            PermissionHelper.pending = true;
        }
    }
}

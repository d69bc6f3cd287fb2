/*
 * Checks one runtime permission and calls the activity's onPermissionGranted at once if it is
 * held; otherwise it asks the system. The activity must then pass the answer back through
 * actionOnPermissionGranted from its onRequestPermissionsResult. A refusal shows PermissionDialog
 * with the permission name in its arguments.
 */
package abs.pa.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import abs.pa.activity.dialogs.PermissionDialog;

/**
 * Asks for a runtime permission and hands the action to the activity once it is granted; where
 * the user refused it, PermissionDialog explains how to grant it by hand.
 */
public class PermissionsUtil {

	public static final int REQUEST_STORAGE = 1;

	public interface PermissionListener {
		void onPermissionGranted(PermissionsUtil permissionsUtil);
	}

	/**
	 * The activity must implement PermissionListener.
	 */
	public static void checkPermissionAndDoAction(Activity activity, int requestCode) {
		// Whatever the request code, the permission checked is write-storage.
		String permission = getPermission(requestCode);
		if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
			((PermissionListener) activity).onPermissionGranted(new PermissionsUtil());
		} else {
			// The answer arrives later in the activity's onRequestPermissionsResult, not here.
			ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
		}
	}

	public static void actionOnPermissionGranted(int requestCode, int[] grantResults, Activity activity, int expectedRequestCode) {
		// Results for other request codes are ignored, so an activity can call this once for each
		// code it expects.
		if (requestCode != expectedRequestCode) {
			return;
		}
		// An empty result array, which the system sends when the request is interrupted, counts as
		// a refusal.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			((PermissionListener) activity).onPermissionGranted(new PermissionsUtil());
		} else {
			PermissionDialog dialog = new PermissionDialog();
			Bundle args = new Bundle();
			args.putString(PermissionDialog.PARAM_PERMISSION_NAME, getPermission(requestCode));
			dialog.setArguments(args);
			// The cast requires an AppCompatActivity; the tag permissionDialog lets callers and
			// tests find the dialog.
			dialog.show(((AppCompatActivity) activity).getSupportFragmentManager(), "permissionDialog");
		}
	}

	private static String getPermission(int requestCode) {
		return Manifest.permission.WRITE_EXTERNAL_STORAGE;
	}
}

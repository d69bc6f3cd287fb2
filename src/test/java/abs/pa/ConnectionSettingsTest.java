/*
 * Robolectric tests of the settings screen opened from the login screen. They cover saving and
 * validating the connection fields, read-only viewing behind the settings password, the connection
 * test over SOAP and REST, emptying the database, and the encrypted export. openSettings taps the
 * login screen's settings button, fills the password dialog when asked, and follows the started
 * activity. The export test decrypts the written file with the salt, IV and key layout the app
 * uses, then opens the result as SQLite to read a stored preference.
 */
package abs.pa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import abs.pa.activity.LogInActivity;
import abs.pa.activity.SettingsActivity;
import abs.pa.db.DatabaseHelper;
import abs.pa.essentials.PackingAssistantApp;
import abs.pa.util.PermissionsUtil;

@RunWith(RobolectricTestRunner.class)
public class ConnectionSettingsTest extends AppTestBase {

	/**
	 * Every input and action that view mode must disable; the first test checks each one.
	 */
	private static final int[] FIELDS = {R.id.editHostIP, R.id.editPort, R.id.editPlantCode, R.id.editCustomPath, R.id.switchSecureConnection,
			R.id.switchMobileRestServices, R.id.switchCustomWebPath, R.id.switchDebugMode, R.id.btnExportDB, R.id.btnEmptyDB};

	/** Taps settings on the login screen; typed goes into the settings-password dialog when one is stored. */
	private SettingsActivity openSettings(String typed) throws Exception {
		// A new login activity is built on each call, so openSettings can be used more than once
		// in one test.
		Activity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
		login.findViewById(R.id.btnSettings).performClick();
		if (typed != null) {
			// The password EditText is the first child of the AlertDialog's custom frame, which is
			// how it is reached here.
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText(typed);
			clickButton(dialog, DialogInterface.BUTTON_POSITIVE);
		}
		// follow waits for the login screen to start SettingsActivity and fails if a different
		// activity starts.
		return follow(login, SettingsActivity.class);
	}

	private static void type(Activity screen, String host, String port, String plant) {
		((EditText) screen.findViewById(R.id.editHostIP)).setText(host);
		((EditText) screen.findViewById(R.id.editPort)).setText(port);
		((EditText) screen.findViewById(R.id.editPlantCode)).setText(plant);
	}

	private static void check(Activity screen, int id, boolean on) {
		((Switch) screen.findViewById(id)).setChecked(on);
	}

	private static AlertDialog clickButton(AlertDialog dialog, int which) {
		// Idling the main looper after the click lets posted work, such as toasts and dismissals,
		// run before the test checks it.
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	private static String error(Activity screen, int layoutId) {
		CharSequence error = ((TextInputLayout) screen.findViewById(layoutId)).getError();
		// Null means the TextInputLayout shows no error.
		return error == null ? null : error.toString();
	}

	@Test
	public void saveStoresEveryValueAndViewModeShowsThemDisabled() throws Exception {
		SettingsActivity settings = openSettings(null);
		type(settings, "127.0.0.1", "8080", "PLANT1");
		for (int id : new int[]{R.id.switchSecureConnection, R.id.switchMobileRestServices, R.id.switchCustomWebPath, R.id.switchDebugMode}) {
			check(settings, id, true);
		}
		((EditText) settings.findViewById(R.id.editCustomPath)).setText("custom");
		// Saving must finish the screen, confirm with a toast, and store each switch as the text
		// true.
		shadowOf(settings).clickMenuItem(R.id.actionSaveSettings);
		assertTrue(settings.isFinishing());
		assertEquals(text(R.string.msgAllConfigSaved), lastToast());
		String[] keys = {"HOSTIP", "PORTNUMBER", "PLANTCODE", "SECURECONNECTION", "MOBILERESTSERVICE", "CUSTOMWEBPATH", "CUSTOMPATH", "DEBUGMODE"};
		String[] values = {"127.0.0.1", "8080", "PLANT1", "true", "true", "true", "custom", "true"};
		for (int i = 0; i < keys.length; i++) {
			assertEquals(keys[i], values[i], PackingAssistantApp.getDevicePreferencesValue(keys[i]));
		}

		// With a settings password stored, a wrong entry still opens settings, but shows the saved
		// values with every listed field disabled.
		PackingAssistantApp.setDevicePreferencesValue("SETTINGSPASSWORDPA", "1234");
		SettingsActivity view = openSettings("guess");
		assertEquals("127.0.0.1", ((TextView) view.findViewById(R.id.editHostIP)).getText().toString());
		assertEquals("custom", ((TextView) view.findViewById(R.id.editCustomPath)).getText().toString());
		assertTrue(((Switch) view.findViewById(R.id.switchDebugMode)).isChecked());
		for (int id : FIELDS) {
			// The resource entry name is the assertion message, so a failure names the field that
			// was left enabled.
			assertFalse(view.getResources().getResourceEntryName(id), view.findViewById(id).isEnabled());
		}
	}

	@Test
	public void saveRefusesEmptyFieldsAndKeepsTheScreen() throws Exception {
		SettingsActivity settings = openSettings(null);
		type(settings, "", "", "");
		// Three empty required fields, plus the custom-path switch on with an empty path, give
		// four errors at once, and nothing is saved.
		check(settings, R.id.switchCustomWebPath, true);
		shadowOf(settings).clickMenuItem(R.id.actionSaveSettings);
		assertFalse(settings.isFinishing());
		assertEquals(text(R.string.msgEmptyHostIP), error(settings, R.id.inputHostIP));
		assertEquals(text(R.string.msgEmptyPort), error(settings, R.id.inputPort));
		assertEquals(text(R.string.msgEmptyPlantCode), error(settings, R.id.inputPlantCode));
		assertEquals(text(R.string.msgEmptyWebServicePath), error(settings, R.id.inputCustomPath));
		// CUSTOMWEBPATH was never written, so it reads as an empty string; true or false would
		// mean a save took place.
		assertEquals("", PackingAssistantApp.getDevicePreferencesValue("CUSTOMWEBPATH"));

		type(settings, "127.0.0.1", "8080", "PLANT1");
		// With the switch off, the empty custom path is no longer required, so the save goes
		// through.
		check(settings, R.id.switchCustomWebPath, false);
		shadowOf(settings).clickMenuItem(R.id.actionSaveSettings);
		assertTrue(settings.isFinishing());
		assertEquals("false", PackingAssistantApp.getDevicePreferencesValue("CUSTOMWEBPATH"));
	}

	@Test
	public void testConnectionOverSoapAndRestAnswersOkOrShowsConnectionError() throws Exception {
		int deadPort;
		// Binding port 0 and then closing the socket yields a port that nothing listens on.
		try (ServerSocket socket = new ServerSocket(0)) {
			deadPort = socket.getLocalPort();
		}
		SettingsActivity settings = openSettings(null);
		for (boolean rest : new boolean[]{false, true}) {
			check(settings, R.id.switchMobileRestServices, rest);
			for (int port : new int[]{server.getPort(), deadPort}) {
				// The live server port must give the OK toast and the closed port the connectivity
				// error, in both SOAP and REST mode.
				String expected = text(port == deadPort ? R.string.CODE_DEVICE_CONNECTIVITY : R.string.CODE_TEST_CONNECTION_OK);
				// Resetting first keeps lastToast null until this round's toast appears, so
				// waitFor cannot match the previous round's toast.
				ShadowToast.reset();
				type(settings, "127.0.0.1", String.valueOf(port), "PLANT1");
				shadowOf(settings).clickMenuItem(R.id.actionTestConnection);
				waitFor(() -> lastToast() != null);
				assertEquals("rest " + rest, expected, lastToast());
			}
		}
	}

	@Test
	public void emptyDatabaseAsksFirstThenClearsAllButDevicePreferences() throws Exception {
		connect(false);
		Activity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
		// A SOAP login fills the local tables; the test waits only until the next activity is
		// started and does not open it.
		typeLogin(login, "packer", "packer1");
		waitFor(() -> shadowOf(login).getNextStartedActivity() != null);
		// Sets the current-work preferences so the test can see the emptying step reset them.
		PackingAssistantApp.setDevicePreferencesValue("CURRENTPACKINGNOTENO", "5001");
		PackingAssistantApp.setDevicePreferencesValue("CURRENTSELECTEDDEPID", "10");
		PackingAssistantApp.setDevicePreferencesValue("CURRENTCONTAINER", "C-1002");
		// Types the settings password stored by the login into the settings dialog.
		SettingsActivity settings = openSettings(PackingAssistantApp.getDevicePreferencesValue("SETTINGSPASSWORDPA"));
		DatabaseHelper db = DatabaseHelper.getInstance();

		settings.findViewById(R.id.btnEmptyDB).performClick();
		// Answering no leaves the one user row and the current packing note untouched.
		clickButton((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, db.getPASystemUserDbManager().countOf());
		assertEquals("5001", PackingAssistantApp.getDevicePreferencesValue("CURRENTPACKINGNOTENO"));

		settings.findViewById(R.id.btnEmptyDB).performClick();
		AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(text(R.string.msgEraseDB), ((TextView) question.findViewById(android.R.id.message)).getText().toString());
		clickButton(question, DialogInterface.BUTTON_POSITIVE);
		// Answering yes empties the user, department and configuration tables together.
		assertEquals(0, db.getPASystemUserDbManager().countOf() + db.getPlantDepartmentDbManager().countOf() + db.getConfigurationDBManager().countOf());
		// Device preferences remain: the port is still the server's, while the three current-work
		// keys go back to -1.
		assertEquals(String.valueOf(server.getPort()), PackingAssistantApp.getDevicePreferencesValue("PORTNUMBER"));
		for (String key : new String[]{"CURRENTPACKINGNOTENO", "CURRENTSELECTEDDEPID", "CURRENTCONTAINER"}) {
			assertEquals(key, "-1", PackingAssistantApp.getDevicePreferencesValue(key));
		}
	}

	@Test
	public void exportAsksPermissionAndPasswordThenWritesTheEncryptedDatabase() throws Exception {
		File download = new File("/sdcard/Download");
		// The folder is created first so the export has somewhere to write.
		download.mkdirs();
		connect(false);
		SettingsActivity settings = openSettings(null);

		settings.findViewById(R.id.btnExportDB).performClick();
		// Without the permission, the first tap only requests it under REQUEST_STORAGE.
		assertEquals(PermissionsUtil.REQUEST_STORAGE, shadowOf(settings).getLastRequestedPermission().requestCode);
		// The test answers the request itself with a denial, which must show the permission
		// dialog.
		settings.onRequestPermissionsResult(PermissionsUtil.REQUEST_STORAGE, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new int[]{PackageManager.PERMISSION_DENIED});
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(settings.getSupportFragmentManager().findFragmentByTag("permissionDialog"));

		// Once the permission is granted, the tap goes straight to the password dialog.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		settings.findViewById(R.id.btnExportDB).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// OK with an empty password sets an error on the field and keeps the dialog open.
		AlertDialog passwordDialog = clickButton((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		EditText password = passwordDialog.findViewById(R.id.etPassword);
		assertEquals(text(R.string.msgEnterPassword), password.getError().toString());
		assertTrue(passwordDialog.isShowing());
		password.setText("secret");
		clickButton(passwordDialog, DialogInterface.BUTTON_POSITIVE);

		// The export finishes asynchronously, and the message dialog appearing marks its end.
		waitFor(() -> settings.getSupportFragmentManager().findFragmentByTag("simpleMessageDialog") != null);
		// The name starts with the app name, a version and the plant code from the settings, so
		// exactly one file must match.
		File[] exported = download.listFiles((dir, name) -> name.startsWith("PackingAssistantAndroid_v1.0_Plant_PLANT1_"));
		assertEquals(1, exported.length);
		String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
		assertTrue(message, message.contains(exported[0].getPath()));

		byte[] file = Files.readAllBytes(exported[0].toPath());
		exported[0].delete();
		// Same layout as AESCripto.encryptFile: 16 salt bytes, then 16 IV bytes, then the cipher
		// text, under a 256-bit PBKDF2 key from 10000 iterations.
		byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
				.generateSecret(new PBEKeySpec("secret".toCharArray(), Arrays.copyOf(file, 16), 10000, 256)).getEncoded();
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOfRange(file, 16, 32)));
		File copy = File.createTempFile("export", ".db");
		Files.write(copy.toPath(), cipher.doFinal(file, 32, file.length - 32));
		// Opening the decrypted bytes as SQLite and finding PLANTCODE in DevicePreferencesDTO
		// shows the export holds the app database, device preferences table included.
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			 Cursor cursor = db.rawQuery("SELECT propertyValue FROM DevicePreferencesDTO WHERE propertyName = ?", new String[]{"PLANTCODE"})) {
			assertTrue(cursor.moveToFirst());
			assertEquals("PLANT1", cursor.getString(0));
		}
		copy.delete();
	}
}

/*
 * Runs the app once the way a launch does, against local servers on free ports, and reports the
 * first screen after the splash as text and as a PNG. The print server starts first because the
 * back end is given its port. The host, port, plant and transport preferences are set before the
 * splash is built, so the app finds them when it starts. The splash's started intent names the
 * next activity, which is built from that intent and idled. Its view tree is then printed,
 * measured, laid out and drawn at 720 by 1280.
 */
package abs.pa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import abs.pa.activity.SplashScreenActivity;
import abs.pa.essentials.PackingAssistantApp;
import standin.AbsServer;
import standin.PrintServer;

/**
 * The app's start (README): starts the back-end and print-server stand-ins on loopback, points the
 * connection settings at them, then does what tapping the app's icon does: the manifest's
 * Application is created, the launcher activity starts, the splash delay passes. Prints the screen
 * that shows with its texts and writes it to target/start-screen.png.
 * Run: mvn test -Dtest=StartApp [-Drest=true]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Port 0 is passed in, and the port actually bound is read back through getPort.
		PrintServer printServer = PrintServer.start(0);
		AbsServer server = AbsServer.start(0, printServer.getPort());
		PackingAssistantApp.setDevicePreferencesValue("HOSTIP", "127.0.0.1");
		PackingAssistantApp.setDevicePreferencesValue("PORTNUMBER", String.valueOf(server.getPort()));
		PackingAssistantApp.setDevicePreferencesValue("PLANTCODE", "PLANT1");
		// Boolean.getBoolean is true only when the system property rest equals true, so
		// -Drest=true selects REST and anything else selects SOAP.
		PackingAssistantApp.setDevicePreferencesValue("MOBILERESTSERVICE", String.valueOf(Boolean.getBoolean("rest")));
		System.out.println("Back end (stand-in) on 127.0.0.1:" + server.getPort() + ", print server on 127.0.0.1:" + printServer.getPort()
				+ (Boolean.getBoolean("rest") ? " over REST" : " over SOAP") + "; log in as packer / packer1");

		Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// Advances the main looper's clock by 1.5 s so the splash's delayed start runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Intent next = shadowOf(splash).getNextStartedActivity();
		// Builds the started screen from the intent's class name and passes the intent, so the
		// screen sees the intent it was started with.
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("Screen: " + screen.getClass().getSimpleName());
		View root = screen.getWindow().getDecorView();
		printTexts(root);
		// The decor view has to be measured and laid out before drawing, or it has no size to draw
		// into.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target directory must already exist, because FileOutputStream does not create
		// directories.
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/start-screen.png");
		server.stop();
		printServer.stop();
	}

	private static void printTexts(View view) {
		// A view that is not visible is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			String hint = textView.getHint() != null ? " (" + textView.getHint() + ")" : "";
			// An empty field is printed only when it carries a hint.
			if (textView.getText().length() > 0 || !hint.isEmpty()) {
				System.out.println("  " + view.getClass().getSimpleName() + ": " + textView.getText() + hint);
			}
		}
		// A TextView is not a ViewGroup, so only containers recurse into their children.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}

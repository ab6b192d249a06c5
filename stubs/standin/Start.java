package standin;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.app.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start on this machine, standing in for the host: it starts the two stand-in
 * servers (PortalServer on port 8080, GameServer on port 9100), points the client at them with the
 * system properties server.host and game.host, and launches LoginActivity, the launcher, with
 * Robolectric playing the device. It then prints what the screen shows: each shown text view,
 * button and edit field with its id name and text.
 *
 * Run: mvn -q process-test-classes exec:java -Dexec.mainClass=standin.Start -Dexec.classpathScope=test
 */
public class Start {

	public static void main(String[] args) throws Exception {
		PortalServer portal = new PortalServer(8080);
		portal.start();
		GameServer game = new GameServer(9100, portal);
		game.start();
		System.setProperty("server.host", "127.0.0.1:" + portal.getPort());
		System.setProperty("game.host", "127.0.0.1:" + game.getPort());
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result result = new JUnitCore().run(Screen.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		game.stop();
		portal.stop();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** LoginActivity on the Robolectric device. */
	@RunWith(RobolectricTestRunner.class)
	@Config(sdk = 35)
	public static class Screen {

		@Test
		public void show() throws InterruptedException {
			Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
			// the notice and the update check come from the portal on threads of their own
			for (int i = 0; i < 30; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(100);
			}
			shadowOf(Looper.getMainLooper()).idle();
			StringBuilder out = new StringBuilder();
			out.append("\n==== ").append(activity.getClass().getSimpleName()).append(" shows ====\n");
			print(activity.getWindow().getDecorView(), out);
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				out.append("---- dialog ----\n");
				print(dialog.getWindow().getDecorView(), out);
			}
			String toast = ShadowToast.getTextOfLatestToast();
			if (toast != null) {
				out.append("toast: ").append(toast).append('\n');
			}
			out.append("====");
			System.out.println(out);
		}

		private static void print(View view, StringBuilder out) {
			if (!view.isShown()) {
				return;
			}
			if (view instanceof TextView) {
				TextView text = (TextView) view;
				String shown = text.getText().toString().trim().replace("\n", String.format("%n%33s", ""));
				out.append(String.format("%-9s %-22s %s", kind(view), idName(view), shown));
				if (view instanceof EditText && text.getText().length() == 0 && text.getHint() != null) {
					out.append("(hint: ").append(text.getHint()).append(')');
				}
				out.append('\n');
			} else if (view instanceof ImageButton) {
				out.append(String.format("%-9s %s%n", kind(view), idName(view)));
			}
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				for (int i = 0; i < group.getChildCount(); i++) {
					print(group.getChildAt(i), out);
				}
			}
		}

		private static String kind(View view) {
			if (view instanceof EditText) {
				return "edit";
			}
			if (view instanceof android.widget.Button || view instanceof ImageButton) {
				return "button";
			}
			return "text";
		}

		private static String idName(View view) {
			if (view.getId() == View.NO_ID) {
				return "-";
			}
			try {
				return view.getResources().getResourceEntryName(view.getId());
			} catch (RuntimeException e) {
				return "#" + view.getId();
			}
		}
	}
}

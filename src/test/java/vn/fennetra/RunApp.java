/*
 * Launches the main activity under Robolectric with native graphics and gives its main looper 1.5
 * s to run posted work. It then walks the window's view tree, printing every visible text, and
 * draws that tree into a PNG. print() recurses depth-first and skips whole hidden subtrees.
 */
package vn.fennetra;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The app's start as a user sees it, not a test: launches the activity against the backend the setting
 * points at, prints the texts on the screen and writes target/screenshot.png. Run with
 * mvn -B -q test -Dtest=RunApp (the default test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

	@Test
	public void run() throws Exception {
		FenneTraFragmentActivity activity = Robolectric.buildActivity(FenneTraFragmentActivity.class).setup().get();
		// Robolectric's paused main looper runs delayed tasks only when idled, so the first screen
		// loads only during this window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		View root = activity.getWindow().getDecorView();
		System.out.println("Screen texts:");
		print(root);
		// The size comes from the decor view's layout. A zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screenshot.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}

	private static void print(View v) {
		// isShown is false when this view or any ancestor is not visible, so the whole hidden
		// branch is skipped.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String text = t.getText().toString();
			// An empty EditText prints its hint in brackets, so empty input fields still appear in
			// the output.
			if (text.isEmpty() && t instanceof EditText && t.getHint() != null) {
				text = "[" + t.getHint() + "]";
			}
			if (!text.isEmpty()) {
				System.out.println("  " + text);
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}

package com.lorsalix.android.queeryme;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command's host (start.sh): starts the app, then takes the arguments of
 * target/start-args.txt one by one (a text taps the view showing it, ID=VALUE types into the
 * EditText with that id, or else NAME=VALUE into the first EditText after the text NAME, "back"
 * presses Back), printing the screen's text and saving a screenshot after each step.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		File args = new File("target/start-args.txt");
		List<String> steps = args.exists() ? Files.readAllLines(args.toPath()) : new ArrayList<String>();
		PrintStream out = new PrintStream(new File("target/start-output.txt"), "UTF-8");
		AppDriver app = new AppDriver().start();
		show(app, out, 0, "start");
		int n = 1;
		for (String step : steps) {
			if (step.isEmpty()) {
				continue;
			}
			int intents = app.handedOn.size();
			if (step.equals("back")) {
				app.back();
			} else if (step.matches("[^=]+=.*")) {
				app.type(step.substring(0, step.indexOf('=')), step.substring(step.indexOf('=') + 1));
			} else {
				app.tap(step);
			}
			for (int i = intents; i < app.handedOn.size(); i++) {
				out.println("(handed to the system) " + app.handedOn.get(i) + " " + app.handedOn.get(i).getExtras());
			}
			show(app, out, n++, step);
		}
		out.close();
	}

	private static void show(AppDriver app, PrintStream out, int n, String step) throws Exception {
		String shot = "target/step-" + n + ".png";
		app.screenshot(shot);
		out.println("=== " + n + ": " + step + "  (" + shot + ")");
		out.println(app.screenText());
	}
}

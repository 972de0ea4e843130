/*
 * Renders the main screen once the home feed has loaded and saves it. The decor view is drawn into
 * an ARGB_8888 bitmap the size of its laid-out root.
 */
package com.quaviza.nbvolunteer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

/**
 * The start command (README): launches the app against the portal stand-in, prints the main screen's
 * visible texts once the home feed has loaded and writes a screenshot to target/screenshots/main.png.
 * Not part of the test run (its name matches no test pattern): mvn test -Dtest=StartApp
 */
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		MainActivity main = launch();
		// The footer's parent in the home tab's activity becoming visible is taken as the sign
		// that the feed has loaded.
		View more = (View) main.getLocalActivityManager().getActivity("1").findViewById(R.id.btn_more_footer).getParent();
		waitFor("the home feed", () -> more.getVisibility() == View.VISIBLE);
		View root = main.getWindow().getDecorView().getRootView();
		System.out.println("Main screen: " + texts(root));
		// createBitmap throws for a zero width or height, so the root must already be laid out.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screenshots/main.png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}

/*
 * Runs LieActivity through setup and gives its LieView a bitmap surface, then lets the main looper
 * run. It then composes one image from the view's posted frame, placed at the view's position,
 * with the window content drawn over it. The surface and the activity are torn down afterwards.
 */
package com.torneto.liedetector;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android would and writes what its screen shows to target/screen.png.
 * Run with: mvn -B -ntp test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void launch() throws Exception {
		ActivityController<LieActivity> controller = Robolectric.buildActivity(LieActivity.class).setup();
		LieActivity activity = controller.get();
		SurfaceShadow.BitmapHolder holder = SurfaceShadow.startSurface(activity.lieView);
		shadowOf(Looper.getMainLooper()).idle();
		// nextFrame waits for a frame begun after this point, so the picture shows the state after
		// the looper ran.
		Bitmap picture = holder.nextFrame();

		View content = activity.findViewById(android.R.id.content);
		Bitmap screen = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		canvas.drawBitmap(picture, activity.lieView.getLeft(), activity.lieView.getTop(), null);
		// The surface picture has to go first, so that drawing the content afterwards leaves the
		// other views on top of it.
		content.draw(canvas);
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		activity.lieView.surfaceDestroyed(holder);
		controller.pause().stop().destroy();
	}
}

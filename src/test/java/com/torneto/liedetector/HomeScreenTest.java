/*
 * Checks the two home-screen entry points under Robolectric. Tapping the app widget's image must
 * start LieActivity. The live wallpaper engine must post a frame when its surface is sized and
 * another when it becomes visible, with the wallpaper drawable stretched to fill the surface.
 */
package com.torneto.liedetector;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenTest {
	final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void widgetTapOpensLieActivity() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int id = widgets.createWidget(LieWidgetProvider.class, R.layout.lie_appwidget);
		// The tap is seen only as an activity start that the shadow application records.
		widgets.getViewFor(id).findViewById(R.id.iv_widget).performClick();
		assertEquals(LieActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wallpaperDrawsItsImageScaledToTheSurfaceWhenSizedAndWhenVisible() {
		WallpaperService.Engine engine = Robolectric.setupService(LieWallpaperService.class).onCreateEngine();
		SurfaceShadow.BitmapHolder holder = ((SurfaceShadow.EngineShadow) Shadow.extract(engine)).holder;
		// The engine's holder draws on this bitmap, and lockCanvas gives null until it is set.
		holder.bitmap = Bitmap.createBitmap(600, 1000, Bitmap.Config.ARGB_8888);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 600, 1000);
		assertEquals(1, holder.posted);
		int wallpaper = BitmapFactory.decodeResource(app.getResources(), R.drawable.wallpaper).getPixel(0, 0);
		// Compares the bottom-right pixel of the 600 by 1000 frame with the drawable's top-left
		// pixel, so the image must reach the far corner.
		assertEquals(wallpaper, holder.frame.getPixel(599, 999));
		engine.onVisibilityChanged(true);
		assertEquals(2, holder.posted);
	}
}

/*
 * Registered as Robolectric shadows, the holders here are what LieView and the wallpaper engine
 * lock and post through. Tests read the copied frame and the post count by polling, since drawing
 * may happen on another thread, which the volatile fields allow for.
 */
package com.torneto.liedetector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Does Android's part for a surface, which Robolectric leaves out: the holders of SurfaceViews
 * and of wallpaper engines draw on a bitmap, and each post keeps a copy as the surface's picture.
 */
@Implements(SurfaceView.class)
public class SurfaceShadow extends ShadowSurfaceView {
	/**
	 * One holder per view, so getHolder and startSurface hand out the same object.
	 */
	final BitmapHolder holder = new BitmapHolder();

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Implements(WallpaperService.Engine.class)
	public static class EngineShadow {
		final BitmapHolder holder = new BitmapHolder();

		@Implementation
		public SurfaceHolder getSurfaceHolder() {
			return holder;
		}
	}

	public static class BitmapHolder extends FakeSurfaceHolder {
		Bitmap bitmap;
		volatile Bitmap frame;
		volatile int posted;

		@Override
		public Canvas lockCanvas() {
			// Gives null until a test sets the bitmap, so drawing code finds no surface before
			// then.
			return bitmap == null ? null : new Canvas(bitmap);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			// Copies the bitmap because the next draw reuses it.
			frame = bitmap.copy(Bitmap.Config.ARGB_8888, false);
			posted++;
		}

		/** Waits for a frame drawn wholly after this call. */
		Bitmap nextFrame() throws InterruptedException {
			// The target is two posts ahead because a post finishing now may have started drawing
			// earlier. The wait gives up after about five seconds and returns whatever frame is
			// there, which may be null.
			int target = posted + 2;
			for (int i = 0; i < 1000 && posted < target; i++)
				Thread.sleep(5);
			return frame;
		}
	}

	/** Gives the view a surface of its own size, as Android does once its window is laid out. */
	static BitmapHolder startSurface(LieView view) {
		BitmapHolder holder = ((SurfaceShadow) Shadow.extract(view)).holder;
		holder.bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.surfaceCreated(holder);
		view.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
		return holder;
	}
}

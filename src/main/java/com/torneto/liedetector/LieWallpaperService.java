/*
 * Runs a live wallpaper that shows one static picture scaled to the screen. The engine decodes the
 * picture when the surface size changes. It draws a single frame then and whenever the wallpaper
 * becomes visible; there is no animation loop. bitmapLock guards the bitmap between decoding and
 * drawing, and the bitmap is dropped when the surface is destroyed.
 */
package com.torneto.liedetector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class LieWallpaperService extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new WallpaperEngine();
	}
	
	final private class WallpaperEngine extends Engine {
		
		private int width;
		private int height;	
		private Bitmap bitmap;
		private Paint paint;
		
		private Object bitmapLock = new Object();		
		
		public WallpaperEngine() {
			paint = new Paint();
	        paint.setAntiAlias(true);
	        paint.setColor(Color.WHITE);
	        paint.setStyle(Paint.Style.STROKE);
	        paint.setStrokeJoin(Paint.Join.ROUND);    
	        paint.setStrokeWidth(10f);
		}
		
		@Override
		public void onVisibilityChanged(boolean visible) {
			if (visible) {
				drawFrame();
			}
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Clearing the bitmap makes onSurfaceChanged decode it again for the next surface;
			// System.gc only requests a collection.
			bitmap = null;
			System.gc();
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			this.width = width;
			this.height = height;
			{
				// Decoded when absent or when the surface size changes, e.g. on rotation.
				if(bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
					synchronized (bitmapLock) {
						DebugLog.log("Loading bitmap w="+this.width+" h="+this.height);
						bitmap = BitmapLoader.decodeScaled(getResources(), R.drawable.wallpaper, this.width , this.height);	
					}
					drawFrame();
				}
			}
			super.onSurfaceChanged(holder, format, width, height);
		}
		
		/**
		 * Posts one frame. Nothing is drawn when no canvas or bitmap is available, and a locked
		 * canvas is always unlocked.
		 */
		private void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			try {
				c = holder.lockCanvas();
				synchronized (bitmapLock) {				
					if(c != null && bitmap != null) {
						c.drawBitmap(bitmap, 0, 0, paint);	
					}
				}
			} finally {
				if (c != null) {
					holder.unlockCanvasAndPost(c);
				}
			}
		}		
	}	
}

/*
 * Renders an interactive scanner screen on a SurfaceView with its own drawing thread. A press
 * inside a target rectangle starts a bar sweeping over a band of the screen, with vibration.
 * Lifting the finger shows one of two full-screen images, picked by which half of the band the bar
 * was in. Surface callbacks start the thread, size every bitmap and text layout from the ratio
 * constants, and stop the thread. Releases also update stored counters and may call into the
 * activity.
 */
package com.torneto.liedetector;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class LieView extends SurfaceView implements SurfaceHolder.Callback {
	Context context;
	SurfaceHolder holder;
	Resources resources;
	Bitmap background;
	Bitmap scanner;
	Bitmap truthImage;
	Bitmap falseImage;
	RenderThread renderThread;
	SizeListener sizeListener;
	Vibrator vibrator;
	Paint paint;
	TextPaint textPaint;
  long touchTime;
	/**
	 * Subtracted from each bar position so the scanner bitmap is centered on it rather than
	 * hanging below it.
	 */
	int scannerHalfHeight;
	int height;
	int width;
	StaticLayout processingLayout;
	StaticLayout pressLayout;
	int	layoutTop;
	int	layoutHeight;
	int sidePadding;
	String pressText;
	String appName;
	String processingText;	
	LieActivity activity;
	
	/**
	 * Fractions of view width (x) and height (y). The touch four bound where a press starts a
	 * scan, the scan pair bounds the bar's travel, and the layout pair bounds the text band.
	 */
	final float touchLeftRatio = 0.30375f;
	final float touchRightRatio = 0.69375f;
	final float touchTopRatio = 0.5359375f;
	final float touchBottomRatio = 0.8695313f;
	final float scanTopRatio = 0.5179688f;
	final float scanBottomRatio = 0.88359374f;
	final float layoutTopRatio = 0.4125f;
	final float layoutBottomRatio = 0.50625f;
	final float sidePaddingRatio = 0.03f;
	
	private final static long vibrationPattern[] = {0, 100, 100};
	
	/**
	 * A press in the rectangle moves any state to scanning. Release moves scanning to result,
	 * cancel moves scanning to idle, and result lasts until the next press.
	 */
	final class RenderThread extends Thread {
		
		boolean running;
		private boolean bouncingUp; 
		private int scanRange;
		private int startY;
		private int endY;
		private long scanStartTime;
		/**
		 * Updated on every scanning frame and read on release, so it reflects the last frame drawn
		 * before the finger lifted.
		 */
		private boolean truthPhase;
		
		final int STATE_IDLE = 0;
		final int STATE_SCANNING = 1;
		final int STATE_RESULT = 2;
		
		int state;
		
		RenderThread(){
			bouncingUp=false;
			running = true;
			state = STATE_IDLE;
		}
	
		public final void setScanRange(int y1,int y2) {
			this.startY = y1;
			this.endY = y2;
			scanRange = endY - startY;
			DebugLog.log("y1="+y1+" y2="+y2);
		}

		public final void stopRunning() {
			this.running = false;
		}
	
		@Override
		public final void run() {			
			Canvas c = null;
			while (running) {
				long time;
				try {
					if(holder == null)
						continue;						
					c = holder.lockCanvas();
					if(c == null)
						continue;
					synchronized (holder) {
						if(surfaceReady) {
							c.drawBitmap(background, 0, 0, paint);
							switch(state)
							{
								case STATE_IDLE:
									drawLayout(c, pressLayout);
									break;
								
								case STATE_SCANNING:
									// The scanner bar bounces between startY and endY, one pass every 1.5 s
									time = System.currentTimeMillis() - scanStartTime;
									// Flipping direction and restarting the clock keeps time
									// within 0 to 1500, so y stays within 0 to scanRange.
									if(time > 1500) {
										bouncingUp = !bouncingUp;
										scanStartTime = System.currentTimeMillis();
										time = 0;
									}								
									int y;
									// Example: height 1000 gives startY 517, endY 883 and
									// scanRange 366. At 750 ms y = 183, exactly half, where
									// truthPhase is false in both directions because both tests
									// are strict.
									y = (int) ((time * scanRange) / 1500);							
									if(bouncingUp) {
										c.drawBitmap(scanner, 0, endY - y - scannerHalfHeight, paint);
										// In both directions truthPhase is true while the bar is in
										// the upper half of the range.
										truthPhase = y > scanRange / 2;
										DebugLog.log("Rysuje do gory na"+ (endY - y));
									}
									else {
										c.drawBitmap(scanner, 0, startY + y - scannerHalfHeight, paint);
										truthPhase = y < scanRange / 2;
										DebugLog.log("Rysuje w dol na"+ (startY + y));
									}
									drawLayout(c, processingLayout);
									break;
								
								case STATE_RESULT:
									c.drawBitmap(truthPhase?truthImage:falseImage, 0, 0, paint);
									drawLayout(c, pressLayout);
									break;
							}									
						}
					}
				} finally {
					if (c != null)
						holder.unlockCanvasAndPost(c);
				}
			}
		}
		
		/**
		 * Indents the layout by sidePadding and centers it vertically in the text band; save and
		 * restore undo the translation for later draws.
		 */
		private void drawLayout(Canvas canvas, StaticLayout layout)
		{
			canvas.save();							
			canvas.translate(sidePadding, layoutTop+(layoutHeight - layout.getHeight())/2);							
			layout.draw(canvas);
			canvas.restore();
		}
		
		/**
		 * With bouncingUp false the bar starts at startY and moves down. A press in the result
		 * state starts a fresh scan too.
		 */
		public final void startScan(long time)
		{
			bouncingUp=false;  	
			scanStartTime = time; 
			state = STATE_SCANNING;				
			// Repeats the pattern until cancelled
			vibrator.vibrate(vibrationPattern,0);		
		}
		
		public final void onCancelTouch()
		{
			// A cancelled press ends the scan with no result.
			if(state==STATE_SCANNING)
				state = STATE_IDLE;
			vibrator.cancel();
		}
		
		/**
		 * onTouchEvent calls this for every release, even one that started no scan, so the stored
		 * engage count grows on each lift.
		 */
		public final void onStopTouch()
		{
			DebugLog.log("Truth="+truthPhase);
			if(state==STATE_SCANNING)
				state = STATE_RESULT;						
			vibrator.cancel();
			
			// engageAmount keeps the count from before this release, so the dialog branch below
			// needs at least two earlier releases.
			int engageAmount = DetectorPrefs.getEngageAmount(context);
			SharedPreferences.Editor engageEditor = context.getSharedPreferences(DetectorPrefs.NAME, Context.MODE_PRIVATE).edit();
			engageEditor.putInt(DetectorPrefs.ENGAGE_AMOUNT, engageAmount + 1);
			engageEditor.commit();
			
			if (activity != null) {
				SharedPreferences prefs = context.getSharedPreferences(DetectorPrefs.NAME, Context.MODE_PRIVATE);
				long lastTimeAds = prefs.getLong(DetectorPrefs.LAST_TIME_ADS, 0);
				// Refresh the ad at most once every 50 seconds
				if(System.currentTimeMillis() - lastTimeAds > 50000) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putLong(DetectorPrefs.LAST_TIME_ADS, System.currentTimeMillis());
					editor.commit();
					activity.refreshAd(); 
				}
				else if(engageAmount>1) {					
					if(DetectorPrefs.getOtherGamesCounter(context) == 0) {
						activity.showDialog(3);
					}
					else {
						DetectorPrefs.setOtherGamesCounter(context, Math.max(DetectorPrefs.getOtherGamesCounter(context)-1, 0));	
					}
				}
			}			
		}
}
  
	public LieView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public LieView(Context context) {
		super(context);
		init();
	}
	
	public final void setActivity(LieActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * If the surface is already sized, the height is reported at once; otherwise surfaceChanged
	 * reports it.
	 */
	public final void setSizeListener(SizeListener sizeListener) {
		this.sizeListener = sizeListener;
		if(surfaceReady)
			sizeListener.onHeightChanged(height);
	}
	
	/**
	 * Sets up only what needs no size; bitmaps, scan range and text layouts wait for
	 * surfaceChanged.
	 */
	private void init() {
		holder = getHolder();
		holder.addCallback(this);
		context = getContext();
		resources = context.getResources();
		paint = new Paint();
        textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.MONOSPACE);
        
        processingText = resources.getString(R.string.processing);
        pressText = resources.getString(R.string.press_finger);
        appName = resources.getString(R.string.app_name);
        
        vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
	}
	private boolean surfaceReady = false;
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		this.width = width;
		this.height = height;
		
		background = BitmapLoader.decodeScaled(resources, R.drawable.bg, width, height);
		scanner = BitmapFactory.decodeResource(resources, R.drawable.scaner);
		scanner = Bitmap.createScaledBitmap(scanner, width, scanner.getHeight(), true);
		truthImage = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, R.drawable.tru), width, height, true);
		falseImage = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, R.drawable.fal), width, height, true);

		scannerHalfHeight = scanner.getHeight()/2;
		
		renderThread.setScanRange((int)(this.height*scanTopRatio), (int)(this.height*scanBottomRatio));
		
		layoutTop = (int)(this.layoutTopRatio*height);
		sidePadding = (int)(sidePaddingRatio * this.width);
		layoutHeight = (int)(layoutBottomRatio*height) - layoutTop;
		
		// Shrink the text until the press hint fits the layout area
		int divisor = 2;
		do {
				// Size is band height / divisor, divided by the density scale. Band 75 at divisor 2 and
				// 240 dpi gives 37 / 1.5 ≈ 24.7 px. At most divisor 2, 3 and 4 are tried, and the last
				// may still be too tall.
				textPaint.setTextSize((layoutHeight)/divisor/(context.getResources().getDisplayMetrics().densityDpi / 160f));
		        processingLayout = new StaticLayout(processingText, textPaint, this.width - sidePadding * 2, Layout.Alignment.ALIGN_CENTER, 1f, 1f, false);
		        pressLayout = new StaticLayout(pressText, textPaint, this.width - sidePadding * 2, Layout.Alignment.ALIGN_CENTER, 1f, 1f, false);
		        divisor++;
		} while(divisor < 5 && pressLayout.getHeight() > layoutHeight);
		
		if(sizeListener != null)
			sizeListener.onHeightChanged(height);
		// Set last, so on first sizing the render thread draws only after everything above exists.
		surfaceReady = true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A fresh thread for each surface, since a finished Java Thread cannot be started again.
		renderThread = new RenderThread();
		renderThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The join waits for the draw loop to end before the bitmaps are dropped; an interrupt
		// during the wait is ignored.
		renderThread.stopRunning();
		surfaceReady = false;
		try {
			renderThread.join();
		} catch (InterruptedException e) {
		}
		background = null;
		scanner = null;
		falseImage = null;
		truthImage = null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// background serves as a readiness check: touches are ignored before the first
		// surfaceChanged and after surfaceDestroyed.
		if(background != null)
		{
			int x = (int)event.getX();
			int y = (int)event.getY();
			float rx = (float)x / width;
			float ry = (float)y / height;
			
			int action = event.getAction();
			DebugLog.log("Action="+action);
			
			 switch(action) {
			 case MotionEvent.ACTION_DOWN:
				 // Example: in a 600-wide view the ratios give 182.25 and 416.25, so only x from
				 // 183 to 416 starts a scan.
				 if(rx > touchLeftRatio && rx < touchRightRatio && ry > touchTopRatio && ry < touchBottomRatio) {
					 touchTime = System.currentTimeMillis();
					 renderThread.startScan(touchTime); 
				 }
				 break;
			 case MotionEvent.ACTION_UP:
				 renderThread.onStopTouch();			      
				 break;
			 case MotionEvent.ACTION_CANCEL:
				 renderThread.onCancelTouch();
				 break;
			 default:
				 return false;
			}
			return true;
		}
		return false;
	}
}

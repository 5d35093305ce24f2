/*
 * Live wallpaper that draws one bitmap at the top-left corner of its surface; the bitmap is loaded
 * from the wallpaper drawable at the surface's size. The engine keeps the bitmap and the surface
 * size. onSurfaceChanged loads a new bitmap when the size differs, loadBitmap then draws a frame,
 * and becoming visible redraws. A shared lock object keeps a draw from reading the bitmap while it
 * is being replaced.
 */
package com.pelmetix.bwidget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class BatteryWallpaperService extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new WallpaperEngine();
	}

	private class WallpaperEngine extends Engine {

		private Paint paint;
		private Bitmap bitmap;
		private int width;
		private int height;
		/**
		 * Held by both loadBitmap and drawFrame, so a frame never draws a half-assigned bitmap.
		 */
		private Object lock;

		public WallpaperEngine(){
			super();

			// setup the Paint object that will be used to draw the wallpaper bitmap
			lock = new Object();
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(0xffffffff);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeWidth(10f);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			if (visible) drawFrame();
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Dropping the bitmap makes the null check in onSurfaceChanged pass, so the next
			// surface reloads it at the new size.
			bitmap = null;
			System.gc();
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			this.width = width;
			this.height = height;
			if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
				loadBitmap();
			}
			super.onSurfaceChanged(holder, format, width, height);
		}

		private void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			try {
				// lockCanvas can return null when the surface is not ready; the frame is then
				// skipped and nothing is posted.
				c = holder.lockCanvas();
				synchronized (lock) {
					if (c != null && bitmap != null) {
						c.drawBitmap(bitmap, 0, 0, this.paint);
					}
				}
			} finally {
				if (c != null) {
					holder.unlockCanvasAndPost(c);
				}
			}
		}

		private void loadBitmap() {
			synchronized (lock) {

				Logger.log("Loading bitmap w="+width+" h="+height);
				bitmap = BitmapLoader.load(getResources(), R.drawable.wallpaper, width, height);

			}
			drawFrame();
		}

	}
}

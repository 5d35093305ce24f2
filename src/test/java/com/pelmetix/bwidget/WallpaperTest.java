/*
 * Checks that the wallpaper engine keeps a bitmap the size of its surface: after a first change it
 * expects 320 x 480 and a set centre colour, after a turn to landscape a width of 480, and after
 * the surface is destroyed and changed again a fresh bitmap of height 320.
 */
package com.pelmetix.bwidget;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

	@Test
	public void imageFillsTheSurfaceAndIsLoadedAgainAfterDestroy() throws Exception {
		WallpaperService.Engine engine = Robolectric.buildService(BatteryWallpaperService.class).create().get().onCreateEngine();
		// The engine keeps its bitmap in a private field named bitmap, read here by reflection.
		Field field = engine.getClass().getDeclaredField("bitmap");
		field.setAccessible(true);

		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 320, 480);
		Bitmap bitmap = (Bitmap) field.get(engine);
		assertEquals(320, bitmap.getWidth());
		assertEquals(480, bitmap.getHeight());
		assertEquals(0xff14285a, bitmap.getPixel(160, 240));

		// Turned to landscape, then destroyed and made again.
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 480, 320);
		assertEquals(480, ((Bitmap) field.get(engine)).getWidth());
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 480, 320);
		assertEquals(320, ((Bitmap) field.get(engine)).getHeight());
	}
}

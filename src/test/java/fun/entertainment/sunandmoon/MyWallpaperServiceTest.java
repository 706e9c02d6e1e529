package fun.entertainment.sunandmoon;

import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static fun.entertainment.sunandmoon.WallpaperHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyWallpaperServiceTest {
	private static final String RES = "Bitmap for resource:fun.entertainment.sunandmoon:drawable/";

	@Test
	public void startDrawsTheDefaultBackgroundUntilHidden() {
		MyWallpaperService service = bind("");
		WallpaperService.Engine engine = attach(service);
		frames(2);
		String[] drawn = drawn(engine).split("\n");
		assertEquals(2, drawn.length);
		assertTrue(drawn[1].startsWith(RES + "ptrelaxatsunsetbeach "));
		assertTrue(drawn[1].endsWith("scaled to 320 x 470 with filter true"));
		engine.onVisibilityChanged(false);
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
	}
}

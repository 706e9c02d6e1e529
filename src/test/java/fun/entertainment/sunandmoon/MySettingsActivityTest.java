/*
 * Checks that ticking Birds on the settings screen stores the value in RSGMpreferences and that
 * the running wallpaper picks it up on its next frame.
 */
package fun.entertainment.sunandmoon;

import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static fun.entertainment.sunandmoon.WallpaperHost.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MySettingsActivityTest {

	@Test
	public void tickingBirdsShowsThemOnTheRunningWallpaper() {
		MyWallpaperService service = bind("");
		WallpaperService.Engine engine = attach(service);
		frames(1);
		assertEquals(1, drawn(engine).split("\n").length);
		// click runs the tasks posted on the main looper, which would otherwise include the
		// wallpaper's frames.
		engine.onVisibilityChanged(false);
		MySettingsActivity screen = Robolectric.buildActivity(MySettingsActivity.class).setup().get();
		click(screen, "Birds");
		assertTrue(service.getSharedPreferences("RSGMpreferences", 0).getBoolean("Birds", false));
		engine.onVisibilityChanged(true);
		frames(1);
		// Before the click only the background was drawn; now eleven bitmaps are.
		assertEquals(11, drawn(engine).split("\n").length);
	}
}

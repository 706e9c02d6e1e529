package fun.entertainment.sunandmoon;

import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static fun.entertainment.sunandmoon.WallpaperHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.setField;

@RunWith(RobolectricTestRunner.class)
public class MyWallpaperServiceTest {
	private static final String RES = "Bitmap for resource:fun.entertainment.sunandmoon:drawable/";
	/**
	 * Kept for restoreZone, since clockAt replaces the default zone.
	 */
	private static final TimeZone ZONE = TimeZone.getDefault();
	private MyWallpaperService service;
	private WallpaperService.Engine engine;

	@After
	public void restoreZone() {
		TimeZone.setDefault(ZONE);
	}

	private void start(String settings) {
		service = bind(settings);
		engine = attach(service);
	}

	/** Runs one frame and returns what it drew, a line a bitmap. */
	private String[] frame() {
		frames(1);
		return drawn(engine).split("\n");
	}

	/** Sets the local clock to hour:minute:00 with a time zone, as the device's clock would be. */
	private static void clockAt(int hour, int minute) {
		// This is milliseconds since midnight UTC. The zone offset then moves local time to the
		// wanted minute, e.g. at 03:00 UTC 12:10 needs (730 − 180) × 60000 = 33000000, which is
		// +9:10.
		long now = System.currentTimeMillis() % 86400000L;
		TimeZone.setDefault(new SimpleTimeZone((int) ((hour * 60 + minute) * 60000L - now), "host"));
	}

	@Test
	public void startDrawsTheDefaultBackgroundUntilHiddenOrDestroyed() {
		start("");
		// Two frames, one background line each, since the canvas history is cleared only by drawn.
		frames(2);
		String[] drawn = drawn(engine).split("\n");
		assertEquals(2, drawn.length);
		assertTrue(drawn[1].startsWith(RES + "ptrelaxatsunsetbeach "));
		assertTrue(drawn[1].endsWith("scaled to 320 x 470 with filter true"));
		engine.onVisibilityChanged(false);
		// Hiding stops the frames from posting, so nothing is left waiting on the main looper.
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
		engine.onVisibilityChanged(true);
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
	}

	@Test
	public void moonBackgroundDrawsTheMoon() {
		start("PortraitWallpaperId=Moon");
		String[] drawn = frame();
		assertTrue(drawn[0].startsWith(RES + "nightone scaled to 320 x 470"));
		// On the 320 x 470 surface, 160 = 320 / 2 and 94 = 470 / 5.
		assertEquals(RES + "moon at (160,94)", drawn[1]);
	}

	@Test
	public void backgroundChoiceRules() {
		start("OrientationWallpaperId=Landscape wallpaper;LandscapeWallpaperId=Trees and sunrays");
		assertTrue(frame()[0].startsWith(RES + "lstreesandsunrays "));
		// A name that matches none keeps the last background
		set(service, "LandscapeWallpaperId=Nothing");
		assertTrue(frame()[0].startsWith(RES + "lstreesandsunrays "));
	}

	@Test
	public void birdsFlyRightAndFlap() {
		start("Birds=true");
		String[] first = frame();
		assertEquals(11, first.length);
		float x = getField(engine, "fBird3X");
		frame();
		// A bird moves its speed once per frame.
		assertEquals(x + service.fBirdSpeed3, (float) getField(engine, "fBird3X"), 0.001f);
		assertTrue(service.fBirdSpeed3 > 0);
	}

	@Test
	public void birdRules() {
		start("Birds=true");
		// Past the right edge a bird comes round from 1.25 widths off the left edge
		setField(engine, "fBird1X", 321f);
		frame();
		// 1.25 × 320 = 400.
		assertEquals(-400f, (float) getField(engine, "fBird1X"), 0.001f);
		// The frame follows the tenths of a second since the clock restarted: 3 tenths is the second band
		setField(engine, "lTimeShowTime", System.currentTimeMillis() / 100 - 3);
		String[] drawn = frame();
		assertEquals(RES + "two at (-399,94)", drawn[1]);
		assertTrue(drawn[6].startsWith(RES + "one at"));
		// Past 12 tenths the first set is drawn and the clock restarts
		setField(engine, "lTimeShowTime", System.currentTimeMillis() / 100 - 20);
		assertTrue(frame()[1].startsWith(RES + "one at"));
		// The restart is checked by the bird clock now being under 12 tenths old.
		assertTrue(System.currentTimeMillis() / 100 - (long) getField(engine, "lTimeShowTime") < 12);
	}

	@Test
	public void touchedBirdTurnsBack() {
		start("Birds=true;Touch=true");
		frame();
		float speed = service.fBirdSpeed3;
		touch(engine, 12, 65);
		// A touched bird turns and flies back at twice its speed.
		assertEquals(-2 * speed, service.fBirdSpeed3, 0.001f);
		assertTrue(frame()[3].startsWith(RES + "threeleft at"));
	}

	@Test
	public void touchRules() {
		start("Birds=true;Touch=true");
		frame();
		float speed = service.fBirdSpeed3;
		// Beside the bird nothing turns
		touch(engine, 40, 65);
		assertEquals(speed, service.fBirdSpeed3, 0.001f);
		// A bird flying back flies right at its old speed once past the left edge
		touch(engine, 12, 65);
		frames(2);
		assertEquals(speed, service.fBirdSpeed3, 0.001f);
		// It went off the left edge, so it restarts at −1.25 widths.
		assertEquals(-400f, (float) getField(engine, "fBird3X"), 0.001f);
		// Nothing reacts while Touch is off
		set(service, "Touch=false");
		// The bird is moved back under the touch point, so only Touch=false keeps it from turning.
		setField(engine, "fBird3X", 0f);
		touch(engine, 12, 65);
		assertEquals(speed, service.fBirdSpeed3, 0.001f);
	}

	@Test
	public void cloudsScrollLeftInTwoCopies() {
		start("Cloud=true");
		frames(2);
		String[] drawn = frame();
		// Three frames have each moved the clouds fBackgroundSpeed to the left.
		assertEquals(-3 * service.fBackgroundSpeed, service.fBGMoveX, 0.001f);
		assertTrue(drawn[1].startsWith(RES + "nightbg scaled to 320 x 470"));
		assertTrue(drawn[2].endsWith("at (319,0)"));
	}

	@Test
	public void cloudsLoopOnceScrolledAWholeWidth() {
		start("Cloud=true");
		service.fBGMoveX = -320;
		String[] drawn = frame();
		assertEquals(0f, service.fBGMoveX, 0f);
		assertEquals(2, drawn.length);
	}

	@Test
	public void soundPlaysAgainWhenItHasStopped() {
		start("Sound=true");
		frame();
		assertTrue(service.mpSound.isPlaying());
		engine.onVisibilityChanged(false);
		// The sound given in bind lasts 500 ms, so after a second it has ended.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(service.mpSound.isPlaying());
		engine.onVisibilityChanged(true);
		frame();
		assertTrue(service.mpSound.isPlaying());
	}

	@Test
	public void soundStaysSilentWhenOff() {
		start("Sound=false");
		frames(2);
		assertFalse(service.mpSound.isPlaying());
	}

	@Test
	public void automaticChangeFollowsTheHour() {
		clockAt(12, 10);
		start("AutomaticChange=true;SRTime=06:00;STTime=18:30");
		// 12:10 lies between sunrise at 06:00 and sunset at 18:30.
		assertTrue(frame()[0].startsWith(RES + "pttreesfogandsunrays "));
	}

	private void chooseAt(int hour, int minute, String background, boolean moon) {
		clockAt(hour, minute);
		// Zero lets this frame choose again instead of keeping the last choice.
		setField(engine, "lBackgroundShowTime", 0L);
		String[] drawn = frame();
		assertTrue(drawn[0], drawn[0].startsWith(RES + background + " "));
		assertEquals(moon, drawn.length > 1);
	}

	@Test
	public void automaticChangeRules() {
		start("AutomaticChange=true;SRTime=07:30;STTime=19:45");
		// The hour windows around sunrise and sunset, in portrait
		chooseAt(5, 30, "ptbicycleandsunsrise", false);
		chooseAt(6, 29, "ptbicycleandsunsrise", false);
		chooseAt(10, 29, "sun", false);
		// With sunset at 19:45, 20:44 is within the hour after it and 21:45 is night.
		chooseAt(20, 44, "ptornagesunandclouds", false);
		chooseAt(21, 45, "nightone", true);
		chooseAt(5, 29, "nightone", true);
		// No new choice within the minute
		clockAt(12, 0);
		// lBackgroundShowTime was not reset, so noon keeps the night background.
		assertTrue(frame()[0].startsWith(RES + "nightone "));
		// In landscape, and with the moon only in portrait
		set(service, "OrientationWallpaperId=Landscape wallpaper");
		chooseAt(6, 0, "lsbigtreeandsunrise", false);
		chooseAt(19, 45, "lsorangecloudsandsunset", false);
		// In landscape the night hours show no moon.
		chooseAt(23, 0, "lsbigtreeandsunrise", false);
		// A time not written as HH:mm counts as unset, so sunrise is at 06:00
		set(service, "SRTime=7");
		chooseAt(6, 0, "lsorangecloudsandsunset", false);
		// 00:00 means sunrise at 06:00 and sunset at 18:30
		set(service, "OrientationWallpaperId=Portrait wallpaper;SRTime=00:00;STTime=00:00");
		chooseAt(6, 0, "ptmountainsandsunrise", false);
		chooseAt(18, 29, "ptlighthouseandsunrise", false);
	}
}

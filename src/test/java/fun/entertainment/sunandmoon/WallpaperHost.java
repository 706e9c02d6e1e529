package fun.entertainment.sunandmoon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.ListView;

import com.android.providers.media.MediaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Paths;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays Android's wallpaper system for MyWallpaperService under Robolectric, and no more.
 * It binds the service, writes the settings into RSGMpreferences, creates the engine, lets it draw on
 * a surface of the display's size, makes it visible, runs frames, touches, then hides it.
 *
 * mvn -q test -Dtest=WallpaperHost#start -Dsettings="Birds=true;PortraitWallpaperId=Moon" -Dframes=3
 *     [-Dtouch=x,y] [-Dpictures=DIR] [-Dpause=MS between frames]
 * It prints each frame whose background changed, all that the last frame drew, and whether the sound plays.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperHost {

	@Test
	public void start() throws InterruptedException {
		String pictures = System.getProperty("pictures", "");
		if (!pictures.isEmpty()) {
			// This must come before bind, whose provider scans external storage when it is
			// created.
			ShadowEnvironment.setExternalStorageDirectory(Paths.get(pictures).toAbsolutePath());
		}
		MyWallpaperService service = bind(System.getProperty("settings", ""));
		WallpaperService.Engine engine = attach(service);
		int frames = Integer.getInteger("frames", 3);
		String touch = System.getProperty("touch", "");
		String background = "";
		String drawn = "";
		for (int i = 1; i <= frames; i++) {
			// The touch comes just before the last frame, so the printout shows its effect.
			if (i == frames && !touch.isEmpty()) {
				String[] xy = touch.split(",");
				touch(engine, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
				System.out.println("Touched at " + touch);
			}
			frames(1);
			// Real time passes between frames, so that intervals measured by the clock can run
			// out.
			Thread.sleep(Long.getLong("pause", 0));
			drawn = drawn(engine);
			String first = drawn.split("\n")[0];
			// Only a change of background is printed, not every frame.
			if (!first.equals(background)) {
				background = first;
				System.out.println("Frame " + i + " background: " + background);
			}
		}
		System.out.println("Surface " + service.gWidth + " x " + service.gHeight + ", the last of " + frames + " frames drew:");
		System.out.println(drawn);
		System.out.println("Sound playing: " + (service.mpSound != null && service.mpSound.isPlaying()));
		detach(engine);
	}

	/**
	 * The settings screen, opened as the wallpaper picker opens it, beside the running wallpaper:
	 * mvn -q test -Dtest=WallpaperHost#settings -Dclick="Birds;PortraitWallpaperId=Moon;SRTime=07:00"
	 * It clicks each key, picks or types a value given with it, prints the screen and the next frame.
	 */
	@Test
	public void settings() {
		MyWallpaperService service = bind("");
		WallpaperService.Engine engine = attach(service);
		frames(1);
		// The screen covers the wallpaper while it is open
		engine.onVisibilityChanged(false);
		MySettingsActivity screen = Robolectric.buildActivity(MySettingsActivity.class).setup().get();
		for (String click : System.getProperty("click", "").split(";")) {
			if (!click.isEmpty()) {
				click(screen, click);
			}
		}
		PreferenceScreen preferences = screen.getPreferenceScreen();
		for (int i = 0; i < preferences.getPreferenceCount(); i++) {
			Preference preference = preferences.getPreference(i);
			// Every preference on the screen must be one of these three kinds, or the last cast
			// fails.
			Object value = preference instanceof CheckBoxPreference ? ((CheckBoxPreference) preference).isChecked()
				: preference instanceof ListPreference ? ((ListPreference) preference).getValue()
				: ((EditTextPreference) preference).getText();
			System.out.println(preference.getTitle() + " (" + preference.getKey() + "): " + value);
		}
		screen.finish();
		engine.onVisibilityChanged(true);
		// This discards what was drawn so far, so the print shows only the next frame.
		drawn(engine);
		frames(1);
		System.out.println("The running wallpaper's next frame drew:\n" + drawn(engine));
		detach(engine);
	}

	/**
	 * Clicks a preference of the screen by its key; "key=value" then picks or types the value in its
	 * dialog. It runs what the click posts, so the wallpaper must be hidden meanwhile.
	 */
	@SuppressWarnings("deprecation")
	static void click(MySettingsActivity screen, String click) {
		// The limit of 2 lets a value itself hold "=".
		String[] pair = click.split("=", 2);
		Preference preference = screen.findPreference(pair[0]);
		ListView list = screen.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Matched by identity. A key that is not on the screen clicks nothing.
			if (list.getAdapter().getItem(i) == preference) {
				list.performItemClick(null, i, i);
			}
		}
		if (pair.length == 2) {
			AlertDialog dialog = (AlertDialog) ((DialogPreference) preference).getDialog();
			if (preference instanceof ListPreference) {
				dialog.getListView().performItemClick(null, ((ListPreference) preference).findIndexOfValue(pair[1]), 0);
				// What the dialog's window runs on its next frame, which Robolectric does not draw
				dialog.dismiss();
			} else {
				((EditTextPreference) preference).getEditText().setText(pair[1]);
				// The positive button is what stores the typed text.
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			}
		}
		// This runs what the click posted, including any frame of a visible wallpaper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Creates the service as the host binds it, with "key=value;..." written into RSGMpreferences. */
	static MyWallpaperService bind(String settings) {
		// The host's speaker: Robolectric's MediaPlayer plays only media it is told of
		String sound = "android.resource://fun.entertainment.sunandmoon/" + R.raw.sound;
		// 500 ms long, with no delay to prepare.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(500, 0));
		// The host's decoder: a file that is no picture decodes to null, as on a device
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// The device's media provider, over the pictures under external storage
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		// The provider is set up first, since the service may query it.
		MyWallpaperService service = Robolectric.setupService(MyWallpaperService.class);
		set(service, settings);
		return service;
	}

	/** Writes "key=value;..." into RSGMpreferences: true and false as booleans, others as strings. */
	static void set(MyWallpaperService service, String settings) {
		SharedPreferences.Editor editor = service.getSharedPreferences("RSGMpreferences", 0).edit();
		for (String setting : settings.split(";")) {
			String[] pair = setting.split("=", 2);
			// An entry without "=" is skipped, so an empty string writes nothing.
			if (pair.length < 2) {
				continue;
			}
			// Only exactly "true" or "false" becomes a boolean; "True" is stored as a string.
			if (pair[1].equals("true") || pair[1].equals("false")) {
				editor.putBoolean(pair[0], Boolean.parseBoolean(pair[1]));
			} else {
				editor.putString(pair[0], pair[1]);
			}
		}
		// commit writes at once, so the service reads the values straight away.
		editor.commit();
	}

	/** Creates the engine and shows it on a surface of the display's size. */
	static WallpaperService.Engine attach(MyWallpaperService service) {
		WallpaperService.Engine engine = service.onCreateEngine();
		// The host's attach lets the engine draw; only then does its holder hand out a canvas
		ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
		SurfaceHolder holder = engine.getSurfaceHolder();
		// Runs what creating the holder posted before the surface callbacks.
		shadowOf(Looper.getMainLooper()).idle();
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, 0, service.gWidth, service.gHeight);
		engine.onVisibilityChanged(true);
		return engine;
	}

	/** Runs n frames: each frame posts the next, so they run one task at a time. */
	static void frames(int n) {
		for (int i = 0; i < n; i++) {
			// One task a frame: each frame posts the next, so idling the looper would never end.
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	static void touch(WallpaperService.Engine engine, float x, float y) {
		long now = SystemClock.uptimeMillis();
		engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	/** What the frames drew so far on the surface's canvas, and clears it for the next frames. */
	static String drawn(WallpaperService.Engine engine) {
		SurfaceHolder holder = engine.getSurfaceHolder();
		Canvas canvas = holder.lockCanvas();
		// The canvas keeps every draw since the last reset, so this describes all frames since
		// then.
		holder.unlockCanvasAndPost(canvas);
		String description = shadowOf(canvas).getDescription();
		shadowOf(canvas).resetCanvasHistory();
		return description;
	}

	static void detach(WallpaperService.Engine engine) {
		// The order is hide, then destroy the surface, then the engine.
		engine.onVisibilityChanged(false);
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		engine.onDestroy();
	}
}

/*
 * Tests the wallpaper's gallery slideshow under Robolectric, using the WallpaperHost helpers to
 * bind the service and run its frames. Each test writes real JPEG files into a temporary folder
 * that becomes external storage, and the media provider indexes them when it is registered. next()
 * forces a background change and returns the description of the bitmap drawn first. A static list
 * of cursors and a redirected Android root are shared across tests, so they are cleared at the
 * start of the test or restored after it.
 */
package fun.entertainment.sunandmoon;

import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.service.wallpaper.WallpaperService;

import com.android.providers.media.MediaProvider;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static fun.entertainment.sunandmoon.WallpaperHost.*;
import static org.junit.Assert.*;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.setField;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
	/**
	 * The canvas description of the bundled drawable, which is shown whenever no gallery picture
	 * can be drawn.
	 */
	private static final String BUNDLED = "Bitmap for resource:fun.entertainment.sunandmoon:drawable/ptmountainsandsunrise ";
	/**
	 * Read once at class load so that restoreRoot can put back the real root after a test
	 * redirects it.
	 */
	private static final File ROOT = Environment.getRootDirectory();
	@Rule
	public TemporaryFolder storage = new TemporaryFolder();
	@Rule
	public TemporaryFolder system = new TemporaryFolder();
	private WallpaperService.Engine engine;

	/** The media provider, keeping each cursor that it hands out. */
	public static class KeptCursors extends MediaProvider {
		/**
		 * Static because the provider is created by Robolectric, not by the test, so it must be
		 * cleared before each use.
		 */
		static final List<Cursor> cursors = new ArrayList<>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
			cursors.add(cursor);
			return cursor;
		}
	}

	@After
	public void restoreRoot() {
		// The static field outlives the test, so without this reset later tests would scan the
		// temporary internal volume.
		setStaticField(Environment.class, "DIR_ANDROID_ROOT", ROOT);
	}

	private File picture(String path, int width, int height) throws IOException {
		File file = new File(storage.getRoot(), path);
		// The subfolders become the folders the slideshow moves through.
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	private MyWallpaperService start(String settings) {
		// Must come before bind, because the provider that bind registers scans external storage
		// when it is created.
		ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
		MyWallpaperService service = bind(settings);
		engine = attach(service);
		return service;
	}

	/** Lets the interval pass, runs a frame and returns the background it drew. */
	private String next() {
		// Zero puts the last change far in the past, so the frame chooses a new background.
		setField(engine, "lBackgroundShowTime", 0L);
		frames(1);
		// The background is drawn first, so it is the first line of the description.
		return drawn(engine).split("\n")[0];
	}

	@Test
	public void slideshowShowsThePicturesInTurn() throws IOException {
		// Rotating by 90 makes the provider record orientation 90 for this file.
		ExifInterface exif = new ExifInterface(picture("DCIM/Camera/a.jpg", 600, 400).getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
		exif.saveAttributes();
		picture("Holiday/b.jpg", 2000, 3000);
		// And one on the internal volume, in a folder of the same name
		setStaticField(Environment.class, "DIR_ANDROID_ROOT", system.getRoot());
		File internal = new File(system.getRoot(), "media/Holiday/i.jpg");
		internal.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", internal);
		start("LoadFromGallery=true");
		// The list is static and may still hold cursors from an earlier test.
		KeptCursors.cursors.clear();
		// Registering again replaces the provider from bind, so that every query from here on is
		// kept.
		Robolectric.setupContentProvider(KeptCursors.class, "media");
		String turned = next();
		assertTrue(turned, turned.matches(".*/DCIM/Camera/a.jpg .*width 600 and height 400 .*rotate 90.* scaled to 320 x 470 .*"));
		String smaller = next();
		// A 2000 x 3000 picture must be decoded with a sample size of 6 before it is scaled.
		assertTrue(smaller, smaller.matches(".*/Holiday/b.jpg with options inSampleSize=6 scaled to 320 x 470 with filter true"));
		// The internal volume has none in Camera, so the last one stays, then its own Holiday picture shows
		assertEquals(smaller, next());
		assertTrue(next().contains("/media/Holiday/i.jpg "));
		assertTrue(next().contains("/DCIM/Camera/a.jpg "));
		// Five folders and two lookups a picture: each cursor is closed once read, but the current folder's
		assertEquals(15, KeptCursors.cursors.size());
		// The cursor is matched by identity with the service's static field.
		for (Cursor cursor : KeptCursors.cursors) {
			assertEquals(cursor == MyWallpaperService.mCursor, !cursor.isClosed());
		}
	}

	@Test
	public void aPictureThatCannotBeHadShowsTheBundledOne() throws IOException {
		picture("Camera/a.jpg", 60, 40);
		// The name ends in .jpg, so the file is indexed, but bind disallowed invalid image data,
		// so it decodes to null.
		Files.write(new File(storage.getRoot(), "Camera/b.jpg").toPath(), "no picture".getBytes());
		File deleted = picture("Camera/c.jpg", 60, 40);
		start("LoadFromGallery=true");
		assertTrue(next().contains("/Camera/a.jpg "));
		// A file that does not decode
		assertTrue(next().startsWith(BUNDLED));
		// A picture deleted since its folder was read, which the media scanner has dropped
		deleted.delete();
		// A fresh provider rescans storage without the deleted file.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		assertTrue(next().startsWith(BUNDLED));
	}

	@Test
	public void withNoPicturesTheBundledOneShows() {
		start("LoadFromGallery=true");
		assertTrue(next().startsWith(BUNDLED));
		// Nor when external storage cannot be listed
		detach(engine);
		storage.delete();
		start("LoadFromGallery=true");
		assertTrue(next().startsWith(BUNDLED));
	}

	@Test
	public void changeIntervalRules() throws IOException {
		picture("Camera/a.jpg", 60, 40);
		picture("Camera/b.jpg", 60, 40);
		MyWallpaperService service = start("LoadFromGallery=true;SelectChangeInterval=10 seconds");
		// The interval is held in tenths of a second: 10 seconds gives 100, and a week of 604800
		// seconds gives 6048000.
		assertEquals(100, (int) getField(service, "iLoadFromGalleryTime"));
		next();
		// Within the interval the picture stays
		setField(engine, "lBackgroundShowTime", System.currentTimeMillis() / 100 - 90);
		frames(1);
		assertTrue(drawn(engine).contains("/Camera/a.jpg "));
		set(service, "SelectChangeInterval=1 week");
		assertEquals(6048000, (int) getField(service, "iLoadFromGalleryTime"));
		set(service, "SelectChangeInterval=Never");
		assertEquals(50, (int) getField(service, "iLoadFromGalleryTime"));
	}
}

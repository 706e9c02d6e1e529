package fun.entertainment.sunandmoon;

import android.media.ExifInterface;
import android.service.wallpaper.WallpaperService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import static fun.entertainment.sunandmoon.WallpaperHost.*;
import static org.junit.Assert.*;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.setField;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
	@Rule
	public TemporaryFolder storage = new TemporaryFolder();
	private WallpaperService.Engine engine;

	private File picture(String path, int width, int height) throws IOException {
		File file = new File(storage.getRoot(), path);
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	private MyWallpaperService start(String settings) {
		ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
		MyWallpaperService service = bind(settings);
		engine = attach(service);
		return service;
	}

	/** Lets the interval pass, runs a frame and returns the background it drew. */
	private String next() {
		setField(engine, "lTimeShowTimeOne", 0L);
		frames(1);
		return drawn(engine).split("\n")[0];
	}

	@Test
	public void slideshowShowsThePicturesInTurn() throws IOException {
		ExifInterface exif = new ExifInterface(picture("DCIM/Camera/a.jpg", 600, 400).getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
		exif.saveAttributes();
		picture("Holiday/b.jpg", 2000, 3000);
		start("LoadFromGallery=true");
		String turned = next();
		assertTrue(turned, turned.matches(".*/DCIM/Camera/a.jpg .*width 600 and height 400 .*rotate 90.* scaled to 320 x 470 .*"));
		String smaller = next();
		assertTrue(smaller, smaller.matches(".*/Holiday/b.jpg with options inSampleSize=6 scaled to 320 x 470 with filter true"));
		// The internal volume has none in those folders, so the last one stays until the cycle starts again
		assertEquals(smaller, next());
		assertEquals(smaller, next());
		assertTrue(next().contains("/DCIM/Camera/a.jpg "));
	}

	@Test
	public void withNoPicturesTheBundledOneShows() {
		start("LoadFromGallery=true");
		assertTrue(next().startsWith("Bitmap for resource:fun.entertainment.sunandmoon:drawable/ptmountainsandsunrise "));
	}

	@Test
	public void changeIntervalRules() throws IOException {
		picture("Camera/a.jpg", 60, 40);
		picture("Camera/b.jpg", 60, 40);
		MyWallpaperService service = start("LoadFromGallery=true;SelectChangeInterval=10 seconds");
		assertEquals(100, (int) getField(service, "iLoadFromGalleryTime"));
		next();
		// Within the interval the picture stays
		setField(engine, "lTimeShowTimeOne", System.currentTimeMillis() / 100 - 90);
		frames(1);
		assertTrue(drawn(engine).contains("/Camera/a.jpg "));
		set(service, "SelectChangeInterval=1 week");
		assertEquals(6048000, (int) getField(service, "iLoadFromGalleryTime"));
		set(service, "SelectChangeInterval=Never");
		assertEquals(50, (int) getField(service, "iLoadFromGalleryTime"));
	}
}

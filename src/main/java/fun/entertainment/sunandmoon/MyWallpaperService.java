/*
 * Runs an animated live wallpaper: each engine draws a background picture, an optional moon, a
 * scrolling cloud layer and ten flapping birds, then posts its draw step back to its Handler for
 * the next frame while it is visible. The background comes from one of three sources, chosen by
 * the settings in the "RSGMpreferences" file: a fixed bundled picture, a bundled picture picked by
 * the time of day relative to a sunrise and sunset time, or MediaStore images stepped through
 * folder by folder. onSharedPreferenceChanged turns the settings into flags held in the service's
 * fields, onSurfaceChanged sets sizes, start positions and speeds, draw advances and paints
 * everything, and onTouchEvent can turn birds around. The service owns one MediaPlayer that draw
 * starts while sound is on.
 */
package fun.entertainment.sunandmoon;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.File;
import java.io.FileFilter;
import java.util.Calendar;

/**
 * The engine is an inner class, so every field declared here belongs to the service and is shared
 * by all engines it has created, not kept per engine.
 */
public class MyWallpaperService extends WallpaperService {
	public static ContentResolver cr;
	/**
	 * Static cursor over the image ids of the folder being shown; LoadCursor closes and replaces
	 * it, and LoadFromGallery steps through its rows.
	 */
	public static Cursor mCursor;
	public static Cursor mFullViewCursor;
	public static String EXTERNAL_CURSOR = "EXTERNAL";
	public static String INTERNAL_CURSOR = "INTERNAL";
	/**
	 * LoadCursor declares its own local projection with only the _ID column, which shadows this
	 * one inside that method.
	 */
	public static String[] mProjection = {
		MediaStore.Images.Media._ID,
		MediaStore.Images.Media.DATA
	};
	public static String sSelectedDirectory = "Camera";

	public Bitmap bSunBackground;
	public Bitmap bNightBackground;
	public Bitmap bCloudLayer;
	public Bitmap bMoon;
	public Bitmap bBirdOne;
	public Bitmap bBirdTwo;
	public Bitmap bBirdThree;
	public Bitmap bBirdFour;
	public Bitmap bBirdFive;
	public Bitmap bBirdSix;
	public Bitmap bBirdOneLeft;
	public Bitmap bBirdTwoLeft;
	public Bitmap bBirdThreeLeft;
	public Bitmap bBirdFourLeft;
	public Bitmap bBirdFiveLeft;
	public Bitmap bBirdSixLeft;
	/**
	 * Replaced with a fresh Calendar each time draw re-chooses the automatic background, so it
	 * reflects the clock at that moment.
	 */
	public Calendar cal;
	public Drawable dBird;
	/**
	 * Hour of day (0 to 23) and minute, read from cal when draw picks the time-of-day background.
	 */
	public int iHour, iMin;
	/**
	 * Gallery change interval in tenths of a second, the same unit as the timestamps draw compares
	 * it against; 50 means five seconds.
	 */
	private int iLoadFromGalleryTime;
	/**
	 * Parsed from the "SRTime" and "STTime" settings; a value of 0 hours and 0 minutes means
	 * unset, and draw then writes 6:00 and 18:30 into these fields.
	 */
	private int iSunriseTimeHour, iSunriseTimeMin, iSunSetTimeHour, iSunSetTimeMin;
	public MediaPlayer mpSound;
	public Paint pTreePaint;
	public Resources res;
	/**
	 * Set on every settings change and cleared by draw once it has rescaled the newly chosen
	 * background to the display size.
	 */
	public boolean bPrefChanged = false;
	/**
	 * Chooses between the portrait and landscape picture sets, both for the fixed choice and for
	 * the automatic schedule.
	 */
	public boolean bPortrait = true;
	/**
	 * When true, draw paints the moon bitmap over the background.
	 */
	public boolean bNight = false;
	public boolean bCloud = false;
	public boolean bTouch = false;
	public boolean bLoadFromGallery = false;
	/**
	 * Horizontal offset of the cloud layer in pixels; draw only decreases it and sets it back to 0
	 * once a full layer width has scrolled by.
	 */
	public float fBGMoveX = 0.0f;
	/**
	 * Cloud scroll distance in pixels per frame, set in onSurfaceChanged from the surface width.
	 */
	public float fBackgroundSpeed = 0;
	/**
	 * Per-frame horizontal speeds in pixels; a positive value moves a bird right, a negative one
	 * left, and the sign also picks which bitmap set draw uses.
	 */
	public float fBirdSpeed1 = 0, fBirdSpeed2 = 0, fBirdSpeed3 = 0, fBirdSpeed4 = 0, fBirdSpeed5 = 0, fBirdSpeed6 = 0, fBirdSpeed7 = 0, fBirdSpeed8 = 0, fBirdSpeed9 = 0, fBirdSpeed10 = 0;
	/**
	 * Top-left corner of the moon bitmap, set in onSurfaceChanged.
	 */
	public float fMoonX = 0.0f, fMoonY = 0.0f;
	/**
	 * Size of the bird hit box used by onTouchEvent, taken from the drawable's intrinsic size in
	 * the engine constructor.
	 */
	public float fBirdHeight = 0;
	public float fBirdWidth = 0;
	public boolean bChangeBackground = false;
	public boolean bBirds = false;
	public boolean bSound = false;
	/**
	 * Display size in pixels as measured by SetHeightWidth; gallery images are scaled to it and
	 * the engine copies it into its width and height.
	 */
	public int gHeight = 0;
	public int gWidth = 0;
	/**
	 * MediaStore id of the gallery image shown last; 0 means none has been taken from a cursor
	 * yet, which makes LoadFromGallery query a folder first.
	 */
	public int iPosition = 0;
	public String[] STAR = {"*"};
	/**
	 * Index into the folder-name list for the internal and the external image table, each advanced
	 * separately by LoadCursor.
	 */
	public int iDirectoryPositionInt = 0;
	public int iDirectoryPositionExt = 0;
	/**
	 * Number of entries in the folder-name list built by the last LoadCursor call, "Camera"
	 * included.
	 */
	public int iDirectoryLength = 0;
	/**
	 * Which image table LoadCursor queries next; it flips when the folder index for the current
	 * table wraps around.
	 */
	public boolean bExternal = true;
	/**
	 * Table the current mCursor was queried from, while uPositionTable is the table of the id in
	 * iPosition; the two can differ after a new folder query finds no rows.
	 */
	public Uri uCursorTable = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	public Uri uPositionTable = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	
	/**
	 * Each call builds a new engine, whose constructor decodes all bitmaps again and overwrites
	 * the shared service fields.
	 */
	@Override
	public Engine onCreateEngine() {
		return new MyWallpaperEngine();
	}
	
	/**
	 * Releases the shared player once the service goes away; engines only start and pause it.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The player is the service's, so it is released with the service
		if (mpSound != null) {
			mpSound.release();
		}
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	@SuppressLint("NewApi")
	public void SetHeightWidth() {
		WindowManager wm = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){
			Display display = wm.getDefaultDisplay();
			Point size = new Point();
			display.getRealSize(size);
			gHeight = size.y;
			gWidth = size.x;
		}
		else{
			gHeight = metrics.heightPixels;
			gWidth = metrics.widthPixels;
		}
	}
	
	/**
	 * Draws frames on the thread whose Handler it created, listens to settings changes, and reacts
	 * to touch; the frame loop is started by onVisibilityChanged and keeps itself going from the
	 * end of draw.
	 */
	private class MyWallpaperEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {		
		/**
		 * Set in onSurfaceChanged from gWidth and gHeight, the display size, and used by draw for
		 * wrapping birds and scaling new backgrounds.
		 */
		int height;
		private int width;
		/**
		 * Created on the thread that builds the engine, so drawRunner and every draw call run on
		 * that thread's looper.
		 */
		private final Handler handler = new Handler();
		private final Runnable drawRunner = new Runnable() {
			@Override
			public void run() {
				draw();
			}
		};

		/**
		 * Cleared on hide and on surface destruction; draw reposts itself only while this is true.
		 */
		private boolean visible = true;
		
		/**
		 * Start, in tenths of a second, of the current wing-beat cycle; draw picks the bird frames
		 * from how far the clock has moved past it.
		 */
		private long lTimeShowTime = 0;
		private long lTimeNow = 0;
		private long lTimeInterval = 0;
		/**
		 * Time, in tenths of a second, when the background was last changed by the automatic
		 * schedule or the gallery; 0 at start, so the first frame always changes it.
		 */
		private long lBackgroundShowTime = 0;
		private long lBackgroundTimeNow = 0;
		private long lBackgroundInterval = 0;
		
		/**
		 * Top-left corners of the bird bitmaps in pixels, set in onSurfaceChanged, moved by draw
		 * and tested by onTouchEvent.
		 */
		private float fBird1X = 0, fBird1Y = 0;
		private float fBird2X = 0, fBird2Y = 0;
		private float fBird3X = 0, fBird3Y = 0;
		private float fBird4X = 0, fBird4Y = 0;
		private float fBird5X = 0, fBird5Y = 0;
		private float fBird6X = 0, fBird6Y = 0;
		private float fBird7X = 0, fBird7Y = 0;
		private float fBird8X = 0, fBird8Y = 0;
		private float fBird9X = 0, fBird9Y = 0;
		private float fBird10X = 0, fBird10Y = 0;
		private float fBird11X = 0, fBird11Y = 0;
		private float fBird12X = 0, fBird12Y = 0;
		
		/**
		 * Held in a field so onDestroy can unregister the same listener it registered here.
		 */
		public SharedPreferences PREFERENCE_RSGM;
		
		/**
		 * Decodes every bundled bitmap, measures the display, registers for settings changes and
		 * applies the current settings, then creates the service's player if it has none yet.
		 */
		public MyWallpaperEngine() {			
			Resources res = getResources();
			bSunBackground = BitmapFactory.decodeResource(res, R.drawable.sun);
			bNightBackground = BitmapFactory.decodeResource(res, R.drawable.nightone);
			bCloudLayer = BitmapFactory.decodeResource(res, R.drawable.nightbg);
		    
		    bMoon = BitmapFactory.decodeResource(res, R.drawable.moon);
		    
		    dBird = res.getDrawable(R.drawable.one);		    
		    		    
		    cal = Calendar.getInstance();	
			
		    bBirdOne = BitmapFactory.decodeResource(res, R.drawable.one);
		    bBirdTwo = BitmapFactory.decodeResource(res, R.drawable.two);
		    bBirdThree = BitmapFactory.decodeResource(res, R.drawable.three);
		    bBirdFour = BitmapFactory.decodeResource(res, R.drawable.four);
		    bBirdFive = BitmapFactory.decodeResource(res, R.drawable.five);
		    bBirdSix = BitmapFactory.decodeResource(res, R.drawable.six);
		    bBirdOneLeft = BitmapFactory.decodeResource(res, R.drawable.oneleft);
		    bBirdTwoLeft = BitmapFactory.decodeResource(res, R.drawable.twoleft);
		    bBirdThreeLeft = BitmapFactory.decodeResource(res, R.drawable.threeleft);
		    bBirdFourLeft = BitmapFactory.decodeResource(res, R.drawable.fourleft);
		    bBirdFiveLeft = BitmapFactory.decodeResource(res, R.drawable.fiveleft);
		    bBirdSixLeft = BitmapFactory.decodeResource(res, R.drawable.sixleft);									
		    		   
			// Inside the engine this unqualified call resolves to the engine's own SetHeightWidth,
			// which writes the same shared gHeight and gWidth.
			SetHeightWidth();		    
						    					    
		    // Listen for settings changes and apply the current settings once
			PREFERENCE_RSGM = MyWallpaperService.this.getSharedPreferences("RSGMpreferences", MODE_PRIVATE);									
			PREFERENCE_RSGM.registerOnSharedPreferenceChangeListener(this);
			// The key argument does not matter, because the listener rereads every setting on each
			// call. This runs before the player is created, which is why its Sound branch checks
			// mpSound for null.
			onSharedPreferenceChanged(PREFERENCE_RSGM, "RSGMPrefs");
			
			// The hit box uses the size of the first bird frame for all ten birds and all frames.
			fBirdWidth = dBird.getIntrinsicWidth();
			fBirdHeight = dBird.getIntrinsicHeight();
			
			// The player is created once per service, so a second engine reuses it instead of
			// making its own.
			if (mpSound == null) {
				mpSound = MediaPlayer.create(getApplicationContext(), R.raw.sound);
			}
			pTreePaint = new Paint();			
		}	
				
		/**
		 * Decodes a resource in two passes: the first reads only the size, the second decodes
		 * pixels at the reduced scale computed from that size and the requested bounds.
		 */
		public Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
		        int reqWidth, int reqHeight) {
		 
		    // Decode bounds only
		    final BitmapFactory.Options options = new BitmapFactory.Options();
		    // With inJustDecodeBounds set, decodeResource returns no bitmap and only fills
		    // outWidth and outHeight in options.
		    options.inJustDecodeBounds = true;
		    BitmapFactory.decodeResource(res, resId, options);
		 
		    // Calculate inSampleSize
		    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		 
		    // Decode bitmap with inSampleSize set
		    options.inJustDecodeBounds = false;
		    return BitmapFactory.decodeResource(res, resId, options);		    
		}
		
		/**
		 * Returns the largest power of two that leaves both halved dimensions above the request.
		 * Example: 4000 by 3000 with a 500 by 500 request gives 1 to 2 (1500 and 2000 both exceed
		 * 500), then 4 (750 and 1000 exceed 500), and stops because 375 does not exceed 500, so
		 * the result is 4.
		 */
		public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		    // Raw height and width of image
		    final int height = options.outHeight;
		    final int width = options.outWidth;
		    // 1 means full size; it is returned unchanged when the image already fits in both
		    // directions.
		    int inSampleSize = 1;
		 
		    if (height > reqHeight || width > reqWidth) {
		 
		        final int halfHeight = height / 2;
		        final int halfWidth = width / 2;
		 
		        // Calculate the largest inSampleSize value that is a power of 2 and
		        // keeps both height and width larger than the requested height and
		        // width.
		        while ((halfHeight / inSampleSize) > reqHeight
		                && (halfWidth / inSampleSize) > reqWidth) {
		            inSampleSize *= 2;
		        }
		    }
		 
		    return inSampleSize;
		}
		
		/**
		 * This lists the folders directly under external storage that hold at least one image
		 * file, matched by extension. It is empty if the listing fails.
		 */
		private File[] ReturnDirectory() {
        	// Extensions are compared with the name's ending exactly, so upper-case endings such
        	// as ".JPG" do not count.
        	String[] imageExtensions = new String[]{"png", "jpg", "jpeg", "bmp", "gif"};
	        // Only folders directly under the external storage root are examined; images in deeper
	        // folders do not make their top-level folder count.
	        File dir = Environment.getExternalStorageDirectory();	        	        	       	        	        
	        
	        // Accepts folders that directly contain at least one image file
	        FileFilter filterForImageFolders = new FileFilter() {
	            @Override
	            public boolean accept(File folder) {
	            	// A folder that cannot be read because of a SecurityException is simply left
	            	// out of the result.
	            	try{
	            		if (folder.isDirectory()) {
		                    File[] files = folder.listFiles();
		                    if (files != null) {
		                        for (File f : files) {
		                            for (String extension : imageExtensions) {
		                                if (f.getName().endsWith("." + extension)) {
		                                    return true;
		                                }
		                            }
		                        }
		                    }
		                }
	            	}
	            	catch (SecurityException e){
	            		return false;
	            	}
	                return false;
	            }
	        };
	        // listFiles returns null when the root itself cannot be listed, which the next line
	        // turns into an empty array.
	        File[] directory = dir.listFiles(filterForImageFolders);	        	
	        return directory == null ? new File[0] : directory;
        }
		
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	    @SuppressLint("NewApi")
	    public void SetHeightWidth() {
	        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
	        DisplayMetrics metrics = new DisplayMetrics();
	        wm.getDefaultDisplay().getMetrics(metrics);
	        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){
	            Display display = wm.getDefaultDisplay();
	            Point size = new Point();
	            display.getRealSize(size);
	            gHeight = size.y;
				gWidth = size.x;
	        }
	        else{
	            gHeight = metrics.heightPixels;
				gWidth = metrics.widthPixels;
	        }	        
	    }		
		    
	    /**
	     * Queries every column of the given content URI and returns the DATA value of its first
	     * row, or null when there is no cursor or no row; the cursor is closed on both paths.
	     */
	    private String getRealPathFromURI(Uri contentUri) {
	    	String result = null;
	    	Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
	    	if(cursor != null && cursor.moveToFirst()){
	    		int column_Index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
	    	    result = cursor.getString(column_Index);
	    	}
	    	if (cursor != null) {
	    		cursor.close();
	    	}
	    	return result;
	    }
	    
	    /**
	     * This returns -1 when the query gives no cursor or does not match exactly one row.
	     * loadBitmap only rotates for a positive orientation, so -1 means no rotation.
	     */
	    public int getOrientation(Context context, Uri photoUri) {
	    	Cursor cursor = context.getContentResolver().query(photoUri,
	    			new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);

	    	if (cursor == null) {
	    		return -1;
	    	}
	    	if (cursor.getCount() != 1) {
	    		cursor.close();
	    		return -1;
	    	}

	    	cursor.moveToFirst();
	    	// The first and only column requested is the MediaStore orientation, a rotation in
	    	// degrees such as 90 or 270.
	    	int orientation = cursor.getInt(0);
	    	cursor.close();
	    	return orientation;
	    }	   	   		   		
	    
	    /**
	     * Decodes an image file at a reduced scale, rotates it by the given degrees and scales the
	     * result to exactly the desired size. Example: a 3000 by 4000 file at orientation 90 for a
	     * 1080 by 1920 display counts as 4000 by 3000, giving ratios 3.70 and 1.56, sample size 3,
	     * a rotation of 90 degrees, and a final scale to 1080 by 1920.
	     */
	    public Bitmap loadBitmap(String filePath, int orientation, int desiredWidth, int desiredHeight){
	      Bitmap bitmap= null;
	      
	      try{
	        BitmapFactory.Options bfo = new BitmapFactory.Options();
	        // The first decode reads only the image dimensions into bfo, so no pixel memory is
	        // used yet.
	        bfo.inJustDecodeBounds = true;	        
	        BitmapFactory.decodeFile(filePath,bfo);	        
	        int iActualWidth = 0;
	        int iActualHeight = 0;
	        // For a quarter turn the stored width and height swap places once rotated, so the
	        // comparison with the desired size uses the rotated dimensions.
	        if (orientation == 90 || orientation == 270) {
	        	iActualWidth = bfo.outHeight;
	        	iActualHeight = bfo.outWidth;
	        } else {
	        	iActualWidth = bfo.outWidth;
	        	iActualHeight = bfo.outHeight;
	        }               
	        
	        if(iActualWidth > desiredWidth || iActualHeight > desiredHeight){
	          float ratioW = (float) iActualWidth / desiredWidth;
	          float ratioH = (float) iActualHeight / desiredHeight;	          
	          
	          // The larger ratio is used so that the axis that is furthest over the limit decides
	          // the reduction.
	          float fSampleSize = (ratioW > ratioH) ? ratioW : ratioH;	
	          
	          bfo.inJustDecodeBounds=false;
	          // The cast truncates, so a ratio of 3.7 becomes 3 and a ratio below 2 becomes 1,
	          // which decodes at full size.
	          bfo.inSampleSize = (int)fSampleSize;
	          bitmap = BitmapFactory.decodeFile(filePath, bfo);
	        } else {	        	
	          // An image that already fits in both directions is decoded at full size without
	          // options.
	          bitmap = BitmapFactory.decodeFile(filePath);
	        }
	        	        
	        // Orientation 0 and the -1 that getOrientation returns for a missing row both skip the
	        // rotation.
	        if(orientation > 0){
	          Matrix matrix = new Matrix();
	          matrix.postRotate(orientation);

	          // createBitmap with a rotation matrix returns a new bitmap whose width and height
	          // are swapped for 90 and 270 degrees.
	          bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
	            bitmap.getHeight(), matrix, true);
	        }		        	        	        
	      }
	      catch(Exception e){	        
	      }
	      
	      // The final scale can stretch the picture, because the aspect ratio is not kept. A file
	      // that does not decode gives null, so the caller shows its bundled picture.
	      return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, desiredWidth, desiredHeight, true);
	    }
	    
	    // Queries the next image folder, alternating between external and internal storage
		public void LoadCursor(){			
			// The last folder's cursor is read no more, so it is closed
			if (mCursor != null) {
				mCursor.close();
			}
			// Builds the list of folder names to search: "Camera" first, then each image folder
			// found by ReturnDirectory. Example: with DCIM and Pictures found, the list is Camera,
			// DCIM, Pictures and iDirectoryLength is 3.
			if (bExternal) {				
				File[] Directory = ReturnDirectory();				
				String[] DirectoryArray = new String[Directory.length+1];
				iDirectoryLength = Directory.length+1;
				DirectoryArray[0] = "Camera";
				for (int i = 0; i < Directory.length; i++) {
					DirectoryArray[i+1] = Directory[i].getName();					
				}			
				// Only the _ID column is needed, because LoadFromGallery rebuilds the image URI
				// from the id and looks up path and orientation separately.
				String[] mProjection = 
		            {            	
		                MediaStore.Images.Media._ID,	 
		            };
							
				uCursorTable = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				// The LIKE pattern wraps the folder name in percent signs, so it matches any
				// stored path that contains the name anywhere, not only that folder.
				mCursor = getContentResolver().query(
			            uCursorTable,
			            mProjection,
			            MediaStore.Images.Media.DATA + " like ? ",
			            new String[] {"%"+DirectoryArray[iDirectoryPositionExt]+"%"},
			            null);
				// Example with three names: the external index goes 0, 1, 2, then wraps to 0 and
				// the next call switches to the internal table.
				iDirectoryPositionExt++;
				if (iDirectoryPositionExt >= iDirectoryLength) {
					iDirectoryPositionExt = 0;
					bExternal = false;
				}				
			} else {				
				// The internal table is searched with the same folder names, taken from the
				// external storage listing.
				File[] Directory = ReturnDirectory();				
				String[] DirectoryArray = new String[Directory.length+1];
				iDirectoryLength = Directory.length+1;
				DirectoryArray[0] = "Camera";
				for (int i = 0; i < Directory.length; i++) {
					DirectoryArray[i+1] = Directory[i].getName();					
				}			
				String[] mProjection = 
		            {            	
		                MediaStore.Images.Media._ID,	                
		            };
				
				uCursorTable = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
				mCursor = getContentResolver().query(
			            uCursorTable,
			            mProjection,
			            MediaStore.Images.Media.DATA + " like ? ",
			            new String[] {"%"+DirectoryArray[iDirectoryPositionInt]+"%"},
			            null);	
				// When the internal index wraps, the next call goes back to the external table, so
				// the two tables alternate after each full pass over the names.
				iDirectoryPositionInt++;
				if (iDirectoryPositionInt >= iDirectoryLength) {
					iDirectoryPositionInt = 0;
					bExternal = true;
				}
			}					
			// A null cursor from the query sends the method straight on to the next folder name,
			// or table, by calling itself.
			if (mCursor == null) {
				LoadCursor();
			}
		}
																			
		/**
		 * Returns the next gallery image scaled to the display, or null when none can be loaded.
		 * It moves to the next row of mCursor, loads a new folder when the current one runs out,
		 * and records the id and its table in iPosition and uPositionTable before looking up
		 * orientation and path.
		 */
		public Bitmap LoadFromGallery() {	
			Bitmap b = null;
			// The first call, or any call while no id has been taken yet, starts by querying a
			// folder.
			if (iPosition == 0) {
				LoadCursor();															
				// An empty first folder returns null at once with iPosition still 0, so the next
				// call queries the following folder and draw uses its bundled fallback meanwhile.
				if (mCursor.moveToFirst()) {					
					iPosition = mCursor.getInt(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
					uPositionTable = uCursorTable;
				} else {
					return b;
				}								
			} else {
				if (mCursor != null) {
					// The next row in the same folder gives the next image id from the same table.
					if (mCursor.moveToNext()) {
						iPosition = mCursor.getInt(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));												
						uPositionTable = uCursorTable;
					} else {						
						// The folder is exhausted, so the next folder is queried; if it is empty,
						// iPosition and uPositionTable keep the previous values and the same image
						// is loaded again.
						LoadCursor();																	
						if (mCursor.moveToFirst()) {
							iPosition = mCursor.getInt(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
							uPositionTable = uCursorTable;
						}							
					}
				} else {
					LoadCursor();
					if (mCursor.moveToFirst()) {
						iPosition = mCursor.getInt(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
						uPositionTable = uCursorTable;
					}
				}				
			}			
				
			// The URI is built on the image table that the shown id came from.
			Uri uri = Uri.withAppendedPath(uPositionTable, ""+iPosition);
			// -1 here, for an id with no matching row, means loadBitmap does no rotation.
			int iOrientation = getOrientation(getApplicationContext(), uri);						
						
			// An id with no row has no path, and so no file
			String sPath = getRealPathFromURI(uri);
			File imgFile = new File(sPath == null ? "" : sPath);			
		    
			// A missing file leaves b null, which draw replaces with a bundled picture.
			if(imgFile.exists()){				
			    b = loadBitmap(imgFile.getAbsolutePath(),iOrientation,gWidth,gHeight);			    	     			    		     	
			}
			return b;
		}
						
		/**
		 * Rereads every setting on each call, whatever key changed, and writes the results into
		 * the shared service fields; draw picks them up on its next frame.
		 */
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			// Tells draw to scale the current background to the display size before the next
			// frame, since a picture chosen below is at resource size.
			bPrefChanged = true;			
			res = getResources();
			// Birds			
			if (prefs.getBoolean("Birds", false)) {
				bBirds = true;
			} else {
				bBirds = false;
			}
			
			// Sound
			if (prefs.getBoolean("Sound", false)) {
				bSound = true;
			} else {
				bSound = false;
				// Turning sound off stops the clip that plays
				if (mpSound != null && mpSound.isPlaying()) {
					// Pausing rather than stopping means a later start in draw resumes the clip
					// from where it was.
					mpSound.pause();
				}
			}
			
			// Automatic change
			if (prefs.getBoolean("AutomaticChange", false)) {
				bChangeBackground = true;
			} else {
				bChangeBackground = false;
			}
			
			// Portrait or Landscape
			if (prefs.getString("OrientationWallpaperId", "Portrait wallpaper").equalsIgnoreCase("Portrait wallpaper")) {
				bPortrait = true;
			} else if (prefs.getString("OrientationWallpaperId", "Landscape wallpaper").equalsIgnoreCase("Landscape wallpaper")){
				bPortrait = false;
			}
			
			// The time is stored as "HH:mm". "00:00" counts as unset, and draw() then replaces it
			// with a default. So does a time not written as HH:mm.
			if (!prefs.getString("SRTime", "00:00").equalsIgnoreCase("00:00")) {
				// Example: "06:45" splits into "06" and "45", giving hour 6 and minute 45.
				String s[] = prefs.getString("SRTime", "00:00").split(":");
				try {
					iSunriseTimeHour = Integer.parseInt(s[0]);
					iSunriseTimeMin = Integer.parseInt(s[1]);
				} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
					iSunriseTimeHour = 0;
					iSunriseTimeMin = 0;
				}
			} else {
				iSunriseTimeHour = 0;
				iSunriseTimeMin = 0;
			}			
			
			if (!prefs.getString("STTime", "00:00").equalsIgnoreCase("00:00")) {
				String s[] = prefs.getString("STTime", "00:00").split(":");
				try {
					iSunSetTimeHour = Integer.parseInt(s[0]);
					iSunSetTimeMin = Integer.parseInt(s[1]);
				} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
					iSunSetTimeHour = 0;
					iSunSetTimeMin = 0;
				}
			} else {
				iSunSetTimeHour = 0;
				iSunSetTimeMin = 0;
			}		
			
			// Load from gallery			
			if (prefs.getBoolean("LoadFromGallery", false)) {
				// Makes the next folder query go to the external image table first.
				bLoadFromGallery = true;
				bExternal = true;
			} else {
				bLoadFromGallery = false;
			}
			
			// Change interval, in tenths of a second
			if (prefs.getString("SelectChangeInterval", "5 seconds").equalsIgnoreCase("5 seconds")) {
				// Each choice is stored in tenths of a second; for example "2 minutes" gives 1200,
				// that is 120 seconds times 10.
				iLoadFromGalleryTime = 50;
			} else if (prefs.getString("SelectChangeInterval", "5 seconds").equalsIgnoreCase("10 seconds")) {
				iLoadFromGalleryTime = 100;
			} else if (prefs.getString("SelectChangeInterval", "5 seconds").equalsIgnoreCase("20 seconds")) {
				iLoadFromGalleryTime = 200;
			} else if (prefs.getString("SelectChangeInterval", "5 seconds").equalsIgnoreCase("30 seconds")) {
				iLoadFromGalleryTime = 300;
			} else if (prefs.getString("SelectChangeInterval", "5 seconds").equalsIgnoreCase("1 minute")) {
				iLoadFromGalleryTime = 600;
			} else if (prefs.getString("SelectChangeInterval", "5 seconds").equalsIgnoreCase("2 minutes")) {
				iLoadFromGalleryTime = 1200;
			} else if (prefs.getString("SelectChangeInterval", "5 seconds").equalsIgnoreCase("5 minutes")) {
				iLoadFromGalleryTime = 3000;
			} else if (prefs.getString("SelectChangeInterval", "5 seconds").equalsIgnoreCase("10 minutes")) {
				iLoadFromGalleryTime = 6000;
			} else if (prefs.getString("SelectChangeInterval", "5 seconds").equalsIgnoreCase("30 minutes")) {
				iLoadFromGalleryTime = 18000;
			} else if (prefs.getString("SelectChangeInterval", "5 seconds").equalsIgnoreCase("1 hour")) {
				iLoadFromGalleryTime = 36000;
			} else if (prefs.getString("SelectChangeInterval", "5 seconds").equalsIgnoreCase("2 hours")) {
				iLoadFromGalleryTime = 72000;
			} else if (prefs.getString("SelectChangeInterval", "5 seconds").equalsIgnoreCase("5 hours")) {
				iLoadFromGalleryTime = 180000;
			} else if (prefs.getString("SelectChangeInterval", "5 seconds").equalsIgnoreCase("10 hours")) {
				iLoadFromGalleryTime = 360000;
			} else if (prefs.getString("SelectChangeInterval", "5 seconds").equalsIgnoreCase("24 hours")) {
				iLoadFromGalleryTime = 864000;
			} else if (prefs.getString("SelectChangeInterval", "5 seconds").equalsIgnoreCase("1 week")) {
				iLoadFromGalleryTime = 6048000;
			} else {
				// Any other stored text falls back to five seconds.
				iLoadFromGalleryTime = 50;
			}			
						
			// Select wallpaper
			if (!bChangeBackground) {	
				if (bPortrait) {
					// When the key is absent the default makes the first branch match; a stored
					// name that matches no branch leaves the previous background and bNight
					// unchanged.
					if (prefs.getString("PortraitWallpaperId", "Relax on beach at sunset").equalsIgnoreCase("Relax on beach at sunset")) {
						bNight = false;
					    bSunBackground = BitmapFactory.decodeResource(res, R.drawable.ptrelaxatsunsetbeach);						    
					} else if (prefs.getString("PortraitWallpaperId", "Lighthouse and sunrise").equalsIgnoreCase("Lighthouse and sunrise")) {
						bSunBackground = BitmapFactory.decodeResource(res, R.drawable.ptlighthouseandsunrise);
						bNight = false;
					} else if (prefs.getString("PortraitWallpaperId", "Orange sunset and clouds").equalsIgnoreCase("Orange sunset and clouds")) {
						bNight = false;
					    bSunBackground = BitmapFactory.decodeResource(res, R.drawable.ptornagesunandclouds);
					} else if (prefs.getString("PortraitWallpaperId", "Bicycle and sunrise").equalsIgnoreCase("Bicycle and sunrise")) {
						bNight = false;
					    bSunBackground = BitmapFactory.decodeResource(res, R.drawable.ptbicycleandsunsrise);
					} else if (prefs.getString("PortraitWallpaperId", "Water trees and mist").equalsIgnoreCase("Water trees and mist")) {						
						bSunBackground = BitmapFactory.decodeResource(res, R.drawable.ptmistwaterandtrees);
						bNight = false;
					} else if (prefs.getString("PortraitWallpaperId", "Mountains sunrise").equalsIgnoreCase("Mountains sunrise")) {						
						bNight = false;
					    bSunBackground = BitmapFactory.decodeResource(res, R.drawable.ptmountainsandsunrise);
					} else if (prefs.getString("PortraitWallpaperId", "Mountains sunset").equalsIgnoreCase("Mountains sunset")) {						
						bNight = false;
					    bSunBackground = BitmapFactory.decodeResource(res, R.drawable.ptmountainsandsunset);
					} else if (prefs.getString("PortraitWallpaperId", "Trees fog and sunrays").equalsIgnoreCase("Trees fog and sunrays")) {
						bSunBackground = BitmapFactory.decodeResource(res, R.drawable.pttreesfogandsunrays);
						bNight = false;
					} else if (prefs.getString("PortraitWallpaperId", "Beach").equalsIgnoreCase("Beach")) {						
						bNight = false;
						bSunBackground = BitmapFactory.decodeResource(res, R.drawable.sun);						    
					} else if (prefs.getString("PortraitWallpaperId", "Mountains").equalsIgnoreCase("Mountains")) {
						bSunBackground = BitmapFactory.decodeResource(res, R.drawable.sun1);
						bNight = false;
					} else if (prefs.getString("PortraitWallpaperId", "After Sunset").equalsIgnoreCase("After Sunset")) {
						bNight = false;
						bSunBackground = BitmapFactory.decodeResource(res, R.drawable.sun2);
					} else if (prefs.getString("PortraitWallpaperId", "Moon").equalsIgnoreCase("Moon")) {
						// This is the only fixed choice that turns the moon on.
						bNight = true;
						bSunBackground = BitmapFactory.decodeResource(res, R.drawable.nightone);
					}
				} else {
					// None of the landscape choices turns the moon on.
					if (prefs.getString("LandscapeWallpaperId", "Silhouette boat at sunset").equalsIgnoreCase("Silhouette boat at sunset")) {						
						bSunBackground = BitmapFactory.decodeResource(res, R.drawable.lssilhouetteboatatsunset);
						bNight = false;
					} else if (prefs.getString("LandscapeWallpaperId", "Red sunset").equalsIgnoreCase("Red sunset")) {
						bNight = false;
					    bSunBackground = BitmapFactory.decodeResource(res, R.drawable.lsredsunset);
					} else if (prefs.getString("LandscapeWallpaperId", "Big tree and sunrise").equalsIgnoreCase("Big tree and sunrise")) {
						bNight = false;
					    bSunBackground = BitmapFactory.decodeResource(res, R.drawable.lsbigtreeandsunrise);
					} else if (prefs.getString("LandscapeWallpaperId", "Orange clouds and sunset").equalsIgnoreCase("Orange clouds and sunset")) {
						bSunBackground = BitmapFactory.decodeResource(res, R.drawable.lsorangecloudsandsunset);
						bNight = false;
					} else if (prefs.getString("LandscapeWallpaperId", "Lighthouse and sunset").equalsIgnoreCase("Lighthouse and sunset")) {						
						bNight = false;
					    bSunBackground = BitmapFactory.decodeResource(res, R.drawable.lslighthouseatsunset);
					} else if (prefs.getString("LandscapeWallpaperId", "Woman and daughter at sunset").equalsIgnoreCase("Woman and daughter at sunset")) {						
						bSunBackground = BitmapFactory.decodeResource(res, R.drawable.lssunsetwomananddaughter);
						bNight = false;
					} else if (prefs.getString("LandscapeWallpaperId", "Trees in mist and sunrays").equalsIgnoreCase("Trees in mist and sunrays")) {
						bNight = false;
						bSunBackground = BitmapFactory.decodeResource(res, R.drawable.lsmistintreesandsunrays);
					} else if (prefs.getString("LandscapeWallpaperId", "Trees and sunrays").equalsIgnoreCase("Trees and sunrays")) {
						bNight = false;						
						bSunBackground = BitmapFactory.decodeResource(res, R.drawable.lstreesandsunrays);
					}
				}					
			}
			
			// Cloud
			if (prefs.getBoolean("Cloud", false)) {
				bCloud = true;
			} else {
				bCloud = false;
			}
			
			// Touch
			if (prefs.getBoolean("Touch", false)) {
				bTouch = true;
			} else {
				bTouch = false;
			}
		}

		/**
		 * Stops settings changes from reaching an engine that no longer draws.
		 */
		@Override
		public void onDestroy() {
			super.onDestroy();
			// A destroyed engine no longer follows the settings
			PREFERENCE_RSGM.unregisterOnSharedPreferenceChangeListener(this);
		}

		/**
		 * Showing the wallpaper posts one frame, and draw keeps reposting itself while visible;
		 * hiding it removes the pending frame, which ends the loop.
		 */
		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			if (visible) {
				handler.post(drawRunner);
			} else {
				handler.removeCallbacks(drawRunner);
			}
		}	
		
		/**
		 * Stops the frame loop before the surface goes away, so draw is not run again against a
		 * destroyed surface.
		 */
		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			this.visible = false;
			handler.removeCallbacks(drawRunner);
		}
		 
		/**
		 * The width and height fields take the display size measured by SetHeightWidth, while
		 * everything else below uses the method's parameters, which shadow those fields here.
		 */
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			this.width=gWidth;
			this.height=gHeight;
			super.onSurfaceChanged(holder, format, width, height);
						
			// Resize day and night background
			bSunBackground = Bitmap.createScaledBitmap(bSunBackground, width, height, true);
			bNightBackground = Bitmap.createScaledBitmap(bNightBackground, width, height, true);
			bCloudLayer = Bitmap.createScaledBitmap(bCloudLayer, width, height, true);
				
			// Birds fly at fixed fractions of the surface height. Example: height 1920 gives 384,
			// 320, 240 and 480 for birds 1 to 4.
			fBird1Y =(float)(height / 5.0);
			fBird2Y =(float)(height / 6.0);
			fBird3Y =(float)(height / 8.0);
			fBird4Y =(float)(height / 4.0);
			fBird5Y =(float)(height / 7.0);
			fBird6Y =(float)(height / 8.5);
			fBird7Y =(float)(height / 9.5);
			fBird8Y =(float)(height / 5.5);
			fBird9Y =(float)(height / 6.5);
			fBird10Y =(float)(height / 7.5);
			
			// width / 240 is integer division, so any width from 1080 to 1199 gives 4. Example:
			// width 1080 starts bird 1 at -40 and bird 10 at -520, off the left edge, so the birds
			// enter one after another.
			fBird1X = -(float)(((width / 240)*10.0));
			fBird2X = -(float)(((width / 240)*20.0));
			fBird3X = 0;
			fBird4X = -(float)(((width / 240)*30.0));
			fBird5X = -(float)(((width / 240)*40.0));
			fBird6X = -(float)(((width / 240)*66.0));
			fBird7X = -(float)(((width / 240)*100.0));
			fBird8X = -(float)(((width / 240)*50.0));
			fBird9X = -(float)(((width / 240)*120.0));
			fBird10X = -(float)(((width / 240)*130.0));
										
			// Speeds use floating division and scale with the width. Example: width 1080 gives
			// 4.5, so the clouds move 0.45 and each bird 0.9 pixels per frame.
			fBackgroundSpeed = (float)((width / 240.0) * 0.1);
			fBirdSpeed1 = (float)((width / 240.0) * 0.2);
			fBirdSpeed2 = fBirdSpeed1;
			fBirdSpeed3 = fBirdSpeed1;
			fBirdSpeed4 = fBirdSpeed1;
			fBirdSpeed5 = fBirdSpeed1;
			fBirdSpeed6 = fBirdSpeed1;
			fBirdSpeed7 = fBirdSpeed1;
			fBirdSpeed8 = fBirdSpeed1;
			fBirdSpeed9 = fBirdSpeed1;
			fBirdSpeed10 = fBirdSpeed1;

			//Put moon exactly at 50% width and 20% height
			fMoonX = (float)(width / 2.0);
			fMoonY = (float)((height / 5.0));			
		}		
		
		/**
		 * Only touches with the Touch setting on are tested against the birds; the event is passed
		 * to the base engine in every case.
		 */
		@Override
		public void onTouchEvent (MotionEvent event){			
			if (bTouch) {
				float fTouchX = event.getX();
				float fTouchY = event.getY();
				
				// A touched bird turns around and flies back at double speed
				if (fBirdSpeed1 > 0) {
					// The hit box is where the bird's bitmap is drawn. Non-short-circuit & is used,
					// so every comparison is always evaluated. Only right-moving birds (speed > 0)
					// react, so a bird already flying back cannot be flipped again until it has
					// reset.
					if (((fTouchX >= fBird1X) & (fTouchX <= fBird1X + fBirdWidth)) & ((fTouchY >= fBird1Y) & (fTouchY <= fBird1Y + fBirdHeight))) {
						// Example: speed 0.9 becomes -1.8, so the bird flies left at double speed
						// and draw switches it to the left-facing bitmaps.
						fBirdSpeed1 = (float) (fBirdSpeed1 * -2.0);
					}
				}
				// Birds 2 to 10 repeat bird 1's test with their own position and speed; each is
				// tested independently, so one touch can turn several overlapping birds.
				if (fBirdSpeed2 > 0) {	
					if (((fTouchX >= fBird2X) & (fTouchX <= fBird2X + fBirdWidth)) & ((fTouchY >= fBird2Y) & (fTouchY <= fBird2Y + fBirdHeight))) {
						fBirdSpeed2 = (float) (fBirdSpeed2 * -2.0);
					}
				}
				if (fBirdSpeed3 > 0) {	
					if (((fTouchX >= fBird3X) & (fTouchX <= fBird3X + fBirdWidth)) & ((fTouchY >= fBird3Y) & (fTouchY <= fBird3Y + fBirdHeight))) {
						fBirdSpeed3 = (float) (fBirdSpeed3 * -2.0);
					}
				}
				if (fBirdSpeed4 > 0) {	
					if (((fTouchX >= fBird4X) & (fTouchX <= fBird4X + fBirdWidth)) & ((fTouchY >= fBird4Y) & (fTouchY <= fBird4Y + fBirdHeight))) {
						fBirdSpeed4 = (float) (fBirdSpeed4 * -2.0);
					}
				}
				if (fBirdSpeed5 > 0) {	
					if (((fTouchX >= fBird5X) & (fTouchX <= fBird5X + fBirdWidth)) & ((fTouchY >= fBird5Y) & (fTouchY <= fBird5Y + fBirdHeight))) {
						fBirdSpeed5 = (float) (fBirdSpeed5 * -2.0);
					}
				}
				if (fBirdSpeed6 > 0) {	
					if (((fTouchX >= fBird6X) & (fTouchX <= fBird6X + fBirdWidth)) & ((fTouchY >= fBird6Y) & (fTouchY <= fBird6Y + fBirdHeight))) {
						fBirdSpeed6 = (float) (fBirdSpeed6 * -2.0);
					}
				}
				if (fBirdSpeed7 > 0) {	
					if (((fTouchX >= fBird7X) & (fTouchX <= fBird7X + fBirdWidth)) & ((fTouchY >= fBird7Y) & (fTouchY <= fBird7Y + fBirdHeight))) {
						fBirdSpeed7 = (float) (fBirdSpeed7 * -2.0);
					}
				}
				if (fBirdSpeed8 > 0) {	
					if (((fTouchX >= fBird8X) & (fTouchX <= fBird8X + fBirdWidth)) & ((fTouchY >= fBird8Y) & (fTouchY <= fBird8Y + fBirdHeight))) {
						fBirdSpeed8 = (float) (fBirdSpeed8 * -2.0);
					}
				}
				if (fBirdSpeed9 > 0) {	
					if (((fTouchX >= fBird9X) & (fTouchX <= fBird9X + fBirdWidth)) & ((fTouchY >= fBird9Y) & (fTouchY <= fBird9Y + fBirdHeight))) {
						fBirdSpeed9 = (float) (fBirdSpeed9 * -2.0);
					}
				}
				if (fBirdSpeed10 > 0) {	
					if (((fTouchX >= fBird10X) & (fTouchX <= fBird10X + fBirdWidth)) & ((fTouchY >= fBird10Y) & (fTouchY <= fBird10Y + fBirdHeight))) {
						fBirdSpeed10 = (float) (fBirdSpeed10 * -2.0);
					}
				}
			}			
			super.onTouchEvent(event);
		}
		
		/**
		 * Produces one frame: keeps the sound going, updates the background on the automatic or
		 * gallery schedule, moves the birds, paints background, moon, clouds and birds, then
		 * reposts itself while visible.
		 */
		private void draw() {			
			
			// isPlaying is false once the clip ends or is paused, so this starts it again on the
			// next frame and the clip repeats for as long as sound is on.
			if (bSound) {							
				if (!mpSound.isPlaying()) {
					mpSound.start();					
				}
			}					
			
			// In automatic mode the background is re-chosen at most once a minute: 600 tenths of a
			// second. lBackgroundShowTime starts at 0, so the first frame always passes.
			if (bChangeBackground) {
				// The clock is read in tenths of a second, the unit that all the interval checks
				// in draw use.
				lBackgroundTimeNow = System.currentTimeMillis() / 100;						
				lBackgroundInterval = lBackgroundTimeNow - lBackgroundShowTime;	
				if (lBackgroundInterval > 600) {					
					// The defaults are written into the fields themselves, so they stay in effect
					// until the next settings change parses the times again.
					if ((iSunriseTimeHour == 0) & (iSunriseTimeMin == 0)) {
						iSunriseTimeHour = 6;
						iSunriseTimeMin = 0;
					}
					
					if ((iSunSetTimeHour == 0) & (iSunSetTimeMin == 0)) {
						iSunSetTimeHour = 18;
						iSunSetTimeMin = 30;
					}
									
					lBackgroundShowTime = lBackgroundTimeNow;
					cal = Calendar.getInstance();		    							
					iHour = cal.get(Calendar.HOUR_OF_DAY);
					iMin = cal.get(Calendar.MINUTE);	
					// Portrait pictures follow one-hour slots measured from sunrise and sunset.
					// With the defaults 6:00 and 18:30: 4:00 to 5:00, 5:00 to 6:00, and so on
					// hourly to 9:00; 9:00 to 15:30 daytime; then hourly from 15:30 to 20:30;
					// night after 20:30 and before 4:00.
					if (bPortrait) {										
						// The & operators bind tighter than |, so this reads as hour equal to
						// sunrise minus 2 with minute at or past the sunrise minute, or hour equal
						// to sunrise minus 1 with minute before it, that is the hour starting two
						// hours before sunrise.
						if (((iHour >= iSunriseTimeHour-2) & (iMin >= iSunriseTimeMin)) & (iHour < iSunriseTimeHour-1) | ((iHour == iSunriseTimeHour-1)& (iMin < iSunriseTimeMin))) {					
							bNight = false;
							bSunBackground = BitmapFactory.decodeResource(res, R.drawable.ptbicycleandsunsrise);					
						} else	if (((iHour >= iSunriseTimeHour-1) & (iMin >= iSunriseTimeMin)) & (iHour < iSunriseTimeHour) | ((iHour == iSunriseTimeHour)& (iMin < iSunriseTimeMin))) {
							bNight = false;
							bSunBackground = BitmapFactory.decodeResource(res, R.drawable.ptrelaxatsunsetbeach);					
						} else	if (((iHour >= iSunriseTimeHour) & (iMin >= iSunriseTimeMin)) & (iHour < iSunriseTimeHour+1) | ((iHour == iSunriseTimeHour+1)& (iMin < iSunriseTimeMin))) {
							bNight = false;
							bSunBackground = BitmapFactory.decodeResource(res, R.drawable.ptmountainsandsunrise);					
						} else	if (((iHour >= iSunriseTimeHour+1) & (iMin >= iSunriseTimeMin)) & (iHour < iSunriseTimeHour + 2) | ((iHour == iSunriseTimeHour+2)& (iMin < iSunriseTimeMin))) {
							bNight = false;
							bSunBackground = BitmapFactory.decodeResource(res, R.drawable.ptmountainsandsunset);					
						} else	if (((iHour >= iSunriseTimeHour+2) & (iMin >= iSunriseTimeMin)) & (iHour < iSunriseTimeHour + 3) | ((iHour == iSunriseTimeHour+3)& (iMin < iSunriseTimeMin))) {
							bNight = false;
							bSunBackground = BitmapFactory.decodeResource(res, R.drawable.sun);					
						} else	if (((iHour == iSunSetTimeHour-3) & (iMin < iSunSetTimeMin)) | ((iHour == iSunriseTimeHour+3) & (iMin >= iSunriseTimeMin)) & (iHour < iSunSetTimeHour-3) | (iHour > iSunriseTimeHour+3) & (iHour < iSunSetTimeHour-3)) {
							bNight = false;
							bSunBackground = BitmapFactory.decodeResource(res, R.drawable.pttreesfogandsunrays);					
						} else	if (((iHour == iSunSetTimeHour-2) & (iMin < iSunSetTimeMin)) | ((iHour >= iSunSetTimeHour-3)& (iMin >= iSunSetTimeMin)) & (iHour < iSunSetTimeHour-2)) {
							bNight = false;
							bSunBackground = BitmapFactory.decodeResource(res, R.drawable.ptbicycleandsunsrise);
						} else if (((iHour == iSunSetTimeHour-1) & (iMin < iSunSetTimeMin)) | ((iHour >= iSunSetTimeHour-2)& (iMin >= iSunSetTimeMin)) & (iHour < iSunSetTimeHour-1)) {
				    		bNight = false;
				    		bSunBackground = BitmapFactory.decodeResource(res, R.drawable.ptrelaxatsunsetbeach);				
						} else if (((iHour == iSunSetTimeHour) & (iMin < iSunSetTimeMin)) | ((iHour >= iSunSetTimeHour-1)& (iMin >= iSunSetTimeMin)) & (iHour < iSunSetTimeHour)) {
				    		bNight = false;
				    		bSunBackground = BitmapFactory.decodeResource(res, R.drawable.ptlighthouseandsunrise);							
						} else	if (((iHour == iSunSetTimeHour+1) & (iMin < iSunSetTimeMin)) | ((iHour >= iSunSetTimeHour)& (iMin >= iSunSetTimeMin)) & (iHour < iSunSetTimeHour+1)) {
							bNight = false;
							bSunBackground = BitmapFactory.decodeResource(res, R.drawable.ptornagesunandclouds);					
						} else	if (((iHour == iSunSetTimeHour+2) & (iMin < iSunSetTimeMin)) | ((iHour >= iSunSetTimeHour+1)& (iMin >= iSunSetTimeMin)) & (iHour < iSunSetTimeHour+2)) {
							bNight = false;
							bSunBackground = BitmapFactory.decodeResource(res, R.drawable.sun2);					
						} else	if (((iHour == iSunSetTimeHour+2) & (iMin >= iSunSetTimeMin)) | (iHour > iSunSetTimeHour+2)) {							
							bNight = true;							
							bSunBackground = BitmapFactory.decodeResource(res, R.drawable.nightone);														
						} else	if ((iHour <= iSunriseTimeHour-1) & (iMin < iSunriseTimeMin)) {
							bNight = true;							
							bSunBackground = BitmapFactory.decodeResource(res, R.drawable.nightone);														
						} else {							
							bNight = true;							
							bSunBackground = BitmapFactory.decodeResource(res, R.drawable.nightone);														
						}						
					} else {
						// Landscape uses the same slot tests with its own pictures; every
						// landscape branch, including the night ones, leaves the moon off.
						if (((iHour >= iSunriseTimeHour-2) & (iMin >= iSunriseTimeMin)) & (iHour < iSunriseTimeHour-1) | ((iHour == iSunriseTimeHour-1)& (iMin < iSunriseTimeMin))) {					
							bNight = false;
							bSunBackground = BitmapFactory.decodeResource(res, R.drawable.lsbigtreeandsunrise);					
						} else	if (((iHour >= iSunriseTimeHour-1) & (iMin >= iSunriseTimeMin)) & (iHour < iSunriseTimeHour) | ((iHour == iSunriseTimeHour)& (iMin < iSunriseTimeMin))) {
							bNight = false;
							bSunBackground = BitmapFactory.decodeResource(res, R.drawable.lslighthouseatsunset);					
						} else	if (((iHour >= iSunriseTimeHour) & (iMin >= iSunriseTimeMin)) & (iHour < iSunriseTimeHour+1) | ((iHour == iSunriseTimeHour+1)& (iMin < iSunriseTimeMin))) {
							bNight = false;
							bSunBackground = BitmapFactory.decodeResource(res, R.drawable.lsorangecloudsandsunset);					
						} else	if (((iHour >= iSunriseTimeHour+1) & (iMin >= iSunriseTimeMin)) & (iHour < iSunriseTimeHour + 2) | ((iHour == iSunriseTimeHour+2)& (iMin < iSunriseTimeMin))) {
							bNight = false;
							bSunBackground = BitmapFactory.decodeResource(res, R.drawable.lssunsetwomananddaughter);					
						} else	if (((iHour >= iSunriseTimeHour+2) & (iMin >= iSunriseTimeMin)) & (iHour < iSunriseTimeHour + 3) | ((iHour == iSunriseTimeHour+3)& (iMin < iSunriseTimeMin))) {
							bNight = false;
							bSunBackground = BitmapFactory.decodeResource(res, R.drawable.lstreesandsunrays);					
						} else	if (((iHour == iSunSetTimeHour-3) & (iMin < iSunSetTimeMin)) | ((iHour == iSunriseTimeHour+3) & (iMin >= iSunriseTimeMin)) & (iHour < iSunSetTimeHour-3) | (iHour > iSunriseTimeHour+3) & (iHour < iSunSetTimeHour-3)) {
							bNight = false;
							bSunBackground = BitmapFactory.decodeResource(res, R.drawable.lsmistintreesandsunrays);					
						} else	if (((iHour == iSunSetTimeHour-2) & (iMin < iSunSetTimeMin)) | ((iHour >= iSunSetTimeHour-3)& (iMin >= iSunSetTimeMin)) & (iHour < iSunSetTimeHour-2)) {
				    		bNight = false;						
				    		bSunBackground = BitmapFactory.decodeResource(res, R.drawable.lssilhouetteboatatsunset);					
						} else	if (((iHour == iSunSetTimeHour-1) & (iMin < iSunSetTimeMin)) | ((iHour >= iSunSetTimeHour-2)& (iMin >= iSunSetTimeMin)) & (iHour < iSunSetTimeHour-1)) {
							bNight = false;
							bSunBackground = BitmapFactory.decodeResource(res, R.drawable.lslighthouseatsunset);
						} else if (((iHour == iSunSetTimeHour) & (iMin < iSunSetTimeMin)) | ((iHour >= iSunSetTimeHour-1)& (iMin >= iSunSetTimeMin)) & (iHour < iSunSetTimeHour)) {
				    		bNight = false;
				    		bSunBackground = BitmapFactory.decodeResource(res, R.drawable.lsredsunset);				
						} else if (((iHour == iSunSetTimeHour+1) & (iMin < iSunSetTimeMin)) | ((iHour >= iSunSetTimeHour)& (iMin >= iSunSetTimeMin)) & (iHour < iSunSetTimeHour+1)) {
				    		bNight = false;
				    		bSunBackground = BitmapFactory.decodeResource(res, R.drawable.lsorangecloudsandsunset);							
						} else	if (((iHour == iSunSetTimeHour+2) & (iMin < iSunSetTimeMin)) | ((iHour >= iSunSetTimeHour+1)& (iMin >= iSunSetTimeMin)) & (iHour < iSunSetTimeHour+2)) {
							bNight = false;
							bSunBackground = BitmapFactory.decodeResource(res, R.drawable.lslighthouseatsunset);					
						} else	if (((iHour <= iSunriseTimeHour-1) & (iMin < iSunriseTimeMin)) | ((iHour == iSunSetTimeHour+2) & (iMin >= iSunSetTimeMin)) | (iHour > iSunSetTimeHour+2)) {
							bNight = false;
							bSunBackground = BitmapFactory.decodeResource(res, R.drawable.lsbigtreeandsunrise);								
						} else {
							bNight = false;
							bSunBackground = BitmapFactory.decodeResource(res, R.drawable.lsredsunset);							
						}
					}	
					// The newly decoded picture is at resource size, so it is scaled to the
					// display size before it is drawn.
					bSunBackground = Bitmap.createScaledBitmap(bSunBackground, width, height, true);
				}				

			} else {
				// Gallery images replace the background only when the automatic schedule is off.
				if (bLoadFromGallery) {
					lBackgroundTimeNow = System.currentTimeMillis() / 100;						
					lBackgroundInterval = lBackgroundTimeNow - lBackgroundShowTime;
					// iLoadFromGalleryTime is counted in tenths of a second, like lBackgroundTimeNow.
					// Example: the "1 minute" setting stores 600.
					if (lBackgroundInterval > iLoadFromGalleryTime) {
						lBackgroundShowTime = lBackgroundTimeNow;
						bSunBackground = LoadFromGallery();
						// If no gallery image could be loaded, a bundled background scaled to the
						// surface is used, so the draw code never gets a null bitmap.
						if (bSunBackground == null) {bSunBackground = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.ptmountainsandsunrise), width, height, true);}	
					}					
				}				
			}
									
			// Positions advance every frame, even when birds are hidden. A right-moving bird that
			// passes the right edge restarts 1.25 widths left of the screen; a left-moving bird
			// that passes x = 0 restarts there too and its speed is negated and halved. Example:
			// -1.8 becomes 0.9, the speed it had before being touched.
			if (fBirdSpeed1 > 0) {
				if (fBird1X > width) {					
					fBird1X = -(float)(width * 1.25);					
				} else {
					fBird1X += fBirdSpeed1;
				}
			} else {				
				if (fBird1X < 0) {															
					fBird1X = -(float)(width * 1.25);
					fBirdSpeed1 = (float)(-fBirdSpeed1 / 2.0);			
				} else {
					fBird1X += fBirdSpeed1;
				}
			}
			// Birds 2 to 10 follow the same wrap and turn-back rules as bird 1, each with its own
			// position and speed.
			if (fBirdSpeed2 > 0) {
				if (fBird2X > width) {					
					fBird2X = -(float)(width * 1.25);					
				} else {
					fBird2X += fBirdSpeed2;
				}
			} else {				
				if (fBird2X < 0) {															
					fBird2X = -(float)(width * 1.25);
					fBirdSpeed2 = (float)(-fBirdSpeed2 / 2.0);			
				} else {
					fBird2X += fBirdSpeed2;
				}
			}
			if (fBirdSpeed3 > 0) {
				if (fBird3X > width) {					
					fBird3X = -(float)(width * 1.25);					
				} else {
					fBird3X += fBirdSpeed3;
				}
			} else {				
				if (fBird3X < 0) {															
					fBird3X = -(float)(width * 1.25);
					fBirdSpeed3 = (float)(-fBirdSpeed3 / 2.0);			
				} else {
					fBird3X += fBirdSpeed3;
				}
			}
			
			if (fBirdSpeed4 > 0) {
				if (fBird4X > width) {					
					fBird4X = -(float)(width * 1.25);					
				} else {
					fBird4X += fBirdSpeed4;
				}
			} else {				
				if (fBird4X < 0) {															
					fBird4X = -(float)(width * 1.25);
					fBirdSpeed4 = (float)(-fBirdSpeed4 / 2.0);			
				} else {
					fBird4X += fBirdSpeed4;
				}
			}
			if (fBirdSpeed5 > 0) {
				if (fBird5X > width) {					
					fBird5X = -(float)(width * 1.25);					
				} else {
					fBird5X += fBirdSpeed5;
				}
			} else {				
				if (fBird5X < 0) {															
					fBird5X = -(float)(width * 1.25);
					fBirdSpeed5 = (float)(-fBirdSpeed5 / 2.0);			
				} else {
					fBird5X += fBirdSpeed5;
				}
			}
			if (fBirdSpeed6 > 0) {
				if (fBird6X > width) {					
					fBird6X = -(float)(width * 1.25);					
				} else {
					fBird6X += fBirdSpeed6;
				}
			} else {				
				if (fBird6X < 0) {															
					fBird6X = -(float)(width * 1.25);
					fBirdSpeed6 = (float)(-fBirdSpeed6 / 2.0);			
				} else {
					fBird6X += fBirdSpeed6;
				}
			}
			if (fBirdSpeed7 > 0) {
				if (fBird7X > width) {					
					fBird7X = -(float)(width * 1.25);					
				} else {
					fBird7X += fBirdSpeed7;
				}
			} else {				
				if (fBird7X < 0) {															
					fBird7X = -(float)(width * 1.25);
					fBirdSpeed7 = (float)(-fBirdSpeed7 / 2.0);			
				} else {
					fBird7X += fBirdSpeed7;
				}
			}
			if (fBirdSpeed8 > 0) {
				if (fBird8X > width) {					
					fBird8X = -(float)(width * 1.25);					
				} else {
					fBird8X += fBirdSpeed8;
				}
			} else {				
				if (fBird8X < 0) {															
					fBird8X = -(float)(width * 1.25);
					fBirdSpeed8 = (float)(-fBirdSpeed8 / 2.0);			
				} else {
					fBird8X += fBirdSpeed8;
				}
			}
			if (fBirdSpeed9 > 0) {
				if (fBird9X > width) {					
					fBird9X = -(float)(width * 1.25);					
				} else {
					fBird9X += fBirdSpeed9;
				}
			} else {				
				if (fBird9X < 0) {															
					fBird9X = -(float)(width * 1.25);
					fBirdSpeed9 = (float)(-fBirdSpeed9 / 2.0);			
				} else {
					fBird9X += fBirdSpeed9;
				}
			}
			if (fBirdSpeed10 > 0) {
				if (fBird10X > width) {					
					fBird10X = -(float)(width * 1.25);					
				} else {
					fBird10X += fBirdSpeed10;
				}
			} else {				
				if (fBird10X < 0) {															
					fBird10X = -(float)(width * 1.25);
					fBirdSpeed10 = (float)(-fBirdSpeed10 / 2.0);		
				} else {
					fBird10X += fBirdSpeed10;
				}
			}		
							
			// Drawing goes straight onto the wallpaper surface; each locked canvas must be posted
			// back, which the finally block does.
			SurfaceHolder holder = getSurfaceHolder();
			Canvas canvas = null;
			try {										
				// lockCanvas can return null, for example while no surface exists; the frame is
				// then skipped, but positions have already moved.
				canvas = holder.lockCanvas();			
				if (bPrefChanged) {
					bPrefChanged = false;
					// Any settings change may have loaded a picture at resource size, so it is
					// scaled to the display size once, here, before painting.
					bSunBackground = Bitmap.createScaledBitmap(bSunBackground, width, height, true);
				}																					
				
	            // Move the background
				fBGMoveX -= fBackgroundSpeed;
				// Right edge of the scrolling cloud layer: fBGMoveX only decreases, so this is the
				// width minus how far the layer has moved. Example: width 1080, fBGMoveX -300
				// gives 780. The width is taken from bSunBackground, not bCloudLayer, so both must
				// stay scaled to the same surface size.
				float fnewFarX = bSunBackground.getWidth() + fBGMoveX;
				                
	            // Draw background
	            if (canvas != null) {
					// Layers are painted back to front: background, moon, clouds, then birds, each
					// drawn over the previous ones.
					canvas.drawBitmap(bSunBackground, 0, 0, null);					
					
					if (bNight) {
						canvas.drawBitmap(bMoon, fMoonX, fMoonY, null);
					}
										
					if (bCloud) {
						// Once the layer has scrolled a full width, the offset restarts at 0 and a
						// single copy fills the screen.
						if (fnewFarX <= 0) {
			                fBGMoveX = 0;
			                canvas.drawBitmap(bCloudLayer, fBGMoveX , 0, null);
			            } else {		
			            	// The second copy starts where the first ends, so the gap left on the
			            	// right as the layer moves is filled.
			            	canvas.drawBitmap(bCloudLayer, fBGMoveX , 0, null);
			            	canvas.drawBitmap(bCloudLayer, fnewFarX, 0, null);		            									            	
			            }						
					}
								
					if (bBirds) {
						// The wing-beat clock is also kept in tenths of a second.
						lTimeNow = System.currentTimeMillis() / 100;						
						lTimeInterval = lTimeNow - lTimeShowTime;						
						// Each 0.2-second band of the cycle shifts every bird to its next of six
						// frames; bird n starts on frame n, and birds 7 to 10 start on frames 1 to
						// 4. Right-moving birds use the normal bitmaps and left-moving ones the
						// Left versions.
						if ((lTimeInterval > 0) & (lTimeInterval <= 2)) {						
							// Draw birds
							if (fBirdSpeed1 > 0) { 							
								canvas.drawBitmap(bBirdOne, fBird1X, fBird1Y, null);
							} else {
								canvas.drawBitmap(bBirdOneLeft, fBird1X, fBird1Y, null);
							}
							if (fBirdSpeed2 > 0) { 							
								canvas.drawBitmap(bBirdTwo, fBird2X, fBird2Y, null);
							} else {
								canvas.drawBitmap(bBirdTwoLeft, fBird2X, fBird2Y, null);
							}
							if (fBirdSpeed3 > 0) { 							
								canvas.drawBitmap(bBirdThree, fBird3X, fBird3Y, null);
							} else {
								canvas.drawBitmap(bBirdThreeLeft, fBird3X, fBird3Y, null);
							}
							if (fBirdSpeed4 > 0) { 							
								canvas.drawBitmap(bBirdFour, fBird4X, fBird4Y, null);
							} else {
								canvas.drawBitmap(bBirdFourLeft, fBird4X, fBird4Y, null);
							}
							if (fBirdSpeed5 > 0) { 							
								canvas.drawBitmap(bBirdFive, fBird5X, fBird5Y, null);
							} else {
								canvas.drawBitmap(bBirdFiveLeft, fBird5X, fBird5Y, null);
							}
							if (fBirdSpeed6 > 0) { 							
								canvas.drawBitmap(bBirdSix, fBird6X, fBird6Y, null);
							} else {
								canvas.drawBitmap(bBirdSixLeft, fBird6X, fBird6Y, null);
							}
							if (fBirdSpeed7 > 0) { 							
								canvas.drawBitmap(bBirdOne, fBird7X, fBird7Y, null);
							} else {
								canvas.drawBitmap(bBirdOneLeft, fBird7X, fBird7Y, null);
							}
							if (fBirdSpeed8 > 0) { 							
								canvas.drawBitmap(bBirdTwo, fBird8X, fBird8Y, null);
							} else {
								canvas.drawBitmap(bBirdTwoLeft, fBird8X, fBird8Y, null);
							}
							if (fBirdSpeed9 > 0) { 							
								canvas.drawBitmap(bBirdThree, fBird9X, fBird9Y, null);
							} else {
								canvas.drawBitmap(bBirdThreeLeft, fBird9X, fBird9Y, null);
							}							
							if (fBirdSpeed10 > 0) { 							
								canvas.drawBitmap(bBirdFour, fBird10X, fBird10Y, null);
							} else {
								canvas.drawBitmap(bBirdFourLeft, fBird10X, fBird10Y, null);
							}														
						} else if ((lTimeInterval > 2) & (lTimeInterval <= 4)){														
							
							// Draw birds
							if (fBirdSpeed1 > 0) { 							
								canvas.drawBitmap(bBirdTwo, fBird1X, fBird1Y, null);
							} else {
								canvas.drawBitmap(bBirdTwoLeft, fBird1X, fBird1Y, null);
							}
							if (fBirdSpeed2 > 0) { 							
								canvas.drawBitmap(bBirdThree, fBird2X, fBird2Y, null);
							} else {
								canvas.drawBitmap(bBirdThreeLeft, fBird2X, fBird2Y, null);
							}
							if (fBirdSpeed3 > 0) { 							
								canvas.drawBitmap(bBirdFour, fBird3X, fBird3Y, null);
							} else {
								canvas.drawBitmap(bBirdFourLeft, fBird3X, fBird3Y, null);
							}
							if (fBirdSpeed4 > 0) { 							
								canvas.drawBitmap(bBirdFive, fBird4X, fBird4Y, null);
							} else {
								canvas.drawBitmap(bBirdFiveLeft, fBird4X, fBird4Y, null);
							}
							if (fBirdSpeed5 > 0) { 							
								canvas.drawBitmap(bBirdSix, fBird5X, fBird5Y, null);
							} else {
								canvas.drawBitmap(bBirdSixLeft, fBird5X, fBird5Y, null);
							}
							if (fBirdSpeed6 > 0) { 							
								canvas.drawBitmap(bBirdOne, fBird6X, fBird6Y, null);
							} else {
								canvas.drawBitmap(bBirdOneLeft, fBird6X, fBird6Y, null);
							}
							if (fBirdSpeed7 > 0) { 							
								canvas.drawBitmap(bBirdTwo, fBird7X, fBird7Y, null);
							} else {
								canvas.drawBitmap(bBirdTwoLeft, fBird7X, fBird7Y, null);
							}
							if (fBirdSpeed8 > 0) { 							
								canvas.drawBitmap(bBirdThree, fBird8X, fBird8Y, null);
							} else {
								canvas.drawBitmap(bBirdThreeLeft, fBird8X, fBird8Y, null);
							}
							if (fBirdSpeed9 > 0) { 							
								canvas.drawBitmap(bBirdFour, fBird9X, fBird9Y, null);
							} else {
								canvas.drawBitmap(bBirdFourLeft, fBird9X, fBird9Y, null);
							}							
							if (fBirdSpeed10 > 0) { 							
								canvas.drawBitmap(bBirdFive, fBird10X, fBird10Y, null);
							} else {
								canvas.drawBitmap(bBirdFiveLeft, fBird10X, fBird10Y, null);
							}
														
						} else if ((lTimeInterval > 4) & (lTimeInterval <= 6)){
														
							// Draw birds
							if (fBirdSpeed1 > 0) { 							
								canvas.drawBitmap(bBirdThree, fBird1X, fBird1Y, null);
							} else {
								canvas.drawBitmap(bBirdThreeLeft, fBird1X, fBird1Y, null);
							}
							if (fBirdSpeed2 > 0) { 							
								canvas.drawBitmap(bBirdFour, fBird2X, fBird2Y, null);
							} else {
								canvas.drawBitmap(bBirdFourLeft, fBird2X, fBird2Y, null);
							}
							if (fBirdSpeed3 > 0) { 							
								canvas.drawBitmap(bBirdFive, fBird3X, fBird3Y, null);
							} else {
								canvas.drawBitmap(bBirdFiveLeft, fBird3X, fBird3Y, null);
							}
							if (fBirdSpeed4 > 0) { 							
								canvas.drawBitmap(bBirdSix, fBird4X, fBird4Y, null);
							} else {
								canvas.drawBitmap(bBirdSixLeft, fBird4X, fBird4Y, null);
							}
							if (fBirdSpeed5 > 0) { 							
								canvas.drawBitmap(bBirdOne, fBird5X, fBird5Y, null);
							} else {
								canvas.drawBitmap(bBirdOneLeft, fBird5X, fBird5Y, null);
							}
							if (fBirdSpeed6 > 0) { 							
								canvas.drawBitmap(bBirdTwo, fBird6X, fBird6Y, null);
							} else {
								canvas.drawBitmap(bBirdTwoLeft, fBird6X, fBird6Y, null);
							}
							if (fBirdSpeed7 > 0) { 							
								canvas.drawBitmap(bBirdThree, fBird7X, fBird7Y, null);
							} else {
								canvas.drawBitmap(bBirdThreeLeft, fBird7X, fBird7Y, null);
							}
							if (fBirdSpeed8 > 0) { 							
								canvas.drawBitmap(bBirdFour, fBird8X, fBird8Y, null);
							} else {
								canvas.drawBitmap(bBirdFourLeft, fBird8X, fBird8Y, null);
							}
							if (fBirdSpeed9 > 0) { 							
								canvas.drawBitmap(bBirdFive, fBird9X, fBird9Y, null);
							} else {
								canvas.drawBitmap(bBirdFiveLeft, fBird9X, fBird9Y, null);
							}							
							if (fBirdSpeed10 > 0) { 							
								canvas.drawBitmap(bBirdSix, fBird10X, fBird10Y, null);
							} else {
								canvas.drawBitmap(bBirdSixLeft, fBird10X, fBird10Y, null);
							}														
						} else if ((lTimeInterval > 6) & (lTimeInterval <= 8)){
														
							// Draw birds
							if (fBirdSpeed1 > 0) { 							
								canvas.drawBitmap(bBirdFour, fBird1X, fBird1Y, null);
							} else {
								canvas.drawBitmap(bBirdFourLeft, fBird1X, fBird1Y, null);
							}
							if (fBirdSpeed2 > 0) { 							
								canvas.drawBitmap(bBirdFive, fBird2X, fBird2Y, null);
							} else {
								canvas.drawBitmap(bBirdFiveLeft, fBird2X, fBird2Y, null);
							}
							if (fBirdSpeed3 > 0) { 							
								canvas.drawBitmap(bBirdSix, fBird3X, fBird3Y, null);
							} else {
								canvas.drawBitmap(bBirdSixLeft, fBird3X, fBird3Y, null);
							}
							if (fBirdSpeed4 > 0) { 							
								canvas.drawBitmap(bBirdOne, fBird4X, fBird4Y, null);
							} else {
								canvas.drawBitmap(bBirdOneLeft, fBird4X, fBird4Y, null);
							}
							if (fBirdSpeed5 > 0) { 							
								canvas.drawBitmap(bBirdTwo, fBird5X, fBird5Y, null);
							} else {
								canvas.drawBitmap(bBirdTwoLeft, fBird5X, fBird5Y, null);
							}
							if (fBirdSpeed6 > 0) { 							
								canvas.drawBitmap(bBirdThree, fBird6X, fBird6Y, null);
							} else {
								canvas.drawBitmap(bBirdThreeLeft, fBird6X, fBird6Y, null);
							}
							if (fBirdSpeed7 > 0) { 							
								canvas.drawBitmap(bBirdFour, fBird7X, fBird7Y, null);
							} else {
								canvas.drawBitmap(bBirdFourLeft, fBird7X, fBird7Y, null);
							}
							if (fBirdSpeed8 > 0) { 							
								canvas.drawBitmap(bBirdFive, fBird8X, fBird8Y, null);
							} else {
								canvas.drawBitmap(bBirdFiveLeft, fBird8X, fBird8Y, null);
							}
							if (fBirdSpeed9 > 0) { 							
								canvas.drawBitmap(bBirdSix, fBird9X, fBird9Y, null);
							} else {
								canvas.drawBitmap(bBirdSixLeft, fBird9X, fBird9Y, null);
							}							
							if (fBirdSpeed10 > 0) { 							
								canvas.drawBitmap(bBirdOne, fBird10X, fBird10Y, null);
							} else {
								canvas.drawBitmap(bBirdOneLeft, fBird10X, fBird10Y, null);
							}														
						} else if ((lTimeInterval > 8) & (lTimeInterval <= 10)){
														
							// Draw birds
							if (fBirdSpeed1 > 0) { 							
								canvas.drawBitmap(bBirdFive, fBird1X, fBird1Y, null);
							} else {
								canvas.drawBitmap(bBirdFiveLeft, fBird1X, fBird1Y, null);
							}
							if (fBirdSpeed2 > 0) { 							
								canvas.drawBitmap(bBirdSix, fBird2X, fBird2Y, null);
							} else {
								canvas.drawBitmap(bBirdSixLeft, fBird2X, fBird2Y, null);
							}
							if (fBirdSpeed3 > 0) { 							
								canvas.drawBitmap(bBirdOne, fBird3X, fBird3Y, null);
							} else {
								canvas.drawBitmap(bBirdOneLeft, fBird3X, fBird3Y, null);
							}
							if (fBirdSpeed4 > 0) { 							
								canvas.drawBitmap(bBirdTwo, fBird4X, fBird4Y, null);
							} else {
								canvas.drawBitmap(bBirdTwoLeft, fBird4X, fBird4Y, null);
							}
							if (fBirdSpeed5 > 0) { 							
								canvas.drawBitmap(bBirdThree, fBird5X, fBird5Y, null);
							} else {
								canvas.drawBitmap(bBirdThreeLeft, fBird5X, fBird5Y, null);
							}
							if (fBirdSpeed6 > 0) { 							
								canvas.drawBitmap(bBirdFour, fBird6X, fBird6Y, null);
							} else {
								canvas.drawBitmap(bBirdFourLeft, fBird6X, fBird6Y, null);
							}
							if (fBirdSpeed7 > 0) { 							
								canvas.drawBitmap(bBirdFive, fBird7X, fBird7Y, null);
							} else {
								canvas.drawBitmap(bBirdFiveLeft, fBird7X, fBird7Y, null);
							}
							if (fBirdSpeed8 > 0) { 							
								canvas.drawBitmap(bBirdSix, fBird8X, fBird8Y, null);
							} else {
								canvas.drawBitmap(bBirdSixLeft, fBird8X, fBird8Y, null);
							}
							if (fBirdSpeed9 > 0) { 							
								canvas.drawBitmap(bBirdOne, fBird9X, fBird9Y, null);
							} else {
								canvas.drawBitmap(bBirdOneLeft, fBird9X, fBird9Y, null);
							}							
							if (fBirdSpeed10 > 0) { 							
								canvas.drawBitmap(bBirdTwo, fBird10X, fBird10Y, null);
							} else {
								canvas.drawBitmap(bBirdTwoLeft, fBird10X, fBird10Y, null);
							}																					
							
						} else if ((lTimeInterval > 10) & (lTimeInterval <= 12)){
															
							// Draw birds
							if (fBirdSpeed1 > 0) { 							
								canvas.drawBitmap(bBirdSix, fBird1X, fBird1Y, null);
							} else {
								canvas.drawBitmap(bBirdSixLeft, fBird1X, fBird1Y, null);
							}
							if (fBirdSpeed2 > 0) { 							
								canvas.drawBitmap(bBirdOne, fBird2X, fBird2Y, null);
							} else {
								canvas.drawBitmap(bBirdOneLeft, fBird2X, fBird2Y, null);
							}
							if (fBirdSpeed3 > 0) { 							
								canvas.drawBitmap(bBirdTwo, fBird3X, fBird3Y, null);
							} else {
								canvas.drawBitmap(bBirdTwoLeft, fBird3X, fBird3Y, null);
							}
							if (fBirdSpeed4 > 0) { 							
								canvas.drawBitmap(bBirdThree, fBird4X, fBird4Y, null);
							} else {
								canvas.drawBitmap(bBirdThreeLeft, fBird4X, fBird4Y, null);
							}
							if (fBirdSpeed5 > 0) { 							
								canvas.drawBitmap(bBirdFour, fBird5X, fBird5Y, null);
							} else {
								canvas.drawBitmap(bBirdFourLeft, fBird5X, fBird5Y, null);
							}
							if (fBirdSpeed6 > 0) { 							
								canvas.drawBitmap(bBirdFive, fBird6X, fBird6Y, null);
							} else {
								canvas.drawBitmap(bBirdFiveLeft, fBird6X, fBird6Y, null);
							}
							if (fBirdSpeed7 > 0) { 							
								canvas.drawBitmap(bBirdSix, fBird7X, fBird7Y, null);
							} else {
								canvas.drawBitmap(bBirdSixLeft, fBird7X, fBird7Y, null);
							}
							if (fBirdSpeed8 > 0) { 							
								canvas.drawBitmap(bBirdOne, fBird8X, fBird8Y, null);
							} else {
								canvas.drawBitmap(bBirdOneLeft, fBird8X, fBird8Y, null);
							}
							if (fBirdSpeed9 > 0) { 							
								canvas.drawBitmap(bBirdTwo, fBird9X, fBird9Y, null);
							} else {
								canvas.drawBitmap(bBirdTwoLeft, fBird9X, fBird9Y, null);
							}							
							if (fBirdSpeed10 > 0) { 							
								canvas.drawBitmap(bBirdThree, fBird10X, fBird10Y, null);
							} else {
								canvas.drawBitmap(bBirdThreeLeft, fBird10X, fBird10Y, null);
							}							
							
							// Reaching exactly 12 tenths ends the 1.2-second cycle, so the next
							// frame starts again from the first band.
							if (lTimeInterval == 12) {								
								lTimeShowTime = lTimeNow;								
							}
				
						} else if (lTimeInterval > 12){							
																		
							// Draw birds
							if (fBirdSpeed1 > 0) { 							
								canvas.drawBitmap(bBirdOne, fBird1X, fBird1Y, null);
							} else {
								canvas.drawBitmap(bBirdOneLeft, fBird1X, fBird1Y, null);
							}
							if (fBirdSpeed2 > 0) { 							
								canvas.drawBitmap(bBirdTwo, fBird2X, fBird2Y, null);
							} else {
								canvas.drawBitmap(bBirdTwoLeft, fBird2X, fBird2Y, null);
							}
							if (fBirdSpeed3 > 0) { 							
								canvas.drawBitmap(bBirdThree, fBird3X, fBird3Y, null);
							} else {
								canvas.drawBitmap(bBirdThreeLeft, fBird3X, fBird3Y, null);
							}
							if (fBirdSpeed4 > 0) { 							
								canvas.drawBitmap(bBirdFour, fBird4X, fBird4Y, null);
							} else {
								canvas.drawBitmap(bBirdFourLeft, fBird4X, fBird4Y, null);
							}
							if (fBirdSpeed5 > 0) { 							
								canvas.drawBitmap(bBirdFive, fBird5X, fBird5Y, null);
							} else {
								canvas.drawBitmap(bBirdFiveLeft, fBird5X, fBird5Y, null);
							}
							if (fBirdSpeed6 > 0) { 							
								canvas.drawBitmap(bBirdSix, fBird6X, fBird6Y, null);
							} else {
								canvas.drawBitmap(bBirdSixLeft, fBird6X, fBird6Y, null);
							}
							if (fBirdSpeed7 > 0) { 							
								canvas.drawBitmap(bBirdOne, fBird7X, fBird7Y, null);
							} else {
								canvas.drawBitmap(bBirdOneLeft, fBird7X, fBird7Y, null);
							}
							if (fBirdSpeed8 > 0) { 							
								canvas.drawBitmap(bBirdTwo, fBird8X, fBird8Y, null);
							} else {
								canvas.drawBitmap(bBirdTwoLeft, fBird8X, fBird8Y, null);
							}
							if (fBirdSpeed9 > 0) { 							
								canvas.drawBitmap(bBirdThree, fBird9X, fBird9Y, null);
							} else {
								canvas.drawBitmap(bBirdThreeLeft, fBird9X, fBird9Y, null);
							}							
							if (fBirdSpeed10 > 0) { 							
								canvas.drawBitmap(bBirdFour, fBird10X, fBird10Y, null);
							} else {
								canvas.drawBitmap(bBirdFourLeft, fBird10X, fBird10Y, null);
							}			
							lTimeShowTime = lTimeNow;
												
						} else {
							
							// Draw birds							
							if (fBirdSpeed1 > 0) { 							
								canvas.drawBitmap(bBirdOne, fBird1X, fBird1Y, null);
							} else {
								canvas.drawBitmap(bBirdOneLeft, fBird1X, fBird1Y, null);
							}
							if (fBirdSpeed2 > 0) { 							
								canvas.drawBitmap(bBirdTwo, fBird2X, fBird2Y, null);
							} else {
								canvas.drawBitmap(bBirdTwoLeft, fBird2X, fBird2Y, null);
							}
							if (fBirdSpeed3 > 0) { 							
								canvas.drawBitmap(bBirdThree, fBird3X, fBird3Y, null);
							} else {
								canvas.drawBitmap(bBirdThreeLeft, fBird3X, fBird3Y, null);
							}
							if (fBirdSpeed4 > 0) { 							
								canvas.drawBitmap(bBirdFour, fBird4X, fBird4Y, null);
							} else {
								canvas.drawBitmap(bBirdFourLeft, fBird4X, fBird4Y, null);
							}
							if (fBirdSpeed5 > 0) { 							
								canvas.drawBitmap(bBirdFive, fBird5X, fBird5Y, null);
							} else {
								canvas.drawBitmap(bBirdFiveLeft, fBird5X, fBird5Y, null);
							}
							if (fBirdSpeed6 > 0) { 							
								canvas.drawBitmap(bBirdSix, fBird6X, fBird6Y, null);
							} else {
								canvas.drawBitmap(bBirdSixLeft, fBird6X, fBird6Y, null);
							}
							if (fBirdSpeed7 > 0) { 							
								canvas.drawBitmap(bBirdOne, fBird7X, fBird7Y, null);
							} else {
								canvas.drawBitmap(bBirdOneLeft, fBird7X, fBird7Y, null);
							}
							if (fBirdSpeed8 > 0) { 							
								canvas.drawBitmap(bBirdTwo, fBird8X, fBird8Y, null);
							} else {
								canvas.drawBitmap(bBirdTwoLeft, fBird8X, fBird8Y, null);
							}
							if (fBirdSpeed9 > 0) { 							
								canvas.drawBitmap(bBirdThree, fBird9X, fBird9Y, null);
							} else {
								canvas.drawBitmap(bBirdThreeLeft, fBird9X, fBird9Y, null);
							}							
							if (fBirdSpeed10 > 0) { 							
								canvas.drawBitmap(bBirdFour, fBird10X, fBird10Y, null);
							} else {
								canvas.drawBitmap(bBirdFourLeft, fBird10X, fBird10Y, null);
							}																
						}
					}					
	            }									
			}
			
			finally {
				// Only a canvas that was actually locked is posted back to the surface.
				if (canvas != null) {
					holder.unlockCanvasAndPost(canvas);				
				}
			}
			// Removing first keeps at most one pending frame; the next frame is posted with no
			// delay, so the frame rate and the per-frame speeds depend on how fast this thread
			// runs.
			handler.removeCallbacks(drawRunner);
			if (visible) {
				handler.post(drawRunner);
			}
		}
	}
}

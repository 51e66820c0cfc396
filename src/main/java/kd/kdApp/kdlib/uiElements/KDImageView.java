package kd.kdApp.kdlib.uiElements;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import kd.kdApp.kdlib.KDLib;
import kd.kdApp.kdlib.R;
import kd.kdApp.kdlib.network.KDLibClient;

/**
 * Image view that loads a URL through a memory cache, then a disk cache, then the network, and can
 * cycle through several URLs on a timer.
 */
public class KDImageView extends ImageView {
	public interface LoadingAndCachingCallback {
		void onLoaded();

		void onCachedInMemory();

		void onCachedOnDisk();

		void onError();
	}

	private final long DEFAULT_TIME_INTERVAL = 5000;
	private Timer timer;
	private KDLib lib;
	private boolean shouldCacheOnMemory;
	private boolean shouldCacheOnDisk;
	private boolean isSquare;

	private int placeholder;
	// The URL last given to setImageUrl: a load of another URL that ends later leaves the image as it is
	private String currentUrl;

	public KDImageView(Context context) {
		super(context);

		shouldCacheOnMemory = false;
		shouldCacheOnDisk = false;
		placeholder = -1;
		lib = KDLib.getInstance();
		isSquare = false;
	}

	public KDImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		shouldCacheOnMemory = false;
		shouldCacheOnDisk = false;
		placeholder = -1;
		lib = KDLib.getInstance();

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.KDImageView, 0, 0);
		isSquare = a.getBoolean(R.styleable.KDImageView_is_square, false);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// When square, the width spec is passed as the height spec too, so the view measures as
		// tall as it is wide.
		super.onMeasure(widthMeasureSpec, (isSquare ? widthMeasureSpec : heightMeasureSpec));
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A view leaves its window when its screen is destroyed, so its slideshow ends with it.
		if(timer != null)
			timer.cancel();
	}

	public void shouldCacheOnMemory(boolean b) {
		shouldCacheOnMemory = b;
	}

	public void shouldCacheOnDisk(boolean b) {
		shouldCacheOnDisk = b;
	}

	public void setPlaceholder(int id) {
		placeholder = id;
		setImageResource(placeholder);
	}

	public void setIsSquare(boolean b) {
		isSquare = b;
	}

	/**
	 * Format filename from an url.
	 * 
	 * @param url
	 *            URL that hopefully ends with a filename with an extension
	 * @return Filename and extension or null if it wasn't able to format the
	 *         name
	 */
	public static String formatFileName(String url) {
		if(url == null)
			return null;

		String[] split = url.split("/");
		String name = split[split.length-1];

		return name;
	}

	/**
	 * Set image url with intervals.
	 * 
	 * @param defaultUrl
	 *            Image default URL
	 * @param urls
	 *            URLs
	 * @param interval
	 *            Interval time between adjacent images, in milliseconds
	 */
	public void setImagesUrl(String defaultUrl, final List<String> urls, long interval) {
		Log.d("kd",String.valueOf(urls.size()));
		// Cancelling the previous timer first stops an earlier slideshow, also when the new list
		// holds one URL or none.
		if(timer != null)
			timer.cancel();

		if(urls.size() == 0)
			return;
		else if(urls.size() == 1) {
			this.setImageUrl(urls.get(0), null);
			return;
		}

		if(defaultUrl != null)
			this.setImageUrl(defaultUrl, null);

		// A zero or negative interval falls back to 5000 ms, which is both the first delay and the
		// period.
		long period = interval > 0 ? interval : DEFAULT_TIME_INTERVAL;

		timer = new Timer();

		final Handler handler = new Handler(Looper.getMainLooper());
		timer.scheduleAtFixedRate(new TimerTask() {
			int index = 0;

			@Override
			public void run() {
				// Timer tasks run on the timer's own thread, so the load and any view changes are
				// posted to the main looper.
				handler.post(new Runnable() {
					@Override
					public void run() {
						Ion.with(getContext()).load(urls.get(index)).asBitmap()
						.setCallback(new FutureCallback<Bitmap>() {
							@Override
							public void onCompleted(Exception e, final Bitmap bitmap) {
								if(bitmap != null) {
									final Animation fadeOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
									KDImageView.this.setAnimation(fadeOutAnim);
									fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
										@Override
										public void onAnimationStart(Animation animation) {

										}

										@Override
										public void onAnimationEnd(Animation animation) {
											KDImageView.this.setImageBitmap(bitmap);

											Animation fadeInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
											KDImageView.this.startAnimation(fadeInAnim);
											KDImageView.this.setAnimation(null);
										}

										@Override
										public void onAnimationRepeat(Animation animation) {

										}
									});
									KDImageView.this.startAnimation(fadeOutAnim);
								}
							}
						});

						// The index advances as soon as the load starts, not when it finishes, so
						// a failed load is skipped and the next tick moves on. With 3 URLs the
						// order is 0, 1, 2, 0, and so on.
						++index;
						if(index >= urls.size())
							index = 0;
					}
				});
			}
		}, period, period);
	}

	/**
	 * Set image url with random intervals.
	 * 
	 * @param defaultUrl
	 *            Image default URL
	 * @param urls
	 *            URLs
	 * @param minInterval
	 *            Minimum interval time between adjacent images, in milliseconds
	 * @param maxInterval
	 *            Maximum interval time between adjacent images, in milliseconds
	 */
	public void setImagesUrl(String defaultUrl, final List<String> urls, long minInterval, long maxInterval) {
		Log.d("kd setImagesUrl",String.valueOf(urls.size()));
		if(timer != null)
			timer.cancel();

		if(urls.size() == 0)
			return;
		else if(urls.size() == 1) {
			this.setImageUrl(urls.get(0), null);
			return;
		}

		if(defaultUrl != null)
			this.setImageUrl(defaultUrl, null);

		// Each bound that is not positive is replaced on its own by 5000 ms, so (0, 8000) becomes
		// a range of 5000 to 8000.
		if(minInterval <= 0)
			minInterval = DEFAULT_TIME_INTERVAL;
		if(maxInterval <= 0)
			maxInterval = DEFAULT_TIME_INTERVAL;

		// One random interval is drawn once and then used as a fixed period for the whole cycle.
		// For example, min 2000 and max 5000 picks a value from 2000 to 4999. A difference above
		// Integer.MAX_VALUE overflows the int cast.
		final Random rng = new Random();
		// An empty range falls back to the minimum interval
		long period = maxInterval > minInterval ? rng.nextInt((int) (maxInterval - minInterval)) + minInterval : minInterval;

		timer = new Timer();

		final Handler handler = new Handler(Looper.getMainLooper());
		timer.scheduleAtFixedRate(new TimerTask() {
			int index = 0;

			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						Ion.with(getContext()).load(urls.get(index)).asBitmap()
						.setCallback(new FutureCallback<Bitmap>() {
							@Override
							public void onCompleted(Exception e, final Bitmap bitmap) {
								if(bitmap != null) {
									final Animation fadeOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
									KDImageView.this.setAnimation(fadeOutAnim);
									fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
										@Override
										public void onAnimationStart(Animation animation) {

										}

										@Override
										public void onAnimationEnd(Animation animation) {
											KDImageView.this.setImageBitmap(bitmap);

											Animation fadeInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
											KDImageView.this.startAnimation(fadeInAnim);
											KDImageView.this.setAnimation(null);
										}

										@Override
										public void onAnimationRepeat(Animation animation) {

										}
									});
									KDImageView.this.startAnimation(fadeOutAnim);
								}
							}
						});

						++index;
						if(index >= urls.size())
							index = 0;
					}
				});
			}
		}, period, period);
	}

	/**
	 * Load image from URL.
	 * 
	 * @param url
	 *            URL of the image
	 */
	public void setImageUrl(String url, LoadingAndCachingCallback callback) {
		// The previous image is cleared first so that a recycled view never shows another URL's
		// image while loading.
		this.setImageBitmap(null);
		currentUrl = url;

		// Look in the memory cache
		Bitmap memImg = lib.getBitmapFromMemCache(url);
		if(memImg != null) {
			Log.d("kdIv","bm");
			this.setImageBitmap(memImg);
			if(callback != null)
				callback.onLoaded();
		}
		else {
			// Look in the disk cache
			// The if avoids creating a new Thread for nothing
			if(isImageInDiskCache(url)) {
				Log.d("kdIv","loadImageFromDiskCache");
				loadImageFromDiskCache(url, callback);
			}
			else { // The image is not in cache and needs to be downloaded

				loadAndCacheImage(url, callback);
			}
		}
	}

	/**
	 * Load image from URL, showing the given drawable while loading.
	 * 
	 * @param url
	 *            URL of the image
	 * @param drawable
	 *            Drawable shown until the image is loaded, or null for none
	 */
	public void setImageUrl(String url, Drawable drawable, LoadingAndCachingCallback callback) {
		if(drawable != null)
			this.setImageDrawable(drawable);
		else
			this.setImageBitmap(null);
		currentUrl = url;
		Log.d("kdIv","setImageUrl");

		// Look in the memory cache
		Bitmap memImg = lib.getBitmapFromMemCache(url);
		if(memImg != null) {
			Log.d("kdIv","bm");
			this.setImageBitmap(memImg);
			if(callback != null)
				callback.onLoaded();
		}
		else {
			// Look in the disk cache
			if(isImageInDiskCache(url)) {
				Log.d("kdIv","loadImageFromDiskCache");
				loadImageFromDiskCache(url, callback);
			}
			else { // The image is not in cache and needs to be downloaded

				loadAndCacheImage(url, callback);
			}
		}
	}

	private boolean isImageInDiskCache(String url) {
		File f = getCacheFile(getContext(), url);

		// No file name means there can be no cached file, so the result is treated as a miss.
		if(f != null)
			return f.exists();
		else
			return false;
	}

	private void loadImageFromDiskCache(final String url, final LoadingAndCachingCallback callback) {
		final File f = getCacheFile(getContext(), url);

		if(f == null) {
			Log.d("kdIv","f == null");
			if(callback != null)
				callback.onError();
			return;
		}

		if(f.exists()) {
			Log.d("kdIv","f.exists()");
			final BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			final int reqWidth = this.getMeasuredWidth(), reqHeight = this.getMeasuredHeight();

			// New thread to decode the bitmap
			new AsyncTask<Void, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(Void... params) {
					// A bounds-only decode fills outWidth and outHeight, so the sample size follows
					// the file's real size; it reads the file too, so it runs here as well.
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(f.getAbsolutePath(), opts);
					opts.inJustDecodeBounds = false;
					opts.inSampleSize = calculateInSampleSize(opts, reqWidth, reqHeight);
					return BitmapFactory.decodeFile(f.getAbsolutePath(), opts);
				}

				@Override
				protected void onPostExecute(Bitmap bitmap) {
					super.onPostExecute(bitmap);
					if(bitmap != null) {
						Log.d("kdIv", "onLoaded");
						if(callback != null) {
							// onLoaded fires before the bitmap is set, so the callback still sees
							// the old image.
							callback.onLoaded();
						}

						if(url.equals(currentUrl))
							setImageBitmap(bitmap);
					}
					else {
						Log.d("kdIv", "onError");
						if(callback != null)
							callback.onError();
					}
				}
			}.execute();
		}
		else { // does not exist
			if(callback != null)
				callback.onError();
		}
	}	

	private void loadAndCacheImage(String url, final LoadingAndCachingCallback callback) {
		loadAndCacheByteArray(url, callback);
	}

	/**
	 * Ion-based loader. loadAndCacheImage does not call it; it does call loadAndCacheByteArray.
	 */
	private void loadAndCacheBitmap(final String url, final LoadingAndCachingCallback callback) {
		final String name = formatFileName(url);

		Ion.with(getContext())
		.load(url)
		.asBitmap()
		.setCallback(new FutureCallback<Bitmap>() {
			@Override
			public void onCompleted(Exception e, final Bitmap result) {
				if(result != null) {
					if(callback!= null)
						callback.onLoaded();
					if(url.equals(currentUrl))
						setImageBitmap(result);
					Log.d("kdIv","setImageBitmap " + url);
					// The memory callback fires even when the name is null and nothing was stored.
					if(shouldCacheOnMemory) {
						if(name != null)
							lib.addBitmapToMemoryCache(url, result);
						if(callback != null)
							callback.onCachedInMemory();
					}

					if(shouldCacheOnDisk)
						cacheBitmapOnDisk(result, url, callback);
				}
				else {
					if(callback != null)
						callback.onError();
					Log.d("kdIv","loadAndCacheBitmap OnError");
					onError(url);
				}
			}
		});
	}

	// Downloads the full image as bytes before decoding it
	private void loadAndCacheByteArray(final String url, final LoadingAndCachingCallback callback) {
		final String name = formatFileName(url);

		KDLibClient.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, final byte[] responseBody) {
				// Run in a separated thread to avoid blocking the UI thread
				final BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				// The measured size is read on the response thread when the request succeeds, not
				// when it was made
				final int reqWidth = KDImageView.this.getMeasuredWidth(), reqHeight = KDImageView.this.getMeasuredHeight();

				new AsyncTask<Void, Void, Bitmap>() {
					@Override
					protected Bitmap doInBackground (Void... params) {
						// The image's own size comes from a bounds-only decode, as from the disk cache
						opts.inJustDecodeBounds = true;
						BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length, opts);
						opts.inJustDecodeBounds = false;
						opts.inSampleSize = calculateInSampleSize(opts, reqWidth, reqHeight);
						// FlushedInputStream makes skip() move forward even when the underlying
						// stream reports 0 bytes skipped, so the decoder does not stop early.
						return BitmapFactory.decodeStream(new FlushedInputStream(new ByteArrayInputStream(responseBody)), new Rect(-1,-1,-1,-1), opts);
					}

					@Override
					protected void onPostExecute(Bitmap result) {
						Log.d("kdIv","loadAndCacheByteArray onPostExecute");
						if(result != null && url != null) {
							if(callback!= null)
								callback.onLoaded();
							if(url.equals(currentUrl))
								KDImageView.this.setImageBitmap(result);
							Log.d("kdIv","loadAndCacheByteArray setImageBitmap");
							if(shouldCacheOnMemory) {
								if(name != null) {
									lib.addBitmapToMemoryCache(url, result);
								}
								if(callback != null)
									callback.onCachedInMemory();
							}

							if(shouldCacheOnDisk)
								cacheBitmapOnDisk(result, url, callback);
						}
						else {
							if(callback != null)
								callback.onError();
							// On a decode failure, the same URL is requested again through Ion and
							// shown only if it decodes and is still the URL last asked for.
							onError(url);
							Log.d("kdIv","loadAndCacheByteArray onError");
						}
					}
				}.execute();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if(callback != null)
					callback.onError();
				onError(url);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				Log.d("kdIv","loadAndCacheByteArray onFinish");
			}
		});
	}

	private void cacheBitmapOnDisk(final Bitmap bitmap, final String url, final LoadingAndCachingCallback callback) {
		Log.d("kdIv","cacheBitmapOnDisk");
		String name = formatFileName(url);

		if(name == null) {
			if(callback != null)
				callback.onError();
			return;
		}

		// Run in a separated thread to avoid blocking the UI thread
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				File f = getCacheFile(getContext(), url);
				if(f == null)
					return false;
				FileOutputStream out = null;
				boolean written = false;

				try {
					out = new FileOutputStream(f);
					// An image with transparency is written as PNG, so it keeps it; any other as JPEG
					// at quality 100.
					written = bitmap.compress(bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					try {
						if(out != null) {
							out.flush();
							out.close();
						}
					} catch (IOException e) {
						written = false;
						e.printStackTrace();
					}
				}

				return written;
			}

			@Override
			protected void onPostExecute(Boolean written) {
				// onCachedOnDisk fires only once the file is written.
				if(callback != null && written)
					callback.onCachedOnDisk();
			}
		}.execute();

	}

	private void onError(String url) {
		Ion.with(getContext()).load(url).asBitmap().setCallback(new FutureCallback<Bitmap>() {
			@Override
			public void onCompleted(Exception e, Bitmap result) {
				if(result != null && url.equals(currentUrl))
					KDImageView.this.setImageBitmap(result);
			}
		});
	}

	private File getCacheFile(final Context context, String url) {
		File dir;
		// Order of preference: internal cache, then external cache, then a directory built by
		// getCacheDir.
		if(context.getCacheDir() == null)
			dir = context.getExternalCacheDir();
		else
			dir = context.getCacheDir();
		if(dir == null)
			dir = getCacheDir(context);
		// The file is named from the whole URL, encoded, so each URL has its own file.
		String name = url != null ? Uri.encode(url) : null;
		Log.d("kdIv", "name : " + name + "dir : " + dir.getAbsolutePath());
		if(name != null)
			return new File(dir, name);
		else
			return null;
	}

	/**
	 * Get a usable cache directory (external if available, internal otherwise)
	 * 
	 * @param context
	 *            The context to use
	 * @return The cache directory
	 */
	private File getCacheDir(Context context) {
		String cachePath;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			cachePath = Environment.getExternalStorageDirectory().getPath();
		else {
			// An empty prefix on lookup failure gives the root-relative path "/<app_name>/cache".
			cachePath = "";
			try {
				cachePath += context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.dataDir;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		cachePath += "/" + context.getResources().getString(R.string.app_name) + "/cache";

		File cacheDirectory = new File(cachePath);
		cacheDirectory.mkdirs(); // this line is responsible for creating the directories
		return cacheDirectory;
	}

	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// Example: a 2000x1000 image with a 300x300 request gives halves of 1000 and 500. Sizes 2
		// and 4 keep both halves above 300 (500x250 fails at 4 because 250 is not above 300), so
		// the result is 2.
		// A view not measured yet has no size to sample to, so its image keeps its full size.
		if (reqWidth > 0 && reqHeight > 0 && (height > reqHeight || width > reqWidth)) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and
	        // keeps both height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	private class FlushedInputStream extends FilterInputStream {
		/*
		 * Constructors
		 */
		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				// When the underlying skip makes no progress, one byte is read to tell a stall
				// from the end of the stream.
				if (bytesSkipped == 0L) {
					int b = read();
					if (b < 0) {
						break; // we reached EOF
					} else {
						bytesSkipped = 1; // we read one byte
					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}

}

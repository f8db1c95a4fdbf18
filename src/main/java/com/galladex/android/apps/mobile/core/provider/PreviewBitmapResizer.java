/*
 * Decodes images in two passes. A bounds-only pass fills outWidth and outHeight,
 * calculateInSampleSize turns those and a target size into a power-of-two sample size, and a
 * second pass decodes at that reduced size. File paths are decoded synchronously on the caller's
 * thread. Content Uris are read into memory on one of two worker threads, sized for a thumbnail or
 * for the screen, and the result is posted to the main looper. For a non-null uri and listener,
 * the listener gets willStartLoadImage first and then exactly one completion callback.
 */
package com.galladex.android.apps.mobile.core.provider;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.core.cache.IWebImageCacheManagerListener;
import com.galladex.android.apps.mobile.util.SizeUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes images scaled down close to the size they are shown at, so that large previews and
 * photos do not have to be held in memory at full resolution.
 * */
public class PreviewBitmapResizer {

	/**
	 * Edge, in dips, that preview thumbnails are decoded for; matches the height of the thumbnail
	 * strip's items.
	 * */
	private static final int THUMBNAIL_SIZE_DIP = 80;

	/**
	 * At most two decodes run at once and later requests wait in the pool's queue. The threads of
	 * a fixed pool do not time out, so they stay alive for the life of the process.
	 */
	private static final int DECODE_THREAD_COUNT = 2;

	/**
	 * Content Uris are read and decoded on these threads, one Uri at a time per thread.
	 * */
	private static final ExecutorService DECODE_EXECUTOR = Executors.newFixedThreadPool(DECODE_THREAD_COUNT);

	/**
	 * Bound to the main looper, so listener callbacks run on the UI thread whichever thread
	 * started the decode.
	 */
	private static final Handler MAIN_THREAD_HANDLER = new Handler(Looper.getMainLooper());

	private PreviewBitmapResizer() {
	}

	/**
	 * Decodes the image file at the given path, sampled down by a power of two so that it stays
	 * at least as large as the requested size. For example, a 4000x3000 photo asked for at 200x200
	 * is decoded at 500x375.
	 * 
	 * @return the bitmap, or null if the file could not be decoded
	 * */
	public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
		if (path == null) {
			return null;
		}

		// First decode only the bounds to find the sample size.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// In bounds-only mode the call returns null and allocates no pixels; it only fills the out
		// fields.
		BitmapFactory.decodeFile(path, options);

		// A missing or undecodable file leaves outWidth and outHeight at -1, so null is returned
		// before any sample size is computed.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}

		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;

		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			// One more try at half the size before giving up.
			options.inSampleSize *= 2;
			try {
				return BitmapFactory.decodeFile(path, options);
			} catch (OutOfMemoryError error) {
				error.printStackTrace();
				return null;
			}
		}
	}

	/**
	 * Reads the image behind a content Uri of {@link SavoContentProvider} on a background thread
	 * and decodes it sampled down: a thumbnail preview Uri to the thumbnail size, any other Uri to
	 * the screen size. The listener is then told on the main thread, with uri.toString() as the
	 * url: {@link IWebImageCacheManagerListener#didCompleteImage(Bitmap, String)} with the bitmap,
	 * or {@link IWebImageCacheManagerListener#didFailedToLoadImage(String, Throwable)} if the Uri
	 * could not be read or decoded.
	 * */
	public static void decodeSampledBitmapFromPreviewContentUriAsync(final Uri uri,
			final IWebImageCacheManagerListener listener) {
		// Nothing is called on the listener when either argument is null.
		if (uri == null || listener == null) {
			return;
		}

		final String url = uri.toString();

		// Called synchronously on the caller's thread, before the work is queued.
		listener.willStartLoadImage(url);

		DECODE_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				Throwable error = null;

				try {
					bitmap = decodeSampledBitmapFromContentUri(uri);
					// A readable stream that still decodes to null is turned into an IOException,
					// so the listener gets didFailedToLoadImage and never a null bitmap.
					if (bitmap == null) {
						error = new IOException("Could not decode the image at " + url);
					}
				} catch (Throwable throwable) {
					// Includes the provider's IllegalStateException for items no longer
					// downloaded, and OutOfMemoryError.
					throwable.printStackTrace();
					error = throwable;
				}

				// Copied into final locals so the posted Runnable can capture them.
				final Bitmap decodedBitmap = bitmap;
				final Throwable decodeError = error;

				MAIN_THREAD_HANDLER.post(new Runnable() {
					@Override
					public void run() {
						if (decodeError != null) {
							listener.didFailedToLoadImage(url, decodeError);
						} else {
							listener.didCompleteImage(decodedBitmap, url);
						}
					}
				});
			}
		});
	}

	/**
	 * The provider decrypts into a pipe that can be read only once, so the bytes are read into
	 * memory and both decoding passes run on them.
	 * */
	private static Bitmap decodeSampledBitmapFromContentUri(Uri uri) throws IOException {
		byte[] imageBytes = readFully(uri);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Both passes read the same array, so the whole compressed file stays in memory until the
		// decoded bitmap is built.
		BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);

		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}

		int reqWidth;
		int reqHeight;
		if (ContentUriUtil.isThumbnailPreviewUri(uri)) {
			// A square target: because the sample size keeps both sides at or above the target,
			// the shorter side of the result is never below it.
			reqWidth = SizeUtil.getSizeInPixels(THUMBNAIL_SIZE_DIP);
			reqHeight = reqWidth;
		} else {
			// Full previews target the screen's pixel size in the current orientation, so the same
			// image may be sampled differently in portrait and in landscape.
			DisplayMetrics displayMetrics = SavoApplication.getInstance().getResources().getDisplayMetrics();
			reqWidth = displayMetrics.widthPixels;
			reqHeight = displayMetrics.heightPixels;
		}

		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
	}

	private static byte[] readFully(Uri uri) throws IOException {
		InputStream inputStream = SavoApplication.getInstance().getContentResolver().openInputStream(uri);
		// ContentResolver can return null here; throwing turns that case into a load failure and
		// not a NullPointerException.
		if (inputStream == null) {
			throw new FileNotFoundException("Could not open " + uri);
		}

		try {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int length;
			while ((length = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, length);
			}
			// There is no size cap; an OutOfMemoryError here is caught by the Throwable handler in
			// the async caller.
			return outputStream.toByteArray();
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The largest power of two that keeps both sides of the decoded image at least as large as
	 * the requested ones; 1 when the image is already smaller or no size is requested.
	 * */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;

		// A non-positive target means no scaling, and the image is decoded at full size.
		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}

		if (height > reqHeight || width > reqWidth) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;

			// The halves are compared so that the result still meets the target after the last
			// doubling. For example, 1000x800 asked for at 300x300 gives halves 500x400; step 1
			// passes and gives 2, then 400/2 = 200 < 300 stops, so 2 is used and the image is
			// decoded at 500x400.
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}
}

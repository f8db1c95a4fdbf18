/*
 * Loads images by url into a memory and disk cache, fetches missing ones in the background, and
 * tells callers when they arrive. Each load method calls get with a bus message for the url.
 * Create builds a missing entry: it either decodes the file named by the url's MD5 hash, or starts
 * FetchImageTask and returns the placeholder. The task writes the file and sends the message back
 * on the shared SimpleBus. Receivers registered by the three public load methods match that
 * message by url and call get again to obtain the loaded drawable. A returned placeholder is the
 * signal that such a receiver must be registered.
 */
package com.galladex.android.apps.mobile.core.cache;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.commonsware.cwac.bus.AbstractBus;
import com.commonsware.cwac.bus.SimpleBus;
import com.commonsware.cwac.cache.AsyncCache;
import com.commonsware.cwac.cache.CacheBase;
import com.commonsware.cwac.task.AsyncTaskEx;
import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.core.SavoWeakReference;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;

/**
 * Keys are url strings, values are Drawables, and messages are Bundles carried on a SimpleBus.
 */
public class WebImageCache extends AsyncCache<String,Drawable,SimpleBus,Bundle> {

    private static String TAG = "WebImageCache";
    /**
     * Resolved once, when the class loads, from the application's resources, so SavoApplication
     * must already exist by then.
     */
    private static String IMAGE_LOAD_ERROR = SavoApplication.getInstance().getResources().getString(R.string.failed_to_load_image_text);

    /**
     * Returned by create while a download runs. Callers compare against it by reference to tell a
     * pending load from a ready image.
     */
    private Drawable placeholder = null;

    public WebImageCache(File cacheRoot,
                         SimpleBus bus,
                         CacheBase.DiskCachePolicy diskCachePolicy,
                         int memorySize,
                         Drawable placeholder) {
        super(cacheRoot,bus,diskCachePolicy,memorySize);
        this.placeholder = placeholder;
    }

    /**
     * The file name is only the hash, so the same root and url always give the same file, and the
     * url itself is not stored.
     */
    public static File buildCachedImagePath(File cacheRoot, String imageUrl) throws Exception {
        return new File(cacheRoot, md5(imageUrl));
    }

    /* md5 creates a hash of the image url, used as the file name of the cached image
    * so the same url always maps to the same file in the cache
    * */
    protected static String md5(String s) throws Exception {
        MessageDigest digest;
        digest = MessageDigest.getInstance("MD5");
        // getBytes uses the platform default charset, so the hash of a non-ASCII url depends on
        // that charset.
        digest.update(s.getBytes());
        byte messageDigest[] = digest.digest();

        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < messageDigest.length; i++) {
            // Each byte adds its unsigned hex form with no zero padding: byte 0x0A adds "a" and
            // 0xFF adds "ff". The name is therefore 16 to 32 characters long.
            hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
        }

        return hexString.toString();
    }
    /**
     * Listener variant: it reports a ready bitmap at once, or announces a pending load and waits
     * on the bus for the result. The receiver holds the listener only through a weak reference, so
     * a listener that is no longer valid gets no later callback.
     */
    public void handleImageView(IWebImageCacheManagerListener imageViewConfig, final String url) throws Exception {

        final Drawable bitmapDrawable = get(url, getBus().createMessage(url));

        Bitmap bitmap = null;
        // The placeholder is excluded by reference so it is never handed over as a loaded bitmap.
        // The cast assumes any other cached value is a BitmapDrawable.
        if (bitmapDrawable != null && bitmapDrawable != placeholder) {
            bitmap = ((BitmapDrawable) bitmapDrawable).getBitmap();
        }

        if (imageViewConfig != null) {
            if (bitmap != null) {
                imageViewConfig.didCompleteImage(bitmap, url);
            } else {
                imageViewConfig.willStartLoadImage(url);
            }
        }

        final SavoWeakReference<IWebImageCacheManagerListener> loadListenerWeakRef = new SavoWeakReference<>(imageViewConfig);

        // A placeholder means create has just started a FetchImageTask, so a receiver keyed by url
        // is registered to wait for its bus message.
        if (bitmapDrawable == placeholder) {

            AbstractBus.Receiver<Bundle> receiver = new AbstractBus.Receiver<Bundle>() {

                @Override
                public void onReceive(Bundle bundle) {
                    if (loadListenerWeakRef == null || !loadListenerWeakRef.isObjectValid()) {
                        return;
                    }

                    /*
                     * The bus may deliver messages for other urls, so only
                     * messages whose key matches our url are handled.
                     */
                    final IWebImageCacheManagerListener loadListener = loadListenerWeakRef.get();
                    String keyString = bundle.getString("com.commonsware.cwac.bus.SimpleBus.KEY");
                    if (url.equals(keyString)) {
                        // Reads the cache again now that the task has finished, without attaching
                        // a new bus message. A null result goes to the failure branch.
                        Drawable mBitmapDrawable = get(url, null);
                        if (mBitmapDrawable != null) {
                            Bitmap bitmap = ((BitmapDrawable) mBitmapDrawable).getBitmap();
                            loadListener.didCompleteImage(bitmap, url);
                        } else {
                            // The error is read under the same resource text that FetchImageTask
                            // used as its key. If none is present, one is built from that text so
                            // the listener always receives a non-null error.
                            Throwable throwable = (Throwable) bundle.getSerializable(SavoApplication.getInstance().getResources().getString(R.string.failed_to_load_image_text));
                            if (throwable == null) {
                                throwable = new Throwable(SavoApplication.getInstance().getResources().getString(R.string.failed_to_load_image_text));
                            }
                            loadListener.didFailedToLoadImage(url, throwable);
                        }
                    }
                }
            };

            getBus().register(url, receiver);
        }
    }

    /**
     * ImageView variant: it shows any non-null result at once, placeholder included, and when that
     * result is the placeholder it swaps in the real bitmap once the bus reports the url. The
     * receiver is kept in the view's tag so a later call on the same view can unregister it first.
     * The view's context must be an Activity, because delivery is moved onto its UI thread.
     */
    public void handleImageView(final ImageView image, WebImageLoadListener imageLoadListener, final String url, String busGroup) throws Exception {

        Drawable bitmapDrawable = get(url, getBus().createMessage(url));

        if (bitmapDrawable != null) {
            // Detaches the old background's callback so it no longer refers back to the view, then
            // asks for a collection. The view is also cleared with a null bitmap before the new
            // one is set.
            if (image.getBackground() != null) {
                image.getBackground().setCallback(null);
                System.gc();
            }
            image.setImageBitmap(null);
            image.setImageBitmap(((BitmapDrawable) bitmapDrawable).getBitmap());
            if(imageLoadListener != null)
                imageLoadListener.setImage(null);
        } else {
            if(imageLoadListener != null)
                imageLoadListener.setLoading(null);
        }

        if (bitmapDrawable == placeholder) {
            // A reused view may still hold, in its tag, a receiver for an earlier url.
            // Unregistering it stops that earlier result from overwriting this image.
            AbstractBus.Receiver<Bundle> tag = (AbstractBus.Receiver<Bundle>) image.getTag();
            if (tag != null) {
                getBus().unregister(tag);
            }

            AbstractBus.Receiver<Bundle> receiver = new AbstractBus.Receiver<Bundle>() {
                @Override
                public void onReceive(final Bundle bundle) {
                    ((Activity) image.getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String keyString = bundle.getString("com.commonsware.cwac.bus.SimpleBus.KEY");
                            if (url.equals(keyString)) {
                                Drawable newDrawable = get(url, null);
                                if (newDrawable != null) {
                                    if (image.getBackground() != null) {
                                        image.getBackground().setCallback(null);
                                        System.gc();
                                    }
                                    image.setImageBitmap(null);
                                    Bitmap bitmap = ((BitmapDrawable) newDrawable).getBitmap();
                                    image.setImageBitmap(bitmap);
                                    if(imageLoadListener != null)
                                        imageLoadListener.setImage(null);
                                }
                            }
                        }
                    });
                }
            };
            image.setTag(receiver);
            getBus().register(url, receiver, busGroup);
        }
    }

    /**
     * Listener-only variant that also uses the view's tag to replace an earlier receiver. With a
     * null imageView nothing is unregistered or stored. The receiver calls setImage only on
     * success, does nothing on failure, and does not switch threads.
     */
    public void loadImage(ImageView imageView, final WeakReference<WebImageLoadListener> listenerWeakRef, final String url) throws Exception {
        Drawable bitmapDrawable = get(url, getBus().createMessage(url));

        if (listenerWeakRef != null && listenerWeakRef.get() != null) {
            // Here setImage and setLoading receive the url, whereas the ImageView variant passes
            // null.
            if (bitmapDrawable != null && bitmapDrawable != placeholder) {
                listenerWeakRef.get().setImage(url);
            } else {
                listenerWeakRef.get().setLoading(url);
            }
        }

        if (bitmapDrawable == placeholder) {
            AbstractBus.Receiver<Bundle> tag = null;
            if (imageView != null) {
                tag = (AbstractBus.Receiver<Bundle>) imageView.getTag();
            }
            if (tag != null) {
                getBus().unregister(tag);
            }

            AbstractBus.Receiver<Bundle> receiver = new AbstractBus.Receiver<Bundle>() {
                @Override
                public void onReceive(final Bundle bundle) {
                    String keyString = bundle.getString("com.commonsware.cwac.bus.SimpleBus.KEY");
                    if (url.equals(keyString)) {
                        Drawable mBitmapDrawable = get(url, null);
                        if (mBitmapDrawable != null) {
                            if (listenerWeakRef != null && listenerWeakRef.get() != null) {
                                listenerWeakRef.get().setImage(url);
                            }
                        }
                    }
                }
            };

            if (imageView != null) {
                imageView.setTag(receiver);
            }
            getBus().register(url, receiver, null);

        }
    }

    /**
     * Keeps the base status, except that 3 becomes 2 when the hashed file already exists under the
     * cache root. An exception while hashing is printed and leaves the status at 3.
     */
    @Override
    public int getStatus(String url) {
        int status=super.getStatus(url);

        if (status == 3 && getCacheRoot() != null) {
            try {
                if (buildCachedImagePath(url).exists()) {
                    status = 2;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return(status);
    }

    /**
     * Returns a drawable decoded from disk only when the file exists and behavior is 1. In every
     * other case, an existing file included, it starts a download that rewrites the file and
     * returns the placeholder. A hashing failure is printed and returns the placeholder without
     * starting any download.
     */
    @Override
    protected Drawable create(String url, Bundle data, int behavior) {
        if (getCacheRoot() != null) {
            try {
                File file = buildCachedImagePath(url);

                if (file.exists() && behavior == 1) {
                    return new BitmapDrawable(file.getAbsolutePath());
                }

                // The parameters go in the order the task reads them: the bundle passed to get,
                // which comes back on the bus when the task finishes, then the url, then the
                // target file.
                new FetchImageTask().execute(data, url, file);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else {
            new FetchImageTask().execute(data, url, null);
        }

        return placeholder;
    }

    /**
     * Instance form of the static helper, used by getStatus and create with this cache's root.
     */
    public File buildCachedImagePath(String imageUrl) throws Exception {
        return buildCachedImagePath(getCacheRoot(), imageUrl);
    }

    /**
     * Background download whose parameters are the bus bundle, the url string and the target file,
     * in that order.
     */
    class FetchImageTask extends AsyncTaskEx<Object, Void, Void>
    {
        @Override
        protected Void doInBackground(Object... params) {
            InputStream in = null;
            FileOutputStream out = null;
            Throwable error = null;

            String urlString = params[1].toString();
            File file = (File) params[2];

            try {
                URL url = new URL(urlString);
                URLConnection cxn = url.openConnection();

                in = cxn.getInputStream();

                // A failed or partial download deletes this file in finally, so getStatus and
                // create do not treat a truncated file as present.
                out = new FileOutputStream(file);

                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                byte[] buf = new byte[8192];
                int len;

                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }

                // Closing here and again in finally does no harm, because a second close on a
                // closed stream has no effect.
                out.flush();
                out.close();
                in.close();

            } catch (Throwable t) {
                error = t;
                t.printStackTrace();
            }
            finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Deletion requires out to be non-null, so a failure before the file was opened,
                // such as a connection error, leaves any earlier file in place.
                if (error != null && out != null) {
                    file.delete();
                }

                // Notify listeners; the error is null when the download succeeded
                Bundle bundle = (Bundle) params[0];
                if (bundle != null) {
                    // The key is the localized failure text, the same key the listener receiver in
                    // handleImageView reads. With a null bundle nobody is notified.
                    bundle.putSerializable(SavoApplication.getInstance().getResources().getString(R.string.failed_to_load_image_text), error);
                    getBus().send(bundle);
                }
            }
            return (null);
        }
    }

}

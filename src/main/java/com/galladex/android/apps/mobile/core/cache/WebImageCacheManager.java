/*
 * Gives several listeners one shared, one-shot load per url and delivers the outcome to them on
 * the main thread. loadImage adds a weak reference to the listener in a per-url Reference. It then
 * asks PreviewBitmapResizer (for content urls) or the application's preview WebImageCache to load,
 * passing itself as the callback. The completion and failure callbacks store the bitmap or error
 * in that Reference and post a message naming the url to ImageViewHandler. The handler calls every
 * live listener and then drops the url's entry, so a later loadImage for that url starts over.
 */
package com.galladex.android.apps.mobile.core.cache;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.core.SavoWeakReference;
import com.galladex.android.apps.mobile.core.provider.PreviewBitmapResizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Acts as the IWebImageCacheManagerListener for both loaders, so every result passes through here
 * before it reaches SavoWebImageCacheListener callers.
 */
public class WebImageCacheManager implements IWebImageCacheManagerListener {

    private static WebImageCacheManager cacheManager;

    /**
     * Bundle key that carries the url in handler messages.
     */
    private static String KEY_URL_STRING = "URL_STRING";

    /**
     * One entry per url with results still to deliver; ImageViewHandler removes the entry after
     * delivery.
     */
    private HashMap<String, Reference> urlReferenceMap = new HashMap<>();

    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whichever thread the
     * result came from.
     */
    private ImageViewHandler imageCacheHandler = new ImageViewHandler(Looper.getMainLooper());

    /**
     * Holds the outcome for one url and the listeners waiting on it. Listeners are held weakly, so
     * one that is no longer valid is skipped rather than kept alive.
     */
    private static class Reference {
        private Bitmap mBitmap ;
        private Throwable throwable;

        private HashSet<SavoWeakReference<SavoWebImageCacheListener>> mListenersList = new HashSet<>();

        public Reference(){

        }

        /**
         * Returns a copy holding only references whose objects are still valid; the stored set
         * itself is not pruned.
         */
        public ArrayList<SavoWeakReference<SavoWebImageCacheListener>> getListenersList(){
            ArrayList<SavoWeakReference<SavoWebImageCacheListener>> arrayList = new ArrayList<>();
            Iterator<SavoWeakReference<SavoWebImageCacheListener>> iterator = mListenersList.iterator();
            while (iterator.hasNext()){
                SavoWeakReference<SavoWebImageCacheListener> next = iterator.next();
                if(next != null && next.isObjectValid()){
                    arrayList.add(next);
                }
            }
            return arrayList;
        }

        public void addListener(SavoWebImageCacheListener listener){
            mListenersList.add(new SavoWeakReference<>(listener));
        }

        public void removeListener(SavoWebImageCacheListener listener){
            // Removal builds a new wrapper, so whether it finds a match depends on how
            // SavoWeakReference defines equals and hashCode.
            mListenersList.remove(new SavoWeakReference<>(listener));
        }

        public void setBitmap(Bitmap bitmap){
            this.mBitmap = bitmap;
        }
        public Bitmap getBitmap(){
            return this.mBitmap;
        }

        public void setError(Throwable throwable){
            this.throwable = throwable;
        }
        public Throwable getError(){
            return this.throwable;
        }
    }

    public static WebImageCacheManager getInstance(){
        if(cacheManager == null){
            cacheManager = new WebImageCacheManager();
        }
        return cacheManager;
    }

    private WebImageCacheManager(){

    }
    /**
     * Returns silently on a null listener or url. A listener added while a load is pending joins
     * the existing Reference, but a new load request is issued on every call.
     */
    public void loadImage(String urlString, SavoWebImageCacheListener listener) throws Exception {

        if(listener == null){
            return;
        }
        if(urlString == null){
            return;
        }

        Reference urlReference = urlReferenceMap.get(urlString);
        if(urlReference == null){
            urlReference = new Reference();
            this.urlReferenceMap.put(urlString, urlReference);
        }

        urlReference.addListener(listener);

        Uri parsedUrl = Uri.parse(urlString);
        /**
         * check is content
         * @description
         * call PreviewBitmapResizer for Bitmap resize if
         * scheme will "content"
         */
        if("content".equalsIgnoreCase(parsedUrl.getScheme())){

            PreviewBitmapResizer.decodeSampledBitmapFromPreviewContentUriAsync(Uri.parse(urlString), WebImageCacheManager.this);

        }else{
            SavoApplication.getInstance().getPreviewCache().handleImageView(this, urlString);
        }

    }

    /**
     * Only drops the listener; the load keeps running and its result still reaches any other
     * listeners.
     */
    public void unloadImage(String urlString, SavoWebImageCacheListener listener){

        if(listener == null){
            return;
        }
        if(urlString == null){
            return;
        }

        Reference urlReference = urlReferenceMap.get(urlString);
        if(urlReference != null){
            urlReference.removeListener(listener);
        }

    }


    @Override
    public void willStartLoadImage(String urlString) {

    }

    @Override
    public void didCompleteImage(Bitmap bitmap, String urlString) {

        sendSuccessCallbackMessage(urlString, bitmap);
    }

    @Override
    public void didFailedToLoadImage(String urlString, Throwable throwable) {

        sendFailureCallbackMessage(urlString, throwable);
    }

    /**
     * With no entry for the url nobody can take the bitmap, so it is recycled at once.
     */
    private void sendSuccessCallbackMessage(String urlString, Bitmap bitmap){

        Reference urlReference = urlReferenceMap.get(urlString);
        if(urlReference == null){
            if(bitmap != null){
                bitmap.recycle();
            }
            return;
        }

        urlReference.setBitmap(bitmap);

        // Only the url travels in the message; the handler reads the bitmap or error back from the
        // Reference.
        Message message = new Message();
        Bundle data = new Bundle();
        data.putString(KEY_URL_STRING, urlString);
        message.setData(data);

        imageCacheHandler.sendMessage(message);


    }
    private void sendFailureCallbackMessage(String urlString, Throwable throwable){

        Reference urlReference = urlReferenceMap.get(urlString);
        if(urlReference == null){
            return;
        }

        urlReference.setError(throwable);

        Message message = new Message();
        Bundle data = new Bundle();
        data.putString(KEY_URL_STRING, urlString);
        message.setData(data);

        imageCacheHandler.sendMessage(message);

    }

    private class ImageViewHandler extends Handler {

        public ImageViewHandler(Looper looper){
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            final String urlString = msg.getData().getString(KEY_URL_STRING);

            if(urlString == null){
                return;
            }

            Reference urlReference = urlReferenceMap.get(urlString);
            if(urlReference == null){
                return;
            }

            ArrayList<SavoWeakReference<SavoWebImageCacheListener>> listenersList = urlReference.getListenersList();

            int count = 0;
            Iterator<SavoWeakReference<SavoWebImageCacheListener>> iterator = listenersList.iterator();
            while (iterator.hasNext()){
                SavoWeakReference<SavoWebImageCacheListener> savoWeakReference = iterator.next();
                if(savoWeakReference == null || !savoWeakReference.isObjectValid()){
                    continue;
                }
                count++;

                SavoWebImageCacheListener webImageCacheListener = savoWeakReference.get();

                // An error takes precedence, so a Reference holding both an error and a bitmap
                // reports failure.
                Throwable error = urlReference.getError();
                if(error != null){

                    webImageCacheListener.onImageFailure(urlString, error);

                }else{

                    Bitmap bitmap = urlReference.getBitmap();

                    webImageCacheListener.onImageSuccess(urlString, bitmap);

                }
            }
            if(count == 0){
                // No listener is left to take the bitmap, so free it
                Bitmap bitmap = urlReference.getBitmap();
                if(bitmap != null){
                    bitmap.recycle();

                    System.gc();
                }
            }

            // Removing the entry makes each load one-shot; results that arrive later for this url
            // find no Reference.
            urlReferenceMap.remove(urlString);

        }

    }
}

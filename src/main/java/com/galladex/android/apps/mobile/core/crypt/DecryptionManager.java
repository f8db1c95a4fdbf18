/*
 * Decrypts cached items into per-item folders on disk and tracks which listeners have each item
 * open. openItem registers a listener, queues one decryption task per item and posts status
 * changes through a Handler. closeItem drops the listener, and once none remain it cancels the
 * task and deletes the output. When SavoTaskManager reports that a task for an open item or its
 * kit has ended, that item is decrypted again. Callers and the worker that finishes a task both
 * read and write the map from ItemInfo to Reference, and a finishing task reports only if its
 * FutureTask is still the one its Reference holds.
 */
package com.galladex.android.apps.mobile.core.crypt;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.core.SavoCrypto;
import com.galladex.android.apps.mobile.core.SavoError;
import com.galladex.android.apps.mobile.core.SavoWeakReference;
import com.galladex.android.apps.mobile.core.cache.DownloadProgressStatus;
import com.galladex.android.apps.mobile.core.service.SavoTaskManager;
import com.galladex.android.apps.mobile.core.service.task.TaskEvent;
import com.galladex.android.apps.mobile.core.service.task.TaskStatusListener;
import com.galladex.android.apps.mobile.util.FilePathUtil.NewFilePathBuilder;
import com.galladex.android.apps.mobile.util.FileUtil;
import com.galladex.android.apps.mobile.util.SLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DecryptionManager implements TaskStatusListener {

    private static final int THREAD_POOL_SIZE = 3;
    private static final int THREAD_CORE_POOL_SIZE = 1;
    private static final long KEEP_ALIVE_TIME = 10;

    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static DecryptionManager sDecryptionManager;
    /**
     * Read when the class loads, so SavoApplication must already exist by then.
     */
    private final static Context appContext = SavoApplication.getInstance().getApplicationContext();
    /**
     * Holds one entry per open item. Only the item and kit ids affect lookup, so later decryptions
     * use the location and crypt id given at the first open.
     */
    private HashMap<ItemInfo, Reference> mMapItemsReferences;
    private ThreadPoolExecutor mDecryptThreadPoolExecutor;
    /**
     * Constructed without a Looper, so it binds to the thread that first calls getInstance. That
     * thread must have a Looper, and every listener callback runs on it.
     */
    private DecryptionCallbackHandler mDecryptionCallbackHandler;

    private DecryptionManager() {

        // Removes all decrypted asset and kit output left from earlier runs, so the empty map and
        // the disk start out in step.
        String decryptedKits = NewFilePathBuilder.getDecryptedAssetKitsRootDir(appContext);
        File decryptedKitsRootDir = new File(decryptedKits);

        File decryptedAssets = new File(NewFilePathBuilder.getDecryptedAssetsRootDir(appContext));
        FileUtil.deleteFileRecursive(decryptedAssets);

        // Clean application cache
        FileUtil.deleteFileRecursive(decryptedKitsRootDir);

        mMapItemsReferences = new HashMap<ItemInfo, Reference>();
        // With an unbounded queue, ThreadPoolExecutor adds threads above the core size only when
        // the queue refuses a task. The pool therefore stays at one thread and decryptions run one
        // at a time in submission order.
        mDecryptThreadPoolExecutor = new ThreadPoolExecutor(THREAD_CORE_POOL_SIZE, THREAD_POOL_SIZE, KEEP_ALIVE_TIME,
                TimeUnit.MINUTES, new LinkedBlockingDeque<Runnable>());
        mDecryptionCallbackHandler = new DecryptionCallbackHandler();
    }

    public static DecryptionManager getInstance() {
        if (sDecryptionManager == null) {
            sDecryptionManager = new DecryptionManager();
        }
        return sDecryptionManager;
    }

    public boolean isItemDecrypted(String itemId) {
        return isItemDecrypted(new ItemInfo(itemId));
    }

    public boolean isItemDecrypted(String kitItemId, String parentItemId) {
        return isItemDecrypted(new ItemInfo(kitItemId, parentItemId));
    }

    /**
     * Opens a standalone item whose output goes under the decrypted-asset path for itemId. The
     * status callback arrives later through the handler, never during this call.
     */
    public void openItem(String itemId, String itemCryptId, String cachedFileLocation, IDecryptionStatusListener decryptStatusListener) {
        ItemInfo itemInfo = new ItemInfo(itemId);
        itemInfo.mCachedFileLocation = cachedFileLocation;
        itemInfo.mCryptId = itemCryptId;
        openItem(itemInfo, decryptStatusListener);
    }

    /**
     * kitItemId becomes the key's item id and parentItemId its kit id. Output goes to the path
     * rootFilePathForDecryptedAssetInKit builds from both.
     */
    public void openItem(String kitItemId, String parentItemId, String itemCryptId, String cachedFileLocation, IDecryptionStatusListener decryptStatusListener) {
        ItemInfo itemInfo = new ItemInfo(kitItemId, parentItemId, cachedFileLocation);
        itemInfo.mCryptId = itemCryptId;
        openItem(itemInfo, decryptStatusListener);
    }

    /**
     * Pass the same listener object that was given to openItem. The entry and its files are
     * removed only when its last listener goes.
     */
    public void closeItem(String itemId, IDecryptionStatusListener decryptStatusListener) {
        closeItem(new ItemInfo(itemId), decryptStatusListener);
    }

    public void closeItem(String kitItemId, String parentItemId, IDecryptionStatusListener decryptStatusListener) {
        closeItem(new ItemInfo(kitItemId, parentItemId), decryptStatusListener);
    }

    /**
     * Progress updates are ignored. Only a COMPLETED, ERROR or CANCELED event whose task id equals
     * an open item's id or kit id restarts decryption. Example: with item 42 of kit 7 open, task
     * "7" completing cancels the running decryption of 42 and queues a fresh one.
     */
    public void taskStatusChanged(String taskIdentifier, TaskEvent taskEvent) {
        if (taskEvent != null && (taskEvent.getProgressStatus() == DownloadProgressStatus.COMPLETED ||
                taskEvent.getProgressStatus() == DownloadProgressStatus.ERROR ||
                taskEvent.getProgressStatus() == DownloadProgressStatus.CANCELED)) {

            //Redecrypt if latest document is added
            ItemInfo itemInfo = getOpenedItemInfo(taskIdentifier);

            if (itemInfo != null) {

                // Never null here, because getOpenedItemInfo returned a key taken from this map.
                Reference reference = mMapItemsReferences.get(itemInfo);
                FutureTask<Void> task = reference.mFutureTask;

                // cancel(true) interrupts an older attempt that is already running. remove takes
                // it off the queue if it has not started yet.
                if (task != null && !task.isDone()) {
                    task.cancel(true);
                    mDecryptThreadPoolExecutor.remove(task);
                }

                // The status is reset and the error cleared, so isItemDecrypted reports false
                // until the new attempt ends.
                DecryptionRunnable runnable = new DecryptionRunnable(itemInfo);
                reference.mFutureTask = new FutureTask<Void>(runnable, null);
                runnable.mFuture = reference.mFutureTask;
                reference.mDecryptionStatus = DecryptionStatus.DECRYPTION_STARTED;
                reference.mError = null;

                HashSet<SavoWeakReference<IDecryptionStatusListener>> itemListenerList = reference.mListeners;
                ArrayList<IDecryptionStatusListener> itemListeners = new ArrayList<IDecryptionStatusListener>();

                // The handler skips any null that get returns for a listener that is no longer
                // held.
                for (SavoWeakReference<IDecryptionStatusListener> reference2 : itemListenerList) {
                    itemListeners.add(reference2.get());
                }
                // The start is reported before the task runs, so it reaches listeners before the end.
                sendMessageToHandlerForItem(itemListeners, reference.mDecryptionStatus, reference.mError);

                mDecryptThreadPoolExecutor.execute(reference.mFutureTask);
                SLog.log(Log.DEBUG, "DecryptionManager", "decryption for latest document started");
            }
        }
    }

    /**
     * True once an attempt has ended, whether or not it failed, since DECRYPTION_COMPLETED is set
     * in both cases. False for items that are not open.
     */
    private boolean isItemDecrypted(ItemInfo itemInfo) {
        Reference reference = mMapItemsReferences.get(itemInfo);

        if (reference != null && reference.mDecryptionStatus == DecryptionStatus.DECRYPTION_COMPLETED) {
            return true;
        }
        return false;
    }

    /**
     * For an item already open, only the newly added listener is told the current status and
     * error, so a late opener of a finished item receives COMPLETED without a new decryption.
     */
    private void openItem(ItemInfo itemInfo, IDecryptionStatusListener decryptStatusListener) {

        Reference reference;

        if (mMapItemsReferences.containsKey(itemInfo)) {
            reference = mMapItemsReferences.get(itemInfo);
            reference.addReference(decryptStatusListener);

            ArrayList<IDecryptionStatusListener> itemListeners = new ArrayList<IDecryptionStatusListener>(1);
            itemListeners.add(decryptStatusListener);

            sendMessageToHandlerForItem(itemListeners, reference.mDecryptionStatus, reference.mError);

        } else {
            // The runnable's own FutureTask is assigned before execute so it can later be compared
            // with the reference's current task.
            DecryptionRunnable runnable = new DecryptionRunnable(itemInfo);
            FutureTask<Void> future = new FutureTask<Void>(runnable, null);
            runnable.mFuture = future;
            reference = new Reference(decryptStatusListener, future, DecryptionStatus.DECRYPTION_STARTED);
            // Stored, and the start reported, before the task runs: a small file is decrypted
            // before execute returns, and the task looks its reference up when it ends.
            mMapItemsReferences.put(itemInfo, reference);
            ArrayList<IDecryptionStatusListener> itemListeners = new ArrayList<IDecryptionStatusListener>(1);
            itemListeners.add(decryptStatusListener);

            sendMessageToHandlerForItem(itemListeners, reference.mDecryptionStatus, reference.mError);
            mDecryptThreadPoolExecutor.execute(future);
            SLog.log(Log.DEBUG, "DecryptionManager", "decryption started.");
        }
        mMapItemsReferences.put(itemInfo, reference);
        //Listener to listen to updates if latest document is added
        SavoTaskManager.getInstance(appContext).addTaskStatusListenerForTaskWithId(itemInfo.mItemId, this);
        // Kit items are also watched under the kit id, which getOpenedItemInfo matches as well.
        if (itemInfo.mItemKitId != null) {
            //Listener to listen to updates if latest document is added
            SavoTaskManager.getInstance(appContext).addTaskStatusListenerForTaskWithId(itemInfo.mItemKitId, this);
        }
    }

    /**
     * Does nothing if the item has no entry. Output is deleted at once, and a task still running
     * at that moment deletes its output again when it ends, because it then finds no reference.
     */
    private void closeItem(ItemInfo itemInfo, IDecryptionStatusListener decryptStatusListener) {

        Reference ref = mMapItemsReferences.get(itemInfo);

        if (ref != null) {
            // Removal builds a new wrapper, so it finds the stored one only through
            // SavoWeakReference's equality. Pruning of dead wrappers also happens here, so the set
            // can become empty even when this listener was not among them.
            ref.removeReference(decryptStatusListener);

            if (ref.mListeners.isEmpty()) {
                mMapItemsReferences.remove(itemInfo);
                FutureTask<Void> future = ref.mFutureTask;

                if (future != null && !future.isDone()) {
                    future.cancel(true);
                    mDecryptThreadPoolExecutor.remove(future);
                }

                deleteDecryptedFilesFromDisk(itemInfo);

                SavoTaskManager.getInstance(appContext).removeTaskStatusListenerForTaskWithId(itemInfo.mItemId, this);

                if (itemInfo.mItemKitId != null) {
                    SavoTaskManager.getInstance(appContext).removeTaskStatusListenerForTaskWithId(itemInfo.mItemKitId, this);
                }
                SLog.log(Log.DEBUG, "DecryptionManager", "local decrypted files deleted");
            }
        }
    }

    /**
     * Chooses the path the same way as DecryptionRunnable: kit items use the kit path, others the
     * standalone path. The whole tree is removed.
     */
    private void deleteDecryptedFilesFromDisk(ItemInfo itemInfo) {
        String filePath;

        if (itemInfo.mItemKitId != null) {
            filePath = NewFilePathBuilder.rootFilePathForDecryptedAssetInKit(appContext, itemInfo.mItemKitId, itemInfo
                    .mItemId);
        } else {
            filePath = NewFilePathBuilder.rootFilePathForDecryptedAsset(appContext, itemInfo.mItemId);
        }
        File file = new File(filePath);
        FileUtil.deleteFileRecursive(file);
    }

    /**
     * Status, listener list and error (null when there is none) travel together in one Bundle. The
     * handler delivers them later on its own thread.
     */
    private void sendMessageToHandlerForItem(ArrayList<IDecryptionStatusListener> listeners, DecryptionStatus decryptionStatus, SavoError error) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(DecryptionCallbackHandler.KEY_DEC_STATUS, decryptionStatus);
        bundle.putSerializable(DecryptionCallbackHandler.KEY_ITEM_LISTENER_LIST, listeners);
        bundle.putSerializable(DecryptionCallbackHandler.KEY_ERROR, error);

        Message msg = new Message();
        msg.setData(bundle);

        mDecryptionCallbackHandler.sendMessage(msg);
    }

    /**
     * Scans linearly and returns the first key whose item id or kit id equals itemId. If several
     * open items share that kit, HashMap iteration order decides which one is returned.
     */
    private ItemInfo getOpenedItemInfo(String itemId) {

        Set<ItemInfo> items = mMapItemsReferences.keySet();

        Iterator<ItemInfo> it = items.iterator();

        while (it.hasNext()) {

            ItemInfo info = it.next();

            if (info.mItemId.equals(itemId)) {
                return info;
            } else if (info.mItemKitId != null && info.mItemKitId.equals(itemId)) {
                return info;
            }
        }
        return null;
    }

    /**
     * COMPLETED ends both successful and failed attempts. The SavoError sent with it is null only
     * on success.
     */
    public static enum DecryptionStatus {
        DECRYPTION_STARTED,
        DECRYPTION_COMPLETED,
    }

    /**
     * Serializable, so a list of listeners can be stored in a Bundle with putSerializable.
     */
    public interface IDecryptionStatusListener extends Serializable {
        public void onDecryptionStatusChanged(DecryptionStatus decryptionStatus, SavoError decryptionError);
    }

    private class DecryptionCallbackHandler extends Handler {

        private static final String KEY_DEC_STATUS = "decStatus";
        private static final String KEY_ERROR = "error";
        private static final String KEY_ITEM_LISTENER_LIST = "itemListenerList";

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Bundle bundle = msg.getData();

            Object object = bundle.getSerializable(KEY_DEC_STATUS);
            SavoError error = (SavoError) bundle.getSerializable(KEY_ERROR);
            ArrayList<IDecryptionStatusListener> itemListenerList = (ArrayList<IDecryptionStatusListener>) bundle.getSerializable(KEY_ITEM_LISTENER_LIST);

            // Listeners are called in list order, and null entries are skipped.
            for (IDecryptionStatusListener listener : itemListenerList) {
                if (listener != null) {
                    listener.onDecryptionStatusChanged((DecryptionStatus) object, error);
                }
            }
        }
    }

    /**
     * Only mItemId and mItemKitId take part in equality and hashing. The location and crypt id are
     * carried along for the decryption task.
     */
    private class ItemInfo {
        String mItemId;
        String mItemKitId;
        String mCachedFileLocation;
        String mCryptId;

        public ItemInfo(String itemId) {
            mItemId = itemId;
        }

        public ItemInfo(String itemId, String itemKitId) {
            mItemId = itemId;
            mItemKitId = itemKitId;
        }

        public ItemInfo(String itemId, String itemKitId, String cachedFileLocation) {
            mItemId = itemId;
            mItemKitId = itemKitId;
            mCachedFileLocation = cachedFileLocation;
        }

        @Override
        public int hashCode() {
            // Item ids must be decimal int strings: "42" hashes to 42, while a non-numeric id
            // throws NumberFormatException on every map access. Kit items that share an item id
            // land in the same bucket and are told apart by equals.
            return Integer.parseInt(mItemId);
        }

        @Override
        public boolean equals(Object o) {
            boolean result = false;
            // With no kit id, only item ids are compared, so this key equals any ItemInfo with the
            // same item id. With a kit id, both ids must match. The argument is cast unchecked, so
            // only ItemInfo values are expected.
            if (mItemKitId == null) {
                result = mItemId.equals(((ItemInfo) o).mItemId);
            } else {
                result = mItemId.equals(((ItemInfo) o).mItemId) && mItemKitId.equals(((ItemInfo) o).mItemKitId);
            }
            return result;
        }
    }

    /**
     * Per-item state: weakly held listeners, the current FutureTask, the last status and the last
     * error. The identity of mFutureTask marks which task is current.
     */
    private class Reference {
        HashSet<SavoWeakReference<IDecryptionStatusListener>> mListeners;
        FutureTask<Void> mFutureTask;
        DecryptionStatus mDecryptionStatus;
        SavoError mError = null;

        Reference(IDecryptionStatusListener listener, FutureTask<Void> future, DecryptionStatus pDecryptionStatus) {
            mListeners = new HashSet<SavoWeakReference<IDecryptionStatusListener>>();
            mFutureTask = future;
            mDecryptionStatus = pDecryptionStatus;
            addReference(listener);
        }

        /**
         * Adds a new listener to collection which store Done status / Error Details..
         */
        void addReference(IDecryptionStatusListener listener) {
            // Null is rejected with IllegalArgumentException. Duplicates collapse only as far as
            // SavoWeakReference's equals and hashCode allow.
            if (listener == null) {
                throw new IllegalArgumentException("Listener must not be null.");
            }
            SavoWeakReference<IDecryptionStatusListener> ref =
                    new SavoWeakReference<IDecryptionStatusListener>(listener);
            mListeners.add(ref);
            removeNullReferences();
        }

        void removeReference(IDecryptionStatusListener listener) {
            if (listener == null) {
                throw new IllegalArgumentException("Listener must not be null");
            }
            SavoWeakReference<IDecryptionStatusListener> ref =
                    new SavoWeakReference<IDecryptionStatusListener>(listener);
            mListeners.remove(ref);
            removeNullReferences();
        }

        /**
         * Drops wrappers that isObjectValid reports as gone. It runs after every add and remove,
         * so closeItem's empty check counts only live listeners.
         */
        private void removeNullReferences() {

            Iterator<SavoWeakReference<IDecryptionStatusListener>> iterator = mListeners.iterator();

            while (iterator.hasNext()) {
                SavoWeakReference<IDecryptionStatusListener> ref = iterator.next();
                if (!ref.isObjectValid()) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Runs on the pool thread. Its creator sets mFuture before execute so the end check can
     * compare it with the reference's current task.
     */
    private class DecryptionRunnable implements Runnable {

        private ItemInfo itemInfo;
        FutureTask<Void> mFuture;

        public DecryptionRunnable(ItemInfo dInfo) {
            itemInfo = dInfo;
        }

        @Override
        public void run() {

            SavoError error = null;

            try {
                String cachedFileLocationPath = itemInfo.mCachedFileLocation;

                String destinationPath;

                if (itemInfo.mItemKitId != null) {
                    destinationPath = NewFilePathBuilder.rootFilePathForDecryptedAssetInKit(appContext,
                            itemInfo.mItemKitId, itemInfo.mItemId);
                } else {
                    destinationPath = NewFilePathBuilder.rootFilePathForDecryptedAsset(appContext, itemInfo.mItemId);
                }
                File srcFile = new File(cachedFileLocationPath);
                File dstFile = new File(destinationPath);
                // Old output is removed first, so files from an earlier decryption cannot mix with
                // the new ones.
                deleteDecryptedFilesFromDisk(itemInfo);
                // Decrypts the cached source tree into the destination using the item's crypt id.
                SavoCrypto.decryptRecursively(srcFile, dstFile, itemInfo.mCryptId);

                //Replace playerhelper.js with updated playerhelper.js
                File playerhelperFile = new File(dstFile, "html5/data/player/playerhelper.js");
                // Only when the decrypted content contains this player file is it overwritten with
                // the app's bundled asset of the same name, copied in 1024-byte chunks.
                if (playerhelperFile.exists()) {
                    InputStream isOpenHow = appContext.getAssets().open("playerhelper.js");
                    OutputStream out = new FileOutputStream(playerhelperFile);

                    // Transfer bytes from in to out
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = isOpenHow.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }

                    out.close();
                    isOpenHow.close();
                }

                //Replace playermobile.js with updated playermobile.js
                File playerMobilefile = new File(dstFile, "html5/data/player/playermobile.js");
                // Same overwrite for playermobile.js, done only if the decrypted content contains
                // it.
                if (playerMobilefile.exists()) {
                    InputStream isOpenHow = appContext.getAssets().open("playermobile.js");
                    OutputStream out = new FileOutputStream(playerMobilefile);

                    // Transfer bytes from in to out
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = isOpenHow.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }

                    isOpenHow.close();
                    out.close();
                }

            } catch (FileNotFoundException e) {
                // The catch order sets the error: missing file first, then interruption, then
                // other exceptions, then errors that are not exceptions.
                error = SavoError.FILE_DOES_NOT_EXIST_ERROR;
                e.printStackTrace();
            } catch (InterruptedException e) {
                error = SavoError.DECRYPTION_CANCEL_ERROR;
                e.printStackTrace();
            } catch (Exception e) {
                error = SavoError.DECRYPTION_ERROR;
                e.printStackTrace();
            } catch (Throwable t) {
                error = SavoError.ERROR;
                t.printStackTrace();
            }
            // If the item was closed while this task ran, the reference is null here; if a newer
            // task replaced this one, that task reports instead.
            Reference reference = mMapItemsReferences.get(itemInfo);

            if (reference == null || reference.mFutureTask != mFuture) {
                if (reference == null) {
                    // Close already deleted the output, but this task may have written more
                    // afterwards, so the output is deleted again.
                    deleteDecryptedFilesFromDisk(itemInfo);
                }
                return;
            }

            // A failed attempt leaves no partial output on disk.
            if (error != null) {
                reference.mError = error;
                deleteDecryptedFilesFromDisk(itemInfo);
            }

            FutureTask<Void> future = reference.mFutureTask;

            if (future != null) {
                mDecryptThreadPoolExecutor.remove(future);
            }

            // Set even after an error. Listeners tell success from failure by whether the error is
            // null.
            reference.mDecryptionStatus = DecryptionStatus.DECRYPTION_COMPLETED;

            HashSet<SavoWeakReference<IDecryptionStatusListener>> itemListenerList = reference.mListeners;

            ArrayList<IDecryptionStatusListener> itemListeners = new ArrayList<IDecryptionStatusListener>();

            for (SavoWeakReference<IDecryptionStatusListener> reference2 : itemListenerList) {
                itemListeners.add(reference2.get());
            }

            // Every current listener hears that the attempt ended, unlike openItem's replay, which
            // reaches only the newly added listener.
            sendMessageToHandlerForItem(itemListeners, reference.mDecryptionStatus, reference.mError);

            SLog.log(Log.DEBUG, "DecryptionManager", "decryption completed with error=" + reference.mError);
        }
    }
}

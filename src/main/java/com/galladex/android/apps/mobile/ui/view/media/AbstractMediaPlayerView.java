/*
 * Holds the source and playback state shared by the media player views and declares the calls that
 * every player view must answer. load resets the position and flags only when the source really
 * changes. destroy clears the source and the flags but leaves currentTime alone. The abstract
 * accessors let hosting code read and restore the position and playing state without knowing which
 * player a subclass builds.
 */
package com.galladex.android.apps.mobile.ui.view.media;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.galladex.android.apps.mobile.model.DocumentType;

/**
 * Base class of the views that play one audio or video source. It keeps the source and the
 * playback state that the hosting fragments save and hand over between the embedded and the full
 * screen viewer (current time, started and paused); subclasses drive the actual player and keep
 * that state up to date.
 */
public abstract class AbstractMediaPlayerView extends RelativeLayout {

    /**
     * Playback position in seconds. Players report it from their own threads (the WebView's
     * JavaScript bridge), hence volatile, as are the two flags below.
     */
    protected volatile float currentTime;

    /**
     * True once playback has been started, by the user or by setPlaying(true).
     */
    protected volatile boolean isMediaStarted;

    /**
     * True while started playback is paused or has ended.
     */
    protected volatile boolean isMediaPaused;

    /**
     * The source being played: a local file after decryption or a streaming URL. Null before load
     * and after destroy.
     */
    protected Uri mediaUri;

    /**
     * MMAUDIO or MMVIDEO; decides which player a subclass builds.
     */
    protected DocumentType documentType;

    public AbstractMediaPlayerView(Context context) {
        super(context);
    }

    public AbstractMediaPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractMediaPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Takes the source to play. Subclasses call this first and then build their player from
     * mediaUri and documentType.
     * <p/>
     * A new source starts from its beginning and is not playing. Loading the source that is
     * already loaded keeps the position and the playing state, so a reload (for example after the
     * view was refreshed) continues where playback was.
     *
     * @param uri          the media to play
     * @param documentType the kind of media, MMAUDIO or MMVIDEO
     */
    public void load(Uri uri, DocumentType documentType) {
        // A source counts as the same only if both the uri and the type match. Example: loading
        // one uri as MMVIDEO twice keeps a position of 42.5, but loading it as MMAUDIO after
        // MMVIDEO resets it to 0. A null uri never matches, so loading null always resets.
        boolean isSameSource = uri != null && uri.equals(this.mediaUri) && documentType == this.documentType;
        if (!isSameSource) {
            // Both flags are reset together, which keeps isMediaPaused from being true while
            // playback is not started.
            currentTime = 0;
            isMediaStarted = false;
            isMediaPaused = false;
        }
        // The fields are assigned only after the comparison above, because it needs their previous
        // values.
        this.mediaUri = uri;
        this.documentType = documentType;
    }

    /**
     * Lets go of the source. Subclasses release their player after calling this. The last known
     * position stays readable through getCurrentTime, since the viewed event is reported from it.
     */
    public void destroy() {
        // After this, mediaUri is null, so any later load fails the same-source test and sets
        // currentTime back to 0.
        mediaUri = null;
        documentType = null;
        isMediaStarted = false;
        isMediaPaused = false;
    }

    /**
     * @return the playback position in seconds
     */
    public abstract float getCurrentTime();

    /**
     * Moves playback to the position, in seconds.
     */
    public abstract void setCurrentTime(float currentTime);

    /**
     * @return true while playback is started and not paused
     */
    public abstract boolean isPlaying();

    /**
     * Starts or pauses playback.
     */
    public abstract void setPlaying(boolean isPlaying);

    /**
     * Called when the hosting screen comes back to the foreground.
     */
    public abstract void resume();

    /**
     * Called when the hosting screen goes to the background.
     */
    public abstract void pause();
}

/*
 * Builds what the WebView media player needs: a file or server URI for a Document, an HTML page
 * holding a video or audio element, and the javascript: URL strings that call into that page. The
 * page script defines playMedia, pauseMedia, isMediaPaused and seekTo, which those strings call by
 * name. The script sends player events to the global named by getJSInterfaceHandlerString. For
 * that reason, the function names, the element ids and the interface name must stay in step with
 * MediaPlayerWebView.
 */
package com.galladex.android.apps.mobile.ui.view.media;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.galladex.android.apps.mobile.core.SavoApplication;
import com.galladex.android.apps.mobile.core.SavoPreferences;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.DocumentType;
import com.galladex.android.apps.mobile.model.MultimediaUrls;
import com.galladex.android.apps.mobile.util.ConnectionSignalStrength;
import com.galladex.android.apps.mobile.util.FilePathUtil;

public class MediaUtility {
    public static Uri getLocalMediaUri(Context context, Document document) {
        DocumentType type = document.getType();
        if (type == DocumentType.MMAUDIO) {
            type = DocumentType.MP3;
        } else if (type == DocumentType.MMVIDEO) {
            type = DocumentType.MP4;
        }
        String documentId = document.getId();
        String contentExtension = type.name();

        String filePath;
        if (document.assetKitId != null) {
            String assetKitId = document.assetKitId;
            filePath = FilePathUtil.NewFilePathBuilder.rawFilePathForDecryptedAssetInKit(context, assetKitId, documentId, contentExtension);
        } else {
            filePath = FilePathUtil.NewFilePathBuilder.rawFilePathForDecryptedAsset(context, documentId, contentExtension);
        }

        Uri soundUri = null;
        if (filePath != null) {
            soundUri = Uri.parse("file://" + filePath);
        }
        return soundUri;
    }

    /**
     * Multimedia types with at least one URL first try getAppropriateMultimediaURL. If that gives
     * no URI, or the type is not multimedia, it falls back to getMMUrlToView. Audio picks the
     * first URL there; every other type passes a bitrate cap derived from the screen width. The
     * result is null when neither step finds a URL.
     */
    public static Uri getServerMediaUri(Context context, Document document) {
        Uri mediaUri = null;

        if (isMultimediaAsset(document)) {
            if (document.MultimediaUrls != null && document.MultimediaUrls.size() > 0) {
                String urlString = document.getAppropriateMultimediaURL();
                if (urlString != null) {
                    mediaUri = Uri.parse(urlString);
                }
            }
        }

        if (mediaUri == null) {
            // get uri based on bandwidth
            String uriString;
            if (document.getType() == DocumentType.MMAUDIO) {
                // For MMAUDIO, getMMUrlToView takes the first URL without comparing the bitrate
                // argument.
                uriString = getMMUrlToView(document, -2);
            } else {
                int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                uriString = getMMUrlToView(document, getBitRate(context, screenWidth));
            }
            if (uriString != null) {
                mediaUri = Uri.parse(uriString);
            }
        }

        return mediaUri;
    }

    /**
     * Combines the stored connection strength with the screen width in pixels and asks the data
     * provider for the bitrate cap.
     */
    private static int getBitRate(Context context, int screenWidth) {
        SavoPreferences savoPreferences = new SavoPreferences(context);
        ConnectionSignalStrength connectionStrength = savoPreferences.getConnectionStrength();
        return SavoApplication.getInstance().getDaoDataProvider().getBitRate(screenWidth, connectionStrength.getStrength());
    }

    /**
     * For types other than audio and flash, it picks the highest bitrate that is above 0 and at or
     * below the cap. With URLs at 300, 800 and 1500 and a cap of 1000, it takes 300 and then 800,
     * and returns the 800 URL. Equal bitrates keep the first one seen, because the test is a
     * strict greater-than. It returns null when every bitrate is above the cap, the cap is 0 or
     * less, or the list is null or empty.
     */
    private static String getMMUrlToView(Document document, int bitRate) {
        String urlString = null;
        if (document.MultimediaUrls != null && document.MultimediaUrls.size() > 0) {
            if (document.getType() != DocumentType.MMAUDIO
                    && document.getType() != DocumentType.MMFLASH) {
                int rate = 0;
                for (MultimediaUrls mm : document.MultimediaUrls) {
                    if (mm.Bitrate > rate && mm.Bitrate <= bitRate) {
                        rate = mm.Bitrate;
                        urlString = mm.Url;
                    }
                }
            } else {
                // audio and flash use the first url
                urlString = document.MultimediaUrls.get(0).Url;
            }
        }

        return urlString;
    }

    /**
     * True for exactly the five types listed; every other type returns false.
     */
    public static boolean isMultimediaAsset(Document document) {
        boolean isApplicable = false;
        DocumentType type = document.getType();
        switch (type) {
            case MMVIDEO:
            case MMAUDIO:
            case MMFLASH:
            case MP4:
            case MP3:
                isApplicable = true;
                break;
            default:
                break;
        }
        return isApplicable;
    }

    /**
     * Returns the text after the last dot of the last path segment. "clip.webm" gives "webm",
     * "clip." gives an empty string, and a name without a dot, or a URI with no path, gives null.
     */
    private static String getMediaFileType(Uri uri) {
        String fileType = null;
        String fileName = uri.getLastPathSegment();
        if (fileName != null) {
            int index = fileName.lastIndexOf('.');
            if (index != -1) {
                if (index < fileName.length()) {
                    fileType = fileName.substring(index + 1, fileName.length());
                }
            }
        }
        return fileType;
    }

    public static String getVideoData(Uri uri) {
        String fileType = getMediaFileType(uri);
        // Missing extensions, or ones of two characters or fewer, fall back to mp4. "clip.webm"
        // gives "video/webm", and "clip.ts" gives "video/mp4".
        if (fileType == null || fileType.length() <= 2) {
            fileType = "mp4";
        }
        String videoTypeString = "video/" + fileType;

        StringBuilder sb = new StringBuilder();
        sb.append("<html>");
        sb.append("<style type=\"text/css\">");
        sb.append("</style>");
        sb.append("<head>");
        sb.append("<meta name=\"viewport\" content=\"width=device-width\">");
        sb.append("<style>");
        sb.append("video::-webkit-media-controls-fullscreen-button {display:none}");
        sb.append("video::-webkit-media-controls-play-button {}");
        sb.append("video::-webkit-media-controls-timeline {}");
        sb.append("video::-webkit-media-controls-current-time-display{display:always}");
        sb.append("video::-webkit-media-controls-time-remaining-display {display:always}");
        sb.append("video::-webkit-media-controls-mute-button {display:none}");
        sb.append("video::-webkit-media-controls-toggle-closed-captions-button {}");
        sb.append("video::-webkit-media-controls-volume-slider {display:none}");
        sb.append("</style>");
        sb.append("</head>");
        sb.append("<body style=\"margin:0; padding:0\">");
        // Tapping the video shows the controls and hides them again after 5 seconds, through
        // showAndAutoHideControls in the appended script.
        sb.append("<video id=\"player\" onclick=\"showAndAutoHideControls();\" ");
        sb.append("preload=\"auto\" controls name=\"media\" width=\"100%\" height=\"100%\">");
        sb.append("<source id=\"media_source\" src=");
        // The URI is HTML-encoded inside single quotes, so quote characters in it become entities
        // and cannot close the src attribute early.
        sb.append("\'" + TextUtils.htmlEncode(uri.toString()) + "\'");
        sb.append(" type=\"");
        sb.append(videoTypeString);
        sb.append("\">");
        sb.append("Not Supported");
        sb.append("</video>");
        sb.append(MediaUtility.getJSData());
        sb.append("</body></html>");

        return sb.toString();
    }

    public static String getAudioData(Uri uri) {
        String fileType = getMediaFileType(uri);
        // The same fallback as for video, with mp3 for short or missing extensions, gives for
        // example "audio/mp3".
        if (fileType == null || fileType.length() <= 2) {
            fileType = "mp3";
        }
        String audioTypeString = "audio/" + fileType;

        StringBuilder sb = new StringBuilder();
        sb.append("<html>");
        sb.append("<head>");
        sb.append("<meta name=\"viewport\" content=\"width=device-width\">");
        sb.append("<style>");
        sb.append("audio::-webkit-media-controls-fullscreen-button {display:none}");
        sb.append("audio::-webkit-media-controls-play-button {}");
        sb.append("audio::-webkit-media-controls-timeline {}");
        sb.append("audio::-webkit-media-controls-current-time-display{display:always}");
        sb.append("audio::-webkit-media-controls-time-remaining-display {display:always}");
        sb.append("audio::-webkit-media-controls-mute-button {display:none}");
        sb.append("audio::-webkit-media-controls-toggle-closed-captions-button {}");
        sb.append("audio::-webkit-media-controls-volume-slider {display:none}");
        sb.append("audio { width:100%; margin-left:10px; margin-right:10px; margin-top:30px;}");
        sb.append("\u200bbody { margin:0; padding:0; }");
        sb.append("</style>");
        sb.append("</head>");
        sb.append("<body>");
        sb.append("<audio id=\"player\" preload=\"auto\" controls name=\"media\">");
        sb.append("<source id=\"media_source\" src=");
        sb.append("\'" + TextUtils.htmlEncode(uri.toString()) + "\'");
        sb.append(" type=\"");
        sb.append(audioTypeString);
        sb.append("\"></audio>");
        // The script comes after the media element, so its getElementById calls find player and
        // media_source when it runs.
        sb.append(MediaUtility.getJSData());
        sb.append("</body></html>");

        return sb.toString();
    }

    public static String getPlayMediaJSData() {
        return "javascript:playMedia()";
    }

    public static String getPauseMediaJSData() {
        return "javascript:pauseMedia()";
    }

    public static String getIsMediaPausedJSData() {
        return "javascript:isMediaPaused()";
    }

    /**
     * The float is turned into text with Java's formatting. 12.5f gives "javascript:seekTo(12.5)"
     * and 3f gives "seekTo(3.0)"; the page script sets player.currentTime to that number of
     * seconds.
     */
    public static String getSeekToJSData(float time) {
        return "javascript:seekTo(" + time + ")";
    }

    /**
     * Relies on the ids player and media_source, which both generated pages define, and on the
     * jsEventHandler global supplied by the JavaScript interface.
     */
    private static String getJSData() {
        StringBuilder sb = new StringBuilder();
        sb.append("<script>");
        sb.append("var player = document.getElementById('player');");
        sb.append("var source = document.getElementById('media_source');");
        sb.append("var hideControlsMethod;");
        // Counts progress events since the last time update, so that only every second one is
        // reported.
        sb.append("var progressCount = 0;");

        // Model for play
        sb.append("function playMedia() {");
        sb.append(" player.play();");
        sb.append("console.log('media played');");
        sb.append("}");

        // Model for pause
        sb.append("function pauseMedia() {");
        sb.append(" player.pause();");
        sb.append("console.log('media paused');");
        sb.append("}");

        sb.append("function isMediaPaused() {");
        sb.append("var isMediaPaused = player.paused;");
        sb.append("jsEventHandler.setMediaPaused(isMediaPaused);");
        sb.append("console.log('IS_PAUSED: ' + isMediaPaused);");
        sb.append("}");

        // Model for seeking
        sb.append("function seekTo(time) {");
        sb.append("player.currentTime = time;");
        sb.append("console.log('SEEKED_TO: ' + time);");
        sb.append("}");

        // Method to show and auto hide the media controls.
        sb.append("function showAndAutoHideControls() {");
        // Cancels any pending hide, so each tap restarts the full 5 second window instead of
        // stacking timers.
        sb.append(" if (hideControlsMethod !== undefined) {");
        sb.append("clearTimeout(hideControlsMethod);");
        sb.append("}");
        sb.append("showControls();");
        sb.append("hideControlsMethod = setTimeout(hideControls, 5000);");
        sb.append("}");

        // Method to adds controls
        sb.append("function showControls() {");
        sb.append("player.setAttribute('controls','controls');");
        sb.append("}");

        // Method to removes controls
        sb.append("function hideControls() {");
        sb.append("player.removeAttribute('controls');");
        sb.append("}");

        // Event handlers
        sb.append("player.addEventListener(\"onerror\", function(e) { console.log('ERROR OCCURED'); jsEventHandler.onMediaError(''); });");
        sb.append("source.addEventListener(\"error\", function(e) { console.log('ERROR OCCURED'); jsEventHandler.onMediaError(''); });");
        sb.append("player.addEventListener(\"play\", function() { jsEventHandler.onMediaStarted(); console.log('MEDIA START PLAY'); });");
        sb.append("player.addEventListener(\"pause\", function() { jsEventHandler.onMediaPaused(); console.log('MEDIA PAUSED'); });");
        // Progress is forwarded only on every second event, and each time update resets the count.
        // During steady playback the loading spinner therefore seldom appears.
        sb.append("player.addEventListener(\"progress\", function() { progressCount++; if (progressCount > 1) { jsEventHandler.onMediaProgress(); progressCount = 0; }});");
        // Ended and loadeddata put the controls attribute back, since hideControls may have
        // removed it after a tap.
        sb.append("player.addEventListener(\"ended\", function() { jsEventHandler.onMediaEnded(); player.setAttribute('controls','controls');});");
        sb.append("player.addEventListener(\"loadeddata\", function() { jsEventHandler.onMediaDataLoaded(); player.setAttribute('controls','controls');});");
        // Reports the position in seconds on each time update and clears the progress count, which
        // lets the Java side hide the spinner.
        sb.append("player.ontimeupdate = function() { jsEventHandler.onMediaTimeUpdate(player.currentTime); progressCount = 0; };");
        sb.append("</script>");
        return sb.toString();
    }

    /**
     * Must match the jsEventHandler name used inside getJSData's script, or the page's calls into
     * Java fail.
     */
    public static String getJSInterfaceHandlerString() {
        return "jsEventHandler";
    }

}

/*
 * Runs on an 800dp-wide tablet configuration with DocumentScreen.northwindUser and opens documents
 * 1, 2, 3, 4 and 6 in turn, going back between them. Each must get its own detail fragment: PDF,
 * deck, preview gallery, image and multimedia. Documents 1 and 2 are also downloaded. The PDF then
 * switches to its reader with three thumbnails and a page counter. The deck's HTML5 files are
 * written under the app's files directory and shown in the web view, where tapping a thumbnail
 * jumps to that slide.
 */
package com.galladex.android.apps.mobile.ui.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.galladex.android.apps.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import stubs.console.Device;

/**
 * On a tablet each kind of document opens in its own viewer, titled with the document's name;
 * the previews page with a swipe and the thumbnails and counter follow. A downloaded deck with an
 * HTML5 version shows it, decrypted, in a web view; a thumbnail sends the page to its slide.
 * Downloaded, a PDF shows its pages in the PDF viewer, which turns them with a swipe, its thumbnails
 * and counter following.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w800dp-h1280dp")
public class DocumentKindsTabletTest {

    @Test
    public void eachKindOfDocumentOpensInItsViewer() throws Exception {
        Device device = DocumentScreen.northwindUser();

        String screen = DocumentScreen.open(device, 1);
        assertEquals(PdfDocumentDetailFragment.class, DocumentScreen.detail(device).getClass());
        assertTrue(screen, screen.contains("[title_text_view] \"Stent Family Overview\"") && screen.contains("\"1 of 3\""));
        screen = device.run("swipe left previewImage");
        assertTrue(screen, screen.contains("\"2 of 3\""));
        DocumentScreen.download(device, 1);
        screen = device.run("screen");
        // After the download the counter starts again at 1 of 3, although the preview had been
        // swiped to page 2.
        assertTrue(screen, screen.contains("[text_view_current_page_number] \"1 of 3\""));
        // split yields one more piece than there are matches: 3 thumbnails give 4 pieces, and
        // length - 1 gives 3.
        assertEquals(screen, 3, screen.split("\\[preview_image_view\\] image").length - 1);
        screen = device.run("swipe left view_pdf_reader");
        assertTrue(screen, screen.contains("[text_view_current_page_number] \"2 of 3\""));

        device.run("back");
        screen = DocumentScreen.open(device, 2);
        assertEquals(PPTDocumentDetailFragment.class, DocumentScreen.detail(device).getClass());
        assertTrue(screen, screen.contains("\"1 of 4\""));
        DocumentScreen.download(device, 2);
        // The HTML5 page lives at Assets/<id>/html5/<id>.html under getFilesDir. waitFor is given
        // the exact web view line expected for that file.
        File page = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Assets/2/html5/2.html");
        screen = DocumentScreen.waitFor(device, "[webView] web file://" + page.getAbsolutePath());
        // Reading the file back as UTF-8 finds readable markup and a slide-4 thumbnail path, so
        // the page on disk is the decrypted one.
        assertTrue(new String(Files.readAllBytes(page.toPath()), "UTF-8").contains("data/Thumbnails/Slide4.jpg"));
        String helper = new String(Files.readAllBytes(new File(page.getParentFile(), "data/player/playerhelper.js").toPath()), "UTF-8");
        assertTrue(helper, helper.contains("function goToSlide(index)"));
        ((RecyclerView) device.top().findViewById(R.id.horizontalRecyclerView)).getChildAt(2).performClick();
        screen = device.run("screen");
        assertTrue(screen, screen.contains("\"3 of 4\"") && screen.contains("[webView] web javascript:goToSlide(3)"));

        device.run("back");
        screen = DocumentScreen.open(device, 3);
        assertEquals(PreviewGalleryDetailFragment.class, DocumentScreen.detail(device).getClass());
        assertTrue(screen, screen.contains("\"1 of 2\""));

        device.run("back");
        DocumentScreen.open(device, 4);
        assertEquals(ImageDetailFragment.class, DocumentScreen.detail(device).getClass());

        device.run("back");
        screen = DocumentScreen.open(device, 6);
        assertEquals(MultimediaDetailFragment.class, DocumentScreen.detail(device).getClass());
        // The video's source is a streamed server URL, not a local file.
        assertTrue(screen, screen.contains("[source: https://api.docs-service.example/2.0/documents/6/media/1024H.mp4]"));
    }
}

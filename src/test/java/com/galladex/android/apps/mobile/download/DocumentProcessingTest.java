/*
 * Opens a document so the app is activated, adds a property to the server's document for id 21,
 * and starts DocumentProcessingHelper with a listener that records each callback as text. Time is
 * advanced with wait commands, and the recorded list shows when each status report arrived and
 * that none follow.
 */
package com.galladex.android.apps.mobile.download;

import static com.galladex.android.apps.mobile.download.DownloadsTest.open;
import static org.junit.Assert.assertEquals;

import com.galladex.android.apps.mobile.util.DocumentProcessingHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.console.Device;

/**
 * DocumentProcessingHelper against the stand-in server's documents/{id}/documentprocessingstatus:
 * it asks again while the server says "processing" and stops once it says "completed".
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentProcessingTest {

    @Test
    public void aDocumentIsFollowedUntilTheServerHasProcessedIt() throws Exception {
        Device device = open("Drill Catalog");
        Object serverDocument = DownloadRulesTest.serverDocument("21");
        // The server object may come from another class loader, so addProperty is looked up and
        // called by reflection.
        serverDocument.getClass().getMethod("addProperty", String.class, Number.class).invoke(serverDocument, "_processingPolls", 1);

        final List<String> reports = new ArrayList<String>();
        new DocumentProcessingHelper().startProcessing(21, new DocumentProcessingHelper.DocumentProcessingListener() {
            @Override
            public void onDocumentProcessed(int documentId) {
                reports.add("processed " + documentId);
            }

            @Override
            public void onDocumentProcessing(int documentId) {
                reports.add("processing " + documentId);
            }

            @Override
            public void onDocumentProcessingTimeout(int documentId) {
                reports.add("timeout " + documentId);
            }

            @Override
            public void onDocumentProcessingErrored(int documentId) {
                reports.add("errored " + documentId);
            }
        });
        device.run("wait 1");
        // After one second only the first reply, processing, has been reported.
        assertEquals(Arrays.asList("processing 21"), reports);

        // The helper asks again five seconds later.
        device.run("wait 5");
        assertEquals(Arrays.asList("processing 21", "processed 21"), reports);
        // Ten more seconds add no report, so the helper sends no callback after processed.
        device.run("wait 10");
        assertEquals(2, reports.size());
    }
}

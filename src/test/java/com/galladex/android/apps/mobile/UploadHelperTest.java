/*
 * Exercises UploadHelper.startUpload through its shared singleton. Six tests pass either a null
 * item or a Mockito mock with one getter stubbed to null or to a file that does not exist, each
 * wrapped in a try block that catches AssertionFailedError. The last test builds a real
 * UploadMediaItem backed by a newly created cache file. It installs a mocked SavoTaskManager
 * through setInstance before the call, and verifies that the mock received at least one
 * processBundle call.
 */
package com.galladex.android.apps.mobile;

import android.content.Context;
import android.os.Bundle;

import com.galladex.android.apps.mobile.core.service.SavoTaskManager;
import com.galladex.android.apps.mobile.core.service.UploadHelper;
import com.galladex.android.apps.mobile.model.IUploadableItem;
import com.galladex.android.apps.mobile.model.UploadMediaItem;

import java.io.File;
import java.io.IOException;

import junit.framework.Assert;
import junit.framework.AssertionFailedError;

import org.junit.Test;
import org.mockito.Mockito;
import org.mockito.internal.verification.VerificationModeFactory;

/**
 * Unit test cases for the class UploadHelper
 */
public class UploadHelperTest extends SavoTest {

    @Test
    public void testStartUploadWhenUploadableItemInputIsNullReturnError() {
        // getInstance returns the same helper every test uses, so any state it keeps carries
        // between tests.
        UploadHelper classUnderTest = UploadHelper.getInstance();
        try {
            // Both the item and the second argument are null.
            classUnderTest.startUpload(null, null);
            Assert.fail("Null UploadItem must not be processed for Upload");
        }
        catch (AssertionFailedError error) {
            Assert.assertNotNull(error);
        }
    }

    @Test
    public void testStartUploadWhenUploadableItemUniqueIdIsNullReturnError() {
        // Unstubbed getters on a Mockito mock return defaults, such as null for object types. The
        // stubbing below names the field this test is about.
        IUploadableItem itemToUpload = Mockito.mock(IUploadableItem.class);
        Mockito.when(itemToUpload.getUniqueId()).thenReturn(null);
        UploadHelper classUnderTest = UploadHelper.getInstance();
        try {
            classUnderTest.startUpload(itemToUpload, null);
            Assert.fail("UploadItem with null UniqueId must not be processed for Upload");
        }
        catch (AssertionFailedError error) {
            Assert.assertNotNull(error);
        }
    }

    @Test
    public void testStartUploadWhenUploadableItemFileIsNullReturnError() {
        IUploadableItem itemToUpload = Mockito.mock(IUploadableItem.class);
        Mockito.when(itemToUpload.getFile()).thenReturn(null);
        UploadHelper classUnderTest = UploadHelper.getInstance();
        try {
            classUnderTest.startUpload(itemToUpload, null);
            Assert.fail("UploadItem with null UniqueId must not be processed for Upload");
        }
        catch (AssertionFailedError error) {
            Assert.assertNotNull(error);
        }
    }

    @Test
    public void testStartUploadWhenUploadableItemFileNotExistsReturnError() {
        IUploadableItem itemToUpload = Mockito.mock(IUploadableItem.class);
        // A relative path that is never created, so the file does not exist unless one with that
        // name is in the working directory.
        Mockito.when(itemToUpload.getFile()).thenReturn(new File("Not Exists"));
        UploadHelper classUnderTest = UploadHelper.getInstance();
        try {
            classUnderTest.startUpload(itemToUpload, null);
            Assert.fail("UploadItem with null UniqueId must not be processed for Upload");
        }
        catch (AssertionFailedError error) {
            Assert.assertNotNull(error);
        }
    }

    @Test
    public void testStartUploadWhenUploadableItemTitleIsNullReturnError() {
        IUploadableItem itemToUpload = Mockito.mock(IUploadableItem.class);
        Mockito.when(itemToUpload.getTitle()).thenReturn(null);
        UploadHelper classUnderTest = UploadHelper.getInstance();
        try {
            classUnderTest.startUpload(itemToUpload, null);
            Assert.fail("UploadItem with null UniqueId must not be processed for Upload");
        }
        catch (AssertionFailedError error) {
            Assert.assertNotNull(error);
        }
    }

    @Test
    public void testStartUploadWhenUploadableItemUploadUrlIsNullReturnError() {
        IUploadableItem itemToUpload = Mockito.mock(IUploadableItem.class);
        Mockito.when(itemToUpload.getUrlToUpload()).thenReturn(null);
        UploadHelper classUnderTest = UploadHelper.getInstance();
        try {
            classUnderTest.startUpload(itemToUpload, null);
            Assert.fail("UploadItem with null UniqueId must not be processed for Upload");
        }
        catch (AssertionFailedError error) {
            Assert.assertNotNull(error);
        }
    }

    /**
     * Success path: a valid item must reach the task manager.
     */
    @Test
    public void testStartUploadWhenUploadableItemIsCorrectReturnSuccess() {
        Context applicationContext = getContext();
        File cacheDir = applicationContext.getCacheDir();

        // Create actual file
        File itemToCreate = new File(cacheDir , "test");
        try {
            itemToCreate.createNewFile();
        }
        catch (IOException e) {
            e.printStackTrace();
            Assert.fail("Not able to create new file");
        }

        // UploadItem Input to UploadHelper
        UploadMediaItem itemToUpload = new UploadMediaItem();
        // Targets a library with id 0 and takes the title from the file name, so the title is
        // "test".
        itemToUpload.setUploadMediaToType(UploadMediaItem.UploadMediaToType.UploadMediaToLibrary);
        itemToUpload.setLibraryId(0);
        itemToUpload.setFile(itemToCreate);
        itemToUpload.setTitle(itemToCreate.getName());

        try {
            // UploadHelper sends message to SavoTaskService task manager
            // Hence verify whether this call is being made or not

            // Create mock instance of TaskManager
            SavoTaskManager mockTaskManager = Mockito.mock(SavoTaskManager.class);
            // Installed before startUpload so that the verification below can observe
            // processBundle calls routed to the mock.
            SavoTaskManager.setInstance(mockTaskManager);
            // Any Bundle is accepted and answered with true.
            Mockito.when(mockTaskManager.processBundle(Mockito.any(Bundle.class))).thenReturn(true);

            // Call method to test
            UploadHelper.getInstance().startUpload(itemToUpload, null);

            // Verify Mock and its result
            Mockito.verify(mockTaskManager, VerificationModeFactory.atLeastOnce()).processBundle(Mockito.any(Bundle.class));
            Assert.assertTrue(true);

        }
        catch (Throwable error) {   // Catch all Junit Fail exceptions
            // Catching Throwable turns any error, including a Mockito verification failure, into a
            // JUnit failure carrying its message.
            Assert.fail(error.getMessage());
        }

        // Delete created file
        itemToCreate.delete();

    }


}

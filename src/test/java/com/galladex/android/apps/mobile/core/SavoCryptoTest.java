/*
 * Round-trips bytes between CipherGen, which builds the encrypting cipher for a crypt id, and
 * SavoCrypto, which decrypts a file or a whole folder. setUp stores a user with a tenant and drops
 * any cached site settings, and gives each test a fresh temp directory. The tests also check that
 * a wrong crypt id raises IOException without leaving output, and that token encryption hides the
 * plain text.
 */
package com.galladex.android.apps.mobile.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galladex.android.apps.mobile.core.crypt.CipherGen;
import com.galladex.android.apps.mobile.database.facade.SavoDAODatabaseHelper;
import com.galladex.android.apps.mobile.model.User;
import com.galladex.android.apps.mobile.ui.helper.SiteSettingsHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

/** What the download tasks encrypt with CipherGen, SavoCrypto decrypts for the viewers. */
@RunWith(RobolectricTestRunner.class)
public class SavoCryptoTest {

    private File root;

    @Before
    public void setUp() throws Exception {
        // The tenant id is part of the key, as it is after an activation: the signed-in user is
        // stored and the site settings are read from it.
        User user = new User();
        user.Id = 7;
        user.Tenant.Id = 42;
        SavoDAODatabaseHelper.getDAOSavoDatabase(SavoApplication.getInstance()).SaveUserDetails(user);
        // SiteSettingsHandler keeps a static sharedInstance; nulling it by reflection stops a
        // cached one from an earlier test being reused.
        Field shared = SiteSettingsHandler.class.getDeclaredField("sharedInstance");
        shared.setAccessible(true);
        shared.set(null, null);
        root = Files.createTempDirectory("crypto").toFile();
    }

    private void encryptTo(File file, byte[] content, String cryptId) throws IOException {
        // FileOutputStream does not create folders, so the parent path, such as Assets/101_, is
        // made first.
        file.getParentFile().mkdirs();
        // Closing the stream through try-with-resources writes the cipher's final block; without
        // the close the file would be cut short.
        try (OutputStream out = new CipherOutputStream(new FileOutputStream(file),
                CipherGen.genNewCipher(Cipher.ENCRYPT_MODE, cryptId))) {
            out.write(content);
        }
    }

    @Test
    public void aDownloadedFileDecryptsToTheSameBytes() throws Exception {
        byte[] content = "%PDF-1.4 a downloaded document".getBytes("UTF-8");
        File encrypted = new File(root, "Assets/101_/doc.pdf");
        encryptTo(encrypted, content, "101");
        File decrypted = new File(root, "plain/doc.pdf");

        SavoCrypto.decrypt(encrypted, decrypted, "101");

        assertArrayEquals(content, Files.readAllBytes(decrypted.toPath()));
        // The bytes on disk must differ from the content, so the file was not written plain.
        assertFalse(java.util.Arrays.equals(content, Files.readAllBytes(encrypted.toPath())));
    }

    @Test
    public void aFolderDecryptsRecursivelyAndPreviewFilesAreCopiedAsTheyAre() throws Exception {
        byte[] slide = "<html>slide 1</html>".getBytes("UTF-8");
        byte[] previews = {1, 2, 3, 4};
        encryptTo(new File(root, "kit/html5/slide1.html"), slide, "kit");
        // The .previews file is written unencrypted, and decryptRecursively must copy it byte for
        // byte while it decrypts the html.
        Files.write(new File(root, "kit/doc.previews").toPath(), previews);

        SavoCrypto.decryptRecursively(new File(root, "kit"), new File(root, "out"), "kit");

        assertArrayEquals(slide, Files.readAllBytes(new File(root, "out/html5/slide1.html").toPath()));
        // Paths stay relative to the source folder, so kit/html5/slide1.html becomes
        // out/html5/slide1.html.
        assertArrayEquals(previews, Files.readAllBytes(new File(root, "out/doc.previews").toPath()));
    }

    @Test
    public void anotherItemsKeyFailsAndLeavesNoPartialFile() throws Exception {
        File encrypted = new File(root, "Assets/101_/doc.pdf");
        // 4096 zero bytes are encrypted under crypt id 101, and decrypting them with 102 must
        // throw IOException.
        encryptTo(encrypted, new byte[4096], "101");
        File decrypted = new File(root, "plain/doc.pdf");
        try {
            SavoCrypto.decrypt(encrypted, decrypted, "102");
            fail("decrypted with another item's key");
        } catch (IOException expected) {
            assertFalse(decrypted.exists());
        }
    }

    @Test
    public void tokensRoundTripAndAreNotStoredInPlainText() throws Exception {
        String stored = SavoCrypto.encryptToken("access-token");
        assertFalse(stored.contains("access-token"));
        assertTrue("access-token".equals(SavoCrypto.decryptToken(stored)));
    }
}

/*
 * Static helpers that run javax.crypto ciphers over strings, byte arrays, streams and file trees.
 * Every call gets a fresh Cipher from CipherGen through checkCipher, so nothing is shared between
 * calls. File work flows from decryptRecursively through decryptTree or decryptEntry into
 * decryptFile, which opens the streams and deletes partial output, and then into decryptStream,
 * which feeds the cipher one buffer at a time. Only the recursive path checks for interruption.
 */
package com.galladex.android.apps.mobile.core;

import android.util.Base64;

import com.galladex.android.apps.mobile.core.crypt.CipherGen;
import com.galladex.android.apps.mobile.core.previewstore.PreviewsStore;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

/**
 * Encryption and decryption of the stored tokens and of the downloaded content.
 * <p>
 * Tokens use the install-wide cipher of {@link CipherGen#genNewCipher(int)} and are kept as Base64
 * text. Content uses the per-item cipher of {@link CipherGen#genNewCipher(int, String)}, the same
 * one the download tasks write with, so anything they encrypt under a crypt id is read back here
 * under that id.
 * </p>
 */
public class SavoCrypto {

    /**
     * UTF-8 is fixed in both directions, so a token decrypts to the same string whatever the
     * device's default charset.
     */
    private static final Charset TOKEN_CHARSET = Charset.forName("UTF-8");
    /**
     * 8 * 1024 = 8192 bytes per read; a 20,000-byte file is read as 8192 + 8192 + 3616.
     */
    private static final int BUFFER_SIZE = 8 * 1024;

    /**
     * Files and folders with this ending hold plain serialized previews and are never encrypted.
     */
    private static final String PREVIEWS_FILE_POSTFIX = "." + PreviewsStore.PREVIEWS_FILE_EXTENSION;

    private SavoCrypto() {
    }

    /**
     * Encrypts a token for storage. Null stays null.
     *
     * @return the cipher text as Base64 without line breaks
     */
    public static String encryptToken(String token) throws GeneralSecurityException {
        if (token == null) {
            return null;
        }
        // A new Cipher per call, so concurrent token calls never share cipher state.
        byte[] encrypted = getTokenCipher(Cipher.ENCRYPT_MODE).doFinal(token.getBytes(TOKEN_CHARSET));
        // NO_WRAP leaves out line breaks, and decryptToken decodes with the same flag.
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /**
     * Reverses {@link #encryptToken(String)}. Null stays null. A token written under another
     * install key fails with a {@link GeneralSecurityException}.
     */
    public static String decryptToken(String encryptedToken) throws GeneralSecurityException {
        if (encryptedToken == null) {
            return null;
        }
        byte[] encrypted;
        try {
            // Android's Base64.decode throws IllegalArgumentException on malformed input; that is
            // rethrown so callers handle one exception type for any unreadable token.
            encrypted = Base64.decode(encryptedToken, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("Stored token is not Base64", e);
        }
        byte[] decrypted = getTokenCipher(Cipher.DECRYPT_MODE).doFinal(encrypted);
        return new String(decrypted, TOKEN_CHARSET);
    }

    /**
     * Encrypts the whole buffer in memory with the item's cipher, giving the same bytes a cipher
     * stream of the download tasks would write.
     */
    public static byte[] encrypt(byte[] data, String cryptId) throws GeneralSecurityException {
        // doFinal over the whole array applies the padding once and returns the full cipher text
        // in one piece.
        return getContentCipher(Cipher.ENCRYPT_MODE, cryptId).doFinal(data);
    }

    /**
     * Decrypts one file into another, creating the destination's folder when needed. On any
     * failure the partly written destination is deleted, so an existing destination is always a
     * complete one.
     *
     * @throws FileNotFoundException when the source does not exist
     * @throws IOException on read or write errors, and on a key or padding mismatch
     */
    public static void decrypt(File srcFile, File dstFile, String cryptId) throws IOException {
        try {
            // false skips the per-buffer interruption checks, so an interrupted thread still
            // decrypts to the end.
            decryptFile(srcFile, dstFile, cryptId, false);
        } catch (InterruptedException e) {
            // Not reached: the file is decrypted without interruption checks.
            Thread.currentThread().interrupt();
            throw new IOException("Decryption interrupted", e);
        }
    }

    /**
     * Decrypts everything read from the input into the output. Neither stream is closed.
     *
     * @throws IOException on read or write errors, and on a key or padding mismatch
     */
    public static void decrypt(InputStream inputStream, OutputStream outputStream, String cryptId) throws IOException {
        try {
            decryptStream(inputStream, outputStream, cryptId, false);
        } catch (InterruptedException e) {
            // Not reached: the stream is decrypted without interruption checks.
            Thread.currentThread().interrupt();
            throw new IOException("Decryption interrupted", e);
        }
    }

    /**
     * Decrypts a downloaded item into a plain copy. A folder is mirrored into dstDir, file by
     * file; a single file is written into dstDir under its own name. Previews files are copied as
     * they are.
     * <p>
     * The work stops between buffers once the thread is interrupted (a cancelled
     * {@link java.util.concurrent.FutureTask}); what was written so far stays for the caller to
     * remove.
     * </p>
     *
     * @throws FileNotFoundException when the source does not exist
     * @throws InterruptedException when the thread is interrupted
     * @throws IOException on read or write errors, and on a key or padding mismatch
     */
    public static void decryptRecursively(File srcDir, File dstDir, String cryptId) throws IOException, InterruptedException {
        // A null source also gives a FileNotFoundException, whose message then reads null.
        if (srcDir == null || !srcDir.exists()) {
            throw new FileNotFoundException("Nothing to decrypt at " + srcDir);
        }
        if (srcDir.isDirectory()) {
            decryptTree(srcDir, dstDir, cryptId);
        } else {
            // For a single file, dstDir is created first and the output keeps the source's name:
            // a/b.pdf into out gives out/b.pdf.
            mkdirs(dstDir);
            decryptEntry(srcDir, new File(dstDir, srcDir.getName()), cryptId);
        }
    }

    private static void decryptTree(File srcDir, File dstDir, String cryptId) throws IOException, InterruptedException {
        mkdirs(dstDir);
        // listFiles returns null on an I/O error or for a non-directory; that becomes an
        // IOException instead of counting as an empty folder.
        File[] children = srcDir.listFiles();
        if (children == null) {
            throw new IOException("Cannot list " + srcDir);
        }
        for (File child : children) {
            // Checked once per child before its work begins, in addition to the per-buffer checks
            // in decryptStream.
            checkInterrupted();
            File target = new File(dstDir, child.getName());
            // Tested before isDirectory, so a previews folder is copied as a whole and never
            // decrypted.
            if (isPreviews(child)) {
                copyPlain(child, target);
            } else if (child.isDirectory()) {
                decryptTree(child, target, cryptId);
            } else {
                // true makes decryptStream check for interruption between buffers.
                decryptFile(child, target, cryptId, true);
            }
        }
    }

    private static void decryptEntry(File srcFile, File dstFile, String cryptId) throws IOException, InterruptedException {
        if (isPreviews(srcFile)) {
            copyPlain(srcFile, dstFile);
        } else {
            decryptFile(srcFile, dstFile, cryptId, true);
        }
    }

    private static boolean isPreviews(File file) {
        // Matches on the name's ending only, case-sensitively.
        return file.getName().endsWith(PREVIEWS_FILE_POSTFIX);
    }

    private static void decryptFile(File srcFile, File dstFile, String cryptId, boolean interruptible)
            throws IOException, InterruptedException {
        if (!srcFile.exists()) {
            throw new FileNotFoundException("Nothing to decrypt at " + srcFile);
        }
        // getAbsoluteFile lets a bare relative name such as out.bin still yield a parent folder to
        // create.
        File parent = dstFile.getAbsoluteFile().getParentFile();
        if (parent != null) {
            mkdirs(parent);
        }

        // Set only after the flush, so any exception, an InterruptedException included, leaves it
        // false and the output is deleted.
        boolean completed = false;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(srcFile);
            out = new FileOutputStream(dstFile);
            decryptStream(in, out, cryptId, interruptible);
            out.flush();
            completed = true;
        } finally {
            // Both streams are closed even when opening the second one failed; closeQuietly skips
            // a null.
            closeQuietly(in);
            closeQuietly(out);
            if (!completed) {
                dstFile.delete();
            }
        }
    }

    /**
     * Runs the cipher by hand rather than through a CipherInputStream, so a wrong key or a
     * truncated file surfaces as an error from doFinal instead of a silently short output.
     */
    private static void decryptStream(InputStream in, OutputStream out, String cryptId, boolean interruptible)
            throws IOException, InterruptedException {
        Cipher cipher;
        try {
            // A cipher that cannot be built surfaces as an IOException, so the callers deal with
            // one exception type.
            cipher = getContentCipher(Cipher.DECRYPT_MODE, cryptId);
        } catch (GeneralSecurityException e) {
            throw new IOException("No cipher for decryption", e);
        }

        byte[] buffer = new byte[BUFFER_SIZE];
        int bytesRead;
        while ((bytesRead = in.read(buffer)) != -1) {
            if (interruptible) {
                checkInterrupted();
            }
            // A block cipher may hold back bytes until it has a full block, so update can return
            // null or an empty array; nothing is written then.
            byte[] plain = cipher.update(buffer, 0, bytesRead);
            if (plain != null && plain.length > 0) {
                out.write(plain);
            }
        }

        try {
            // Releases the last held-back bytes and strips the padding; the output is incomplete
            // until this runs.
            byte[] last = cipher.doFinal();
            if (last != null && last.length > 0) {
                out.write(last);
            }
        } catch (GeneralSecurityException e) {
            throw new IOException("Decryption failed", e);
        }
    }

    private static void copyPlain(File src, File dst) throws IOException, InterruptedException {
        // Folders are copied recursively with no check of their own; only each file below checks
        // for interruption.
        if (src.isDirectory()) {
            mkdirs(dst);
            File[] children = src.listFiles();
            if (children == null) {
                throw new IOException("Cannot list " + src);
            }
            for (File child : children) {
                copyPlain(child, new File(dst, child.getName()));
            }
            return;
        }

        // Checked once per file, so a large file is then copied to its end without further checks.
        checkInterrupted();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[BUFFER_SIZE];
            int bytesRead;
            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
            out.flush();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * The install-wide cipher, which has no tenant part, so tokens stay readable across tenants.
     */
    private static Cipher getTokenCipher(int mode) throws GeneralSecurityException {
        return checkCipher(CipherGen.genNewCipher(mode));
    }

    /**
     * The item's cipher exactly as the download tasks build it, a null crypt id included.
     */
    private static Cipher getContentCipher(int mode, String cryptId) throws GeneralSecurityException {
        return checkCipher(CipherGen.genNewCipher(mode, cryptId));
    }

    private static Cipher checkCipher(Cipher cipher) throws GeneralSecurityException {
        // CipherGen logs its failures and hands back null.
        if (cipher == null) {
            throw new GeneralSecurityException("Cipher could not be created");
        }
        return cipher;
    }

    private static void mkdirs(File dir) throws IOException {
        // If mkdirs fails because another thread has just made the folder, the final isDirectory
        // still passes.
        if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("Cannot create " + dir);
        }
    }

    /**
     * Clears the interrupt flag as it throws, like the blocking library calls do.
     */
    private static void checkInterrupted() throws InterruptedException {
        // A caller that catches this exception and wants to keep the interrupt must set it again,
        // as decrypt does.
        if (Thread.interrupted()) {
            throw new InterruptedException("Decryption cancelled");
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // A close failure is printed and ignored, so it never replaces the exception that
                // led into the finally block.
                e.printStackTrace();
            }
        }
    }
}

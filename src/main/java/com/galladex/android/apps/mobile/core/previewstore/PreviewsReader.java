/*
 * Reads back an array of Previews stored with Java object serialization, as PreviewsWriter writes
 * it. Every exception is caught and only printed, so a missing, corrupt or incompatible file
 * yields null rather than an error, and both streams are closed in the finally block however the
 * read ends.
 */
package com.galladex.android.apps.mobile.core.previewstore;

import com.galladex.android.apps.mobile.model.Previews;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;

public class PreviewsReader {

    public Previews[] readPreviewsFromFile(File previewsFile) {
        Previews[] previews = null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;

        try {
            fis = new FileInputStream(previewsFile);
            ois = new ObjectInputStream(fis);
            // A file holding any other type throws ClassCastException here, which the last catch
            // handles, leaving the result null.
            previews = (Previews[]) ois.readObject();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (StreamCorruptedException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (ois != null) {
                    ois.close();
                }

                if (fis != null) {
                    fis.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return previews;
    }
}

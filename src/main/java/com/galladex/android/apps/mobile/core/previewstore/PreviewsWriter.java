/*
 * Stores an array of Previews in a file with Java object serialization, the format PreviewsReader
 * reads back. The file is created or truncated on open, and every exception is printed and
 * swallowed, so a caller cannot tell whether the write succeeded.
 */
package com.galladex.android.apps.mobile.core.previewstore;

import com.galladex.android.apps.mobile.model.Previews;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class PreviewsWriter {

    public void writePreviewsToFile(Previews[] previewsArray, File previewsFile) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;

        try {
            fos = new FileOutputStream(previewsFile);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(previewsArray);
            // Closing here flushes the buffered object data into the file; a null array is written
            // as a null reference.
            oos.close();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (oos != null) {
                    oos.close();
                }

                if (fos != null) {
                    fos.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}

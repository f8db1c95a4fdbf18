/*
 * Formats byte counts for display, extracts a file name's extension, and validates user-entered
 * file names by character pattern and by whether Document recognises the extension.
 */
package com.galladex.android.apps.mobile.util;

import android.content.Context;

import com.galladex.android.apps.mobile.R;
import com.galladex.android.apps.mobile.model.Document;
import com.galladex.android.apps.mobile.model.DocumentType;

import java.io.File;

/**
 * A utility class to manage files.
 */
public class FileUtils {

    /**
     * Integer division truncates, and each unit applies only above 1024 of the smaller one:
     * 5,000,000 gives 4882 KB, which is above 1024, so it shows 4 MB, while exactly 1024 stays in
     * bytes.
     */
    public static String getFileSize(int size, Context context) {
        if (size / 1024 / 1024 > 1024) {
            return String.format(context.getString(R.string.file_size_gb), (size / 1024 / 1024 / 1024));
        } else if (size / 1024 > 1024) {
            return String.format(context.getString(R.string.file_size_mb), (size / 1024 / 1024));
        } else if (size > 1024) {
            return String.format(context.getString(R.string.file_size_kb), (size / 1024));
        } else {
            return String.format(context.getString(R.string.file_size_bytes), size);
        }
    }

    /**
     * Takes the text after the last dot: "a.tar.gz" gives "gz", "a." gives "", and a name with no
     * dot gives null.
     */
    public static String getFileExtension(File file) {
        String result = null;
        String fileName = file.getName();
        int extensionDot = fileName.lastIndexOf(".");
        if (extensionDot != -1) {
            result = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        }

        return result;
    }

    /**
     * The pattern allows at most one dot, so "my.report.pdf" fails while "report.pdf" passes. Its
     * character class escapes the colon rather than excluding backslash, hence the separate
     * contains check. A name with no dot passes the pattern but fails below for lacking an
     * extension.
     */
    public static boolean isValidFileName(String fileName) {
        // first check: no reserved characters and an alphanumeric ending
        boolean isValid = fileName.matches("([^?\\:\"|<>.]+\\.?[A-Za-z0-9]+)") && !fileName.contains("\\");

        if (isValid) {
            // second check: if the file type is supported
            File f = new File(fileName);
            String extension = getFileExtension(f);
            if (extension != null) {
                if (Document.getType(extension) == DocumentType.UNKNOWN) {
                    isValid = false;
                }
            } else {
                isValid = false;
            }
        }

        return isValid;
    }

}

/*
 * Wraps ZipInputStream so that an ArrayIndexOutOfBoundsException from closeEntry is reported and
 * swallowed once close() has begun. The same exception is still rethrown while entries are being
 * read.
 */
package com.brarelia.newsappcommon.utils;

import com.brarelia.newsappcommon.injection.D;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

public class SafeZipInputStream extends ZipInputStream {

    private boolean closing = false;

    public SafeZipInputStream(InputStream in) {
        super(in);
    }

    @Override
    public void close() throws IOException {
        // Set before super.close() so that any closeEntry call from here on sees the closing
        // state.
        closing = true;
        super.close();
    }

    @Override
    public void closeEntry() throws IOException {
        try {
            super.closeEntry();
        } catch (ArrayIndexOutOfBoundsException abe) {
            if(closing) { // only stop from crashing if we are closing the zip stream
                D.I().getCrashManager().reportNonfatal(abe, "SafeZipInputStream:closeEntry");
            } else {
                throw abe;
            }

        }
    }
}

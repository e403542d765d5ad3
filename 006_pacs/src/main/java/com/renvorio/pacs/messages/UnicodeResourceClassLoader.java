package com.renvorio.pacs.messages;

import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.UnicodeReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Tries to guess the correct encoding for parsing property file values.
 * 
 */
public class UnicodeResourceClassLoader extends ClassLoader {

    private static final ALogger LOGGER = ALogger.getLogger(UnicodeResourceClassLoader.class);
    private final ClassLoader delegate;

    public UnicodeResourceClassLoader(ClassLoader delegate) {
        super(delegate);
        this.delegate = delegate;
    }

    @Override
    public InputStream getResourceAsStream(String name) {
        InputStream is = this.delegate.getResourceAsStream(name);

        // A missing resource is passed through as null.
        if (is == null)
            return null;

        try (UnicodeReader r = new UnicodeReader(is, null)) {
            char[] buffer = new char[1024];

            try (ByteArrayOutputStream bos = new ByteArrayOutputStream(16384)) {
                int len;

                while ((len = r.read(buffer)) > 0) {
                    for (int i = 0; i < len; i++) {
                        char c = buffer[i];
                        // For a char, c & 0xffff equals c, so only plain ASCII characters are
                        // copied byte for byte.
                        if ((c & 0xffff) < 128) {
                            bos.write(c & 0xff);
                        } else {
                            String encC = getUtf8Encoding(c);
                            bos.write(encC.getBytes());
                        }
                    }
                }
                return new ByteArrayInputStream(bos.toByteArray());

            } catch (IOException e) {
                LOGGER.error(
                        "Error occured in UnicodeResourceClassLoader.getResourceAsStream() when reading from input stream {}",
                        e);
                // A read failure returns null, the same result as a missing resource.
                return null;
            }
        } catch (IOException e) {
            LOGGER.error(
                    "Error occured in UnicodeResourceClassLoader.getResourceAsStream() when closing the input stream {}",
                    e);
            return null;
        }
    }

    private static String getUtf8Encoding(char c) {
        StringBuilder str = new StringBuilder(6);
        str.append("\\u"); //$NON-NLS-1$
        String hex = Integer.toString(c, 16);
        // Pads the hex digits to four, e.g. e9 becomes 00e9. A char never exceeds ffff, so the
        // escape never has more than four digits.
        for (int i = hex.length(); i < 4; i++) {
            str.append('0');
        }
        str.append(hex);
        return str.toString();
    }
}

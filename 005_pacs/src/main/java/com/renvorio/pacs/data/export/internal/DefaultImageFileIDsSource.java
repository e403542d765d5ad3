/*
 * Hands out single-element file IDs built from a prefix and a counter, ignoring the dataset and
 * frame, so every call yields a new name.
 */
package com.renvorio.pacs.data.export.internal;

import com.renvorio.pacs.data.export.AbstractFileIDsSource;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;
import org.dcm4che3.data.Attributes;

/**
 * IFileIDsSource which is setup with a configurable prefix which is counted up
 * for each request.
 *
 */
public class DefaultImageFileIDsSource extends AbstractFileIDsSource {

    private String namePrefix= "image";
    private AtomicInteger counter=new AtomicInteger();

    @Override
    public String[] getFileIDs(Attributes dataset, int frame) {
        return new String[]{createFileName()};
    }

    /**
     * A null or empty prefix is ignored and the previous prefix stays.
     */
    public void setNamePrefix(String namePrefix) {
        if (namePrefix!=null && !namePrefix.isEmpty()) {
            this.namePrefix = namePrefix;
        }
    }

    /**
     * The counter starts at zero and is incremented before use, so the first name is "image00001";
     * numbers longer than five digits are not cut, e.g. "image123456".
     */
    private String createFileName() {
        String s=Integer.toString(counter.incrementAndGet());
        return namePrefix+StringUtils.leftPad(s, 5, '0');
    }
}

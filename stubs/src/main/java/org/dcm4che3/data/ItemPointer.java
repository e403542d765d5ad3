/*
 * The project's replacement of org.dcm4che3.data.ItemPointer, written from the program's callers.
 * One step of a path into nested datasets: a sequence tag (of a private creator) and an item index.
 */
package org.dcm4che3.data;

public class ItemPointer {

    public final String privateCreator;
    public final int sequenceTag;
    public final int itemIndex;

    public ItemPointer(int sequenceTag) {
        this(null, sequenceTag, 0);
    }

    public ItemPointer(int sequenceTag, int itemIndex) {
        this(null, sequenceTag, itemIndex);
    }

    public ItemPointer(String privateCreator, int sequenceTag, int itemIndex) {
        this.privateCreator = privateCreator;
        this.sequenceTag = sequenceTag;
        this.itemIndex = itemIndex;
    }
}

package com.dordarex.jvision.util;

import com.dordarex.base.data.IKeyObjectData;
import com.dordarex.base.data.IStudyData;

/** 
 * This class encapsulates a KeyObject with the {@link IStudyData} object from which it was created.
 */
public class SaveData {

    private IKeyObjectData kod;
    private final IStudyData sourceStudyContext;

    /**
     * @param context This is the {@link IStudyData} from which the given {@link IKeyObjectData} was created.
     * @param kod This is the KeyObject to be stored.
     */
    public SaveData(final IStudyData context, final IKeyObjectData kod) {
        // The key object is stored as given, together with the study it was created from.
        this.kod = kod;
        this.sourceStudyContext = context; 
    }
    
    /**
     * The study context the key object was created from, as passed to the constructor.
     */
    public IStudyData getSourceStudyContext() {
        return sourceStudyContext;
    }

    public IKeyObjectData getKeyObject() {
        return kod;
    }
    
}

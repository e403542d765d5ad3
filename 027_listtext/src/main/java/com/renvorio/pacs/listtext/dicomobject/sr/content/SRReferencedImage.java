/*
 * Describes one referenced image: its SOP class and instance UIDs, optional frame numbers, and
 * optional nested references to a presentation state, a value mapping and an icon image. create
 * checks the two UID tags before the private constructor reads everything. toDataset writes the
 * same tags back, the UIDs as Mandatory and the rest as conditional or optional.
 */
package com.renvorio.pacs.listtext.dicomobject.sr.content;

import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedSOP;
import com.renvorio.pacs.listtext.dicomobject.module.image.ImagePixel;

import org.dcm4che3.data.Attributes;

public class SRReferencedImage extends AbstractDatasetSource {

    private String sopInstanceUID;
    private String sopClassUID;

    private int[] referencedFrameNumber;

    private ReferencedSOP softcopyPresentationState;

    private ImagePixel iconImage;

    private ReferencedSOP realWorldValueMapping;

    /**
     * Each nested reference is taken from its own nested dataset, which is null when the tag is
     * absent. The icon is built through ImagePixel.create with a true flag.
     */
    private SRReferencedImage( Attributes ds ) {
        sopClassUID = getString( ds, 0x00081150 );
        sopInstanceUID = getString( ds, 0x00081155 );
        referencedFrameNumber = getIntegers( ds, 0x00081160 );
        softcopyPresentationState = ReferencedSOP.create( ds.getNestedDataset( 0x00081199 ) );
        realWorldValueMapping = ReferencedSOP.create( ds.getNestedDataset( 0x0008114B ) );
        iconImage = ImagePixel.create( ds.getNestedDataset( 0x00880200 ), true );

    }

    /**
     * Sets only the UIDs and frame numbers; the presentation state, value mapping and icon stay
     * null and are then left to toDataset's Optional handling.
     */
    public SRReferencedImage( String classUID, String instanceUID, int[] itemNo ) {
        sopClassUID = classUID;
        sopInstanceUID = instanceUID;
        referencedFrameNumber = itemNo;
    }

    public Attributes toDataset() {
        Attributes ds = new Attributes();

        set( sopClassUID, ds, 0x00081150, DatasetAccessor.Type.Mandatory );
        set( sopInstanceUID, ds, 0x00081155, DatasetAccessor.Type.Mandatory );
        set( referencedFrameNumber, ds, 0x00081160, DatasetAccessor.Type.ConditionalMandatory );
        set( softcopyPresentationState, ds, 0x00081199, DatasetAccessor.Type.Optional );
        set( realWorldValueMapping, ds, 0x0008114B, DatasetAccessor.Type.Optional );
        set( iconImage, ds, 0x00880200, DatasetAccessor.Type.Optional );

        return ds;
    }

    /**
     * Both UID tags must be present; with either missing, or a null dataset, it returns null.
     */
    public static SRReferencedImage create( Attributes ds ) {
        if (ds == null) {
            return null;
        }

        if (!ds.contains( 0x00081150 ) || !ds.contains( 0x00081155 )) {
            return null;
        }

        return new SRReferencedImage( ds );
    }

    public ImagePixel getIconImage() {
        return iconImage;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public int[] getReferencedFrameNumbers() {
        return referencedFrameNumber;
    }

    public ReferencedSOP getSoftcopyPresentationState() {
        return softcopyPresentationState;
    }

    public String getSOPClassUID() {
        return sopClassUID;
    }

    public String getSOPInstanceUID() {
        return sopInstanceUID;
    }
}

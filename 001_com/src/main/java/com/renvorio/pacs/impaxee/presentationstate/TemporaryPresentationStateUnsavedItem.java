/*
 * Saves a temporary presentation state dataset for a study from a panel that collects a
 * description. save stamps the description and the user name into the dataset and stores it. When
 * automatic key object creation is configured, it also stores a key object listing every image
 * referenced by the state's graphic annotations. When the state references exactly one series
 * whose source AE title differs from the study's, the study's source is switched for the store
 * call and restored afterwards.
 */
package com.renvorio.pacs.impaxee.presentationstate;

import com.renvorio.pacs.data.shared.lw.IDataInfoSource;
import com.renvorio.pacs.impaxee.User;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.keyimages.KeyImageManager;
import com.renvorio.pacs.impaxee.keyimages.KeyImageType;
import com.renvorio.pacs.impaxee.save.gui.AbstractSyncSaveWithDescriptionPanel;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedImage;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.ISeriesData;
import com.dordarex.base.data.IStudyData;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

public class TemporaryPresentationStateUnsavedItem extends AbstractSyncSaveWithDescriptionPanel {

	private ALogger log = ALogger.getLogger(TemporaryPresentationStateUnsavedItem.class);
	
	private IStudyData studyData;
	private Attributes dicomData;

	public TemporaryPresentationStateUnsavedItem(IStudyData study, Attributes dicom) {
		this.studyData = study;
		this.dicomData = dicom;
	}
	
	@Override
	public boolean save(boolean askOnError) {
		// The description also serves as the series description, and the label is the user name
		// upper-cased in the default locale.
		String description = getDescription();
		dicomData.setString(Tag.PresentationDescription, VR.LO, description);
		dicomData.setString(Tag.SeriesDescription, VR.LO, description);
		dicomData.setString(Tag.PresentationLabel, VR.CS, User.getUserName().toUpperCase(Locale.getDefault()));

		// temporarily store under the source of the referenced series if it differs from the study's source
		IDataInfoSource realSeriesSource = null;
		Sequence seq = dicomData.getSequence(Tag.ReferencedSeriesSequence);
		// Only a single referenced series yields a series source; with zero or several it stays
		// null and the study's own source is kept.
		if (seq.size() == 1) {
			String seriesUID = seq.get(0).getString(Tag.SeriesInstanceUID);
			ISeriesData series = studyData.getSeries(seriesUID);
			realSeriesSource = series.getQueryObject().getSource();
		}
		IDataInfoSource originalSource = studyData.getQueryObject().getSource();
		
		boolean switchedSource = false;
		// AE titles are compared, not source objects, so a different source with the same AE title
		// causes no switch.
		if (realSeriesSource != null && !realSeriesSource.getSourceAET().equals(originalSource.getSourceAET())) {
			switchedSource = true;
			studyData.getQueryObject().setSource(realSeriesSource);
		}
		boolean storeSuccess;
		// The finally block restores the original source even if store throws, so the shared study
		// object is not left pointing at the series source.
		try {
			storeSuccess = DataManager.getInstance().getDataStore().store(dicomData, studyData);
		} finally {
			if (switchedSource) {
				studyData.getQueryObject().setSource(originalSource);
			}
		}
		// A failed store is only logged; the key object step below is then skipped and false is
		// returned.
		if (!storeSuccess) {
			log.error("Failed to store temporary presentation states");
		}
		
		//store Key Images, if enabled
		if (storeSuccess && Config.impaxee.jvision.MEASUREMENT.AutomaticKeyObjectCreation.get()) {
			// Keyed by referenced SOP instance UID, so repeated references to one image across
			// annotations merge into a single entry.
			Map<String, ReferencedImage> refImageMap = new HashMap<>(5);
			
			// A state without annotations, or an annotation without image references (it applies
			// to all images), adds no image.
			Sequence graphicAnnotationSequence = dicomData.getSequence(Tag.GraphicAnnotationSequence);
			for (Attributes ga : graphicAnnotationSequence != null ? graphicAnnotationSequence : Collections.<Attributes>emptyList()) {
				Sequence referencedImageSequence = ga.getSequence(Tag.ReferencedImageSequence);
				if (referencedImageSequence == null) {
					continue;
				}
				for (Attributes ri : referencedImageSequence) {
					// For an image already seen, a later reference with frame numbers replaces its
					// frames, so the last listing wins. A later reference without frames keeps the
					// earlier ones.
					ReferencedImage refImage = refImageMap.get(ri.getString(Tag.ReferencedSOPInstanceUID));
					if (refImage != null) {
						int[] refFrames = ri.getInts(Tag.ReferencedFrameNumber);
						if (refFrames != null) {
							refImage.setFrames(refFrames); // replace frames
						}
					} else {
						refImage = ReferencedImage.create(ri);
						refImageMap.put(refImage.getSOPInstanceUID(), refImage);
					}
				}
			}
			// Each image appears once here, since the map held one entry per instance UID.
			Set<ReferencedImage> refImageSet = new HashSet<>(refImageMap.values());
			// Key objects are stored under the series source, which may be null when several
			// series are referenced; with no referenced image no key object is stored.
			storeSuccess &= refImageSet.isEmpty() || KeyImageManager.storeKeyObjects(studyData, KeyImageType.OfInterest, refImageSet, realSeriesSource);
			// storeSuccess was true on entering this block, so false here means the key object
			// store itself failed.
			if (!storeSuccess) {
				log.error("Failed to store at least one key object!");
			}
		}

		return storeSuccess;
	}
	
}

/*
 * Builds a DICOM Key Object Selection document from the dataset of a source instance. The
 * constructor copies that dataset, stamps the key object header fields and opens an empty content
 * sequence. Each insertReference call then appends one content item and files the same instance
 * into a study, series and instance evidence tree. toDataset can be called at any point: it
 * returns a copy of the header and the content items so far, with the evidence tree written as the
 * current requested procedure evidence sequence.
 */
package com.renvorio.hap.pacs.data.keyobject;

import com.renvorio.hap.pacs.data.keyobject.content.Content;
import com.renvorio.hap.pacs.data.keyobject.content.ContentTemplate;
import com.renvorio.hap.pacs.data.keyobject.content.DocumentContent;
import com.renvorio.hap.pacs.data.keyobject.content.SRReferencedImage;
import com.renvorio.pacs.data.shared.code.Code;
import com.renvorio.pacs.data.shared.data.DatasetSource;
import com.renvorio.pacs.data.shared.dicom.UIDType;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedSOP;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedSeries;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedWaveform;
import com.renvorio.pacs.listtext.dicomobject.general.SOPInstanceReference;
import com.renvorio.pacs.listtext.dicomobject.type.ContinuityOfContent;
import com.renvorio.pacs.listtext.dicomobject.type.RelationshipType;
import com.renvorio.pacs.listtext.dicomobject.type.ValueType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;
import org.dcm4che3.data.VR;
import org.dcm4che3.util.UIDUtils;

public class KeyObjectBuilder implements DatasetSource {

  /**
   * Every document built here carries this same template entry, written into the content template
   * sequence by initAttributes.
   */
  private static final ContentTemplate KEY_OBJECT_CONTENT_TEMPLATE = new ContentTemplate("2010",
      "DCMR");

  private final Attributes attributes;
  /**
   * Belongs to attributes, so items added here by addToContentSequence show up in every later
   * toDataset result.
   */
  private final Sequence contentSequence;
  /**
   * One entry per distinct study UID, in first-seen order. It is kept outside attributes and only
   * turned into a sequence in toDataset.
   */
  private final List<SOPInstanceReference> studyReferences;

  /**
   * Null unless the constructor was asked to insert retrieve AE titles. Only series entries
   * created after construction receive it.
   */
  private String retrieveAET;

  public KeyObjectBuilder(final Code titleCode,
      final Attributes currentInstanceObjectDataset) {
    this(titleCode, currentInstanceObjectDataset, false);
  }

  public KeyObjectBuilder(final Code titleCode,
      final Attributes currentInstanceObjectDataset,
      final boolean insertRetrieveAETs) {
    attributes = initAttributes(titleCode, currentInstanceObjectDataset);

    // The title must be read before the removal below, or it would always be null. The tag is
    // dropped from the key object whether or not its value is kept.
    retrieveAET = insertRetrieveAETs ? attributes.getString(Tag.RetrieveAETitle)
        : null;
    attributes.remove(Tag.RetrieveAETitle);

    contentSequence = attributes.newSequence(Tag.ContentSequence, 10);

    studyReferences = new ArrayList<SOPInstanceReference>(1);
  }

  private static Attributes initAttributes(final Code titleCode,
      final Attributes currentInstanceObjectDataset) {
    // Starts from a copy of the source dataset, so patient and study attributes carry over into
    // the key object.
    final Attributes ko = new Attributes(currentInstanceObjectDataset);

    final Date now = new Date();

    ko.setString(Tag.Modality, VR.CS, "KO");

    // Series attributes are filled only when the source has no value for them, so a series UID
    // already given in the dataset is reused rather than replaced.
    setIfNotExists(ko, Tag.SeriesInstanceUID, VR.UI, UIDUtils.createUID());
    setIfNotExists(ko, Tag.SeriesDate, VR.DA, now);
    setIfNotExists(ko, Tag.SeriesTime, VR.TM, now);

    // Uses contains, not containsValue, so a series number that is present but empty stays as it
    // is. If it is absent, an empty one is added.
    if ( !ko.contains(Tag.SeriesNumber))
      ko.setNull(Tag.SeriesNumber, VR.IS);

    // For example, a title code whose meaning is "Teaching" gives "Flag [Teaching]", unless a
    // description already has a value.
    setIfNotExists(ko, Tag.SeriesDescription, VR.LO, "Flag [" + titleCode.getCodeMeaning()
        + ']');

    // Unlike the series fields, these identity and timing fields are always overwritten, so each
    // builder gets a fresh instance UID.
    ko.setString(Tag.SOPClassUID, VR.UI, UID.KeyObjectSelectionDocumentStorage);

    ko.setString(Tag.SOPInstanceUID, VR.UI, UIDUtils.createUID());

    ko.setDate(Tag.InstanceCreationDateAndTime, now);
    ko.setInt(Tag.InstanceNumber, VR.IS, 1);

    ko.setDate(Tag.ContentDateAndTime, now);

    ko.setNull(Tag.ReferencedPerformedProcedureStepSequence, VR.SQ);

    ko.setString(Tag.ValueType, VR.CS, ValueType.Container.dicom());

    final Sequence conceptNameTree = ko.newSequence(Tag.ConceptNameCodeSequence, 1);
    conceptNameTree.add(titleCode.toDataset());

    ko.setString(Tag.ContinuityOfContent, VR.CS, ContinuityOfContent.Separate.dicom());

    final Sequence contentTemplateSequence = ko.newSequence(Tag.ContentTemplateSequence, 1);
    contentTemplateSequence.add(KEY_OBJECT_CONTENT_TEMPLATE.toDataset());

    return ko;
  }

  /**
   * Because of containsValue, an attribute that exists but has an empty value is also overwritten.
   */
  private static void setIfNotExists(final Attributes dataset, final int tag, final VR vr,
      final String value) {
    if ( !dataset.containsValue(tag))
      dataset.setString(tag, vr, value);
  }

  private static void setIfNotExists(final Attributes dataset, final int tag, final VR vr,
      final Date value) {
    if ( !dataset.containsValue(tag))
      dataset.setDate(tag, vr, value);
  }

  @Override
  public Attributes toDataset() {
    // Works on a copy, so the evidence sequence added below never accumulates in the builder.
    // Calling this repeatedly reflects the current references.
    final Attributes dataset = new Attributes(attributes);
    final Sequence studiesSeq = dataset.newSequence(Tag.CurrentRequestedProcedureEvidenceSequence,
        studyReferences.size());
    for (final SOPInstanceReference ref : studyReferences)
      studiesSeq.add(ref.toDataset());
    return dataset;
  }

  public void insertReference(final UIDType referenceType, final String classUID,
      final String instanceUID, final String seriesUID, final String studyUID,
      final int[] frameIDs) {
    // The evidence entry is added even when the reference type falls to the no-op branch of
    // addToContentSequence.
    addToContentSequence(referenceType, classUID, instanceUID, frameIDs);
    addToStudyReferences(classUID, instanceUID, seriesUID, studyUID);
  }

  private void addToContentSequence(final UIDType type, final String sopClassUID,
      final String sopInstanceUID, final int[] frameNumbers) {
    final DocumentContent documentContent;
    // Image and waveform references keep the frame numbers. The composite-style types pass only
    // class and instance UIDs, so any frames given for them are dropped.
    switch (type) {
      case Image:
        final SRReferencedImage refImage = new SRReferencedImage(sopClassUID, sopInstanceUID,
            frameNumbers);
        documentContent = new DocumentContent.ImageContent(refImage);
      break;
      case Composite:
      case StructuredReport:
      case Presentation:
      case KeyObject:
        final ReferencedSOP refSOP = new ReferencedSOP(sopClassUID, sopInstanceUID);
        documentContent = new DocumentContent.CompositeContent(refSOP);
      break;
      case Waveform:
        final ReferencedWaveform refWaveform = new ReferencedWaveform(sopClassUID,
            sopInstanceUID, frameNumbers);
        documentContent = new DocumentContent.WaveformContent(refWaveform);
      break;
      default:
        return; // No-op
    }

    final Content content = new Content(RelationshipType.Contains, documentContent, null);
    contentSequence.add(content.toDataset());
  }

  /**
   * Finds or creates the study, then finds or creates the series, then appends the instance. For
   * example, two calls with the same study UID and different series UIDs give one study entry
   * holding two series. Repeating an identical reference appends the instance twice, because
   * instances are not checked for duplicates.
   */
  private void addToStudyReferences(String classUID, String instanceUID, String seriesUID,
      String studyUID) {
    SOPInstanceReference studyRef = null;
    for (SOPInstanceReference hlp : studyReferences) {
      if (hlp.getStudyInstanceUID()
          .equals(studyUID)) {
        studyRef = hlp;
        break;
      }
    }
    if (studyRef == null) {
      studyRef = new SOPInstanceReference(studyUID);
      studyReferences.add(studyRef);
    }

    ReferencedSeries refSeries = null;
    for (ReferencedSeries hlp : studyRef.referencedSeries()) {
      if (hlp.getSeriesInstanceUID()
          .equals(seriesUID)) {
        refSeries = hlp;
        break;
      }
    }
    if (refSeries == null) {
      refSeries = new ReferencedSeries(seriesUID);
      
      if (retrieveAET != null)
        refSeries.setRetrieveAETs(new String[] {retrieveAET});
      
      studyRef.referencedSeries()
          .add(refSeries);
    }

    final ReferencedSOP refSOP = new ReferencedSOP(classUID, instanceUID);
    refSeries.referencedSOP()
        .add(refSOP);
  }

}

/*
 * Resolves where a DICOM attribute lives in an enhanced multi-frame object, where attributes sit
 * inside functional group sequences rather than at the top level. The static initializer fills two
 * lookup maps once: tagMapping sends an attribute tag to the functional group sequence that holds
 * it, and sameTagMapping sends a classic tag to the tag that replaces it in those sequences.
 * getDicomElement first swaps the tag for its equivalent, then looks up its sequence. It asks the
 * caller's sequenceProvider for that sequence's item and falls back to the object's top-level
 * dataset. findSequence is one way to get that item: the frame's own groups first, then the shared
 * groups.
 */
package com.dordarex.base.data;

import com.renvorio.pacs.listtext.lta.base.tagdictionary.PrivateTagDictionary;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.TagDictionary;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class EnhancedMapping 
{
	/**
	 * Fetched once at class load from the TagDictionary singleton and used only by hasMappingFor
	 * to turn a tag into its public form.
	 */
	private final static PrivateTagDictionary PRIVATE_TAG_DICTIONARY =
			TagDictionary.getInstance().getPrivateTagDictionary();
	/**
	 * Attribute tag to functional group sequence tag, filled only through addToMacro in the static
	 * block. Each key holds one sequence, so a tag can be looked up under only one sequence.
	 */
	private static Map<Integer, Integer> tagMapping = new HashMap<Integer, Integer>();
	/**
	 * Classic tag to the tag that takes its place in the functional groups. The replacement is
	 * then looked up again in tagMapping, so an entry here has effect only if its target is mapped
	 * there.
	 */
	private static Map<Integer, Integer> sameTagMapping = new HashMap<Integer, Integer>();
	// the multi-frame image storage SOP classes whose frames are described by functional groups
	private static final Set<String> multiframeSOPClasses = new HashSet<String>(Arrays.asList(
			"1.2.840.10008.5.1.4.1.1.2.1", // Enhanced CT
			"1.2.840.10008.5.1.4.1.1.2.2", // Legacy Converted Enhanced CT
			"1.2.840.10008.5.1.4.1.1.4.1", // Enhanced MR
			"1.2.840.10008.5.1.4.1.1.4.3", // Enhanced MR Color
			"1.2.840.10008.5.1.4.1.1.4.4", // Legacy Converted Enhanced MR
			"1.2.840.10008.5.1.4.1.1.130", // Enhanced PET
			"1.2.840.10008.5.1.4.1.1.128.1", // Legacy Converted Enhanced PET
			"1.2.840.10008.5.1.4.1.1.6.2", // Enhanced US Volume
			"1.2.840.10008.5.1.4.1.1.12.1.1", // Enhanced XA
			"1.2.840.10008.5.1.4.1.1.12.2.1", // Enhanced XRF
			"1.2.840.10008.5.1.4.1.1.13.1.3" // Breast Tomosynthesis
			));
	
	// maps a DICOM tag to the functional group sequence that contains it
	static
	{
		// Every mapping is registered here at class initialization, and nothing else in the class
		// writes to either map after that.
		addToMacro(Tag.PixelSpacing, Tag.PixelMeasuresSequence);
		addToMacro(Tag.SliceThickness, Tag.PixelMeasuresSequence);
		addToMacro(Tag.FrameAcquisitionNumber, Tag.FrameContentSequence);
		addToMacro(Tag.FrameReferenceDateTime, Tag.FrameContentSequence);
		addToMacro(Tag.FrameAcquisitionDateTime, Tag.FrameContentSequence);
		addToMacro(Tag.FrameAcquisitionDuration, Tag.FrameContentSequence);
		addToMacro(Tag.CardiacCyclePosition, Tag.FrameContentSequence);
		addToMacro(Tag.RespiratoryCyclePosition, Tag.FrameContentSequence);
		addToMacro(Tag.DimensionIndexValues, Tag.FrameContentSequence);
		addToMacro(Tag.TemporalPositionIndex, Tag.FrameContentSequence);
		addToMacro(Tag.StackID, Tag.FrameContentSequence);
		addToMacro(Tag.InStackPositionNumber, Tag.FrameContentSequence);
		addToMacro(Tag.FrameComments, Tag.FrameContentSequence);
		addToMacro(Tag.FrameLabel, Tag.FrameContentSequence);
		addToMacro(Tag.ImagePositionPatient, Tag.PlanePositionSequence);
		addToMacro(Tag.ImageOrientationPatient, Tag.PlaneOrientationSequence);
		addToMacro(Tag.FrameLaterality, Tag.FrameAnatomySequence);
		addToMacro(Tag.RescaleIntercept, Tag.PixelValueTransformationSequence);
		addToMacro(Tag.RescaleSlope, Tag.PixelValueTransformationSequence);
		addToMacro(Tag.RescaleType, Tag.PixelValueTransformationSequence);
		addToMacro(Tag.WindowCenter, Tag.FrameVOILUTSequence);
		addToMacro(Tag.WindowWidth, Tag.FrameVOILUTSequence);
		addToMacro(Tag.WindowCenterWidthExplanation, Tag.FrameVOILUTSequence);
		addToMacro(Tag.VOILUTFunction, Tag.FrameVOILUTSequence);
		addToMacro(Tag.ContrastBolusAgentNumber, Tag.ContrastBolusAgentSequence);
		addToMacro(Tag.ContrastBolusAgentAdministered, Tag.ContrastBolusAgentSequence);
		addToMacro(Tag.ContrastBolusAgentDetected, Tag.ContrastBolusAgentSequence);
		addToMacro(Tag.ContrastBolusAgentPhase, Tag.ContrastBolusAgentSequence);
		addToMacro(Tag.LUTDescriptor, Tag.PixelIntensityRelationshipLUTSequence);
		addToMacro(Tag.LUTData, Tag.PixelIntensityRelationshipLUTSequence);
		addToMacro(Tag.LUTFunction, Tag.PixelIntensityRelationshipLUTSequence);
		addToMacro(Tag.PatientOrientation, Tag.PatientOrientationInFrameSequence);
		addToMacro(Tag.DimensionIndexPointer, Tag.DimensionIndexSequence);
		addToMacro(Tag.DimensionIndexPointer, Tag.DimensionIndexSequence);
		addToMacro(Tag.DimensionIndexPrivateCreator, Tag.DimensionIndexSequence);
		addToMacro(Tag.FunctionalGroupPointer, Tag.DimensionIndexSequence);
		addToMacro(Tag.FunctionalGroupPrivateCreator, Tag.DimensionIndexSequence);
		addToMacro(Tag.DimensionDescriptionLabel, Tag.DimensionIndexSequence);
		addToMacro(Tag.FrameType, Tag.CTImageFrameTypeSequence);
		addToMacro(Tag.AcquisitionType, Tag.CTAcquisitionTypeSequence);
		addToMacro(Tag.TubeAngle, Tag.CTAcquisitionTypeSequence);
		addToMacro(Tag.ConstantVolumeFlag, Tag.CTAcquisitionTypeSequence);
		addToMacro(Tag.FluoroscopyFlag, Tag.CTAcquisitionTypeSequence);
		addToMacro(Tag.RotationDirection, Tag.CTAcquisitionDetailsSequence);
		addToMacro(Tag.RevolutionTime, Tag.CTAcquisitionDetailsSequence);
		addToMacro(Tag.SingleCollimationWidth, Tag.CTAcquisitionDetailsSequence);
		addToMacro(Tag.TotalCollimationWidth, Tag.CTAcquisitionDetailsSequence);
		addToMacro(Tag.TableHeight, Tag.CTAcquisitionDetailsSequence);
		addToMacro(Tag.GantryDetectorTilt, Tag.CTAcquisitionDetailsSequence);
		addToMacro(Tag.DataCollectionDiameter, Tag.CTAcquisitionDetailsSequence);
		addToMacro(Tag.TableSpeed, Tag.CTTableDynamicsSequence);
		addToMacro(Tag.TableFeedPerRotation, Tag.CTTableDynamicsSequence);
		addToMacro(Tag.SpiralPitchFactor, Tag.CTTableDynamicsSequence);
		addToMacro(Tag.TablePosition, Tag.CTPositionSequence);
		addToMacro(Tag.DataCollectionCenterPatient, Tag.CTPositionSequence);
		addToMacro(Tag.ReconstructionTargetCenterPatient, Tag.CTPositionSequence);
		addToMacro(Tag.DistanceSourceToDetector, Tag.CTGeometrySequence);
		addToMacro(Tag.DistanceSourceToDataCollectionCenter, Tag.CTGeometrySequence);
		addToMacro(Tag.ReconstructionAlgorithm, Tag.CTReconstructionSequence);
		addToMacro(Tag.ConvolutionKernel, Tag.CTReconstructionSequence);
		addToMacro(Tag.ConvolutionKernelGroup, Tag.CTReconstructionSequence);
		addToMacro(Tag.ReconstructionDiameter, Tag.CTReconstructionSequence);
		addToMacro(Tag.ReconstructionFieldOfView, Tag.CTReconstructionSequence);
		addToMacro(Tag.ReconstructionPixelSpacing, Tag.CTReconstructionSequence);
		addToMacro(Tag.ReconstructionAngle, Tag.CTReconstructionSequence);
		addToMacro(Tag.ImageFilter, Tag.CTReconstructionSequence);
		addToMacro(Tag.ExposureTimeInms, Tag.CTExposureSequence);
		addToMacro(Tag.XRayTubeCurrentInmA, Tag.CTExposureSequence);
		addToMacro(Tag.ExposureInmAs, Tag.CTExposureSequence);
		addToMacro(Tag.ExposureModulationType, Tag.CTExposureSequence);
		addToMacro(Tag.EstimatedDoseSaving, Tag.CTExposureSequence);
		addToMacro(Tag.CTDIvol, Tag.CTExposureSequence);
		addToMacro(Tag.CTDIPhantomTypeCodeSequence, Tag.CTExposureSequence);
		addToMacro(Tag.KVP, Tag.CTXRayDetailsSequence);
		addToMacro(Tag.FocalSpots, Tag.CTXRayDetailsSequence);
		addToMacro(Tag.FilterType, Tag.CTXRayDetailsSequence);
		addToMacro(Tag.FilterMaterial, Tag.CTXRayDetailsSequence);
		addToMacro(Tag.CalciumScoringMassFactorPatient, Tag.CTXRayDetailsSequence);
		addToMacro(Tag.CalciumScoringMassFactorDevice, Tag.CTXRayDetailsSequence);
		addToMacro(Tag.RepetitionTime, Tag.MRTimingAndRelatedParametersSequence);
		addToMacro(Tag.FlipAngle, Tag.MRTimingAndRelatedParametersSequence);
		// These two entries reroute lookups: EchoTime resolves to EffectiveEchoTime, which goes to
		// MREchoSequence, and InversionTime resolves to InversionTimes, which goes to
		// MRModifierSequence.
		sameTagMapping.put(Tag.EchoTime, Tag.EffectiveEchoTime);
		sameTagMapping.put(Tag.InversionTime, Tag.InversionTimes);
		addToMacro(Tag.EffectiveEchoTime, Tag.MREchoSequence);
		addToMacro(Tag.InversionTimes, Tag.MRModifierSequence);
		addToMacro(Tag.PercentPhaseFieldOfView, Tag.MRFOVGeometrySequence);
		addToMacro(Tag.ReceiveCoilName, Tag.MRReceiveCoilSequence);
		addToMacro(Tag.DiffusionBValue, Tag.MRDiffusionSequence);
		addToMacro(Tag.DiffusionDirectionality, Tag.MRDiffusionSequence);
		addToMacro(Tag.DiffusionGradientDirectionSequence, Tag.MRDiffusionSequence);
		addToMacro(Tag.DiffusionBMatrixSequence, Tag.MRDiffusionSequence);
		addToMacro(Tag.DiffusionAnisotropyType, Tag.MRDiffusionSequence);
		// SliceLocation is resolved to TablePosition, so its sequence is CTPositionSequence, the
		// one registered for TablePosition above.
		sameTagMapping.put(Tag.SliceLocation, Tag.TablePosition);
	}

	/**
	 * A later call with the same dcmTagId replaces the earlier sequence through HashMap.put, so
	 * the last registration for a tag wins.
	 */
	private static void addToMacro(int dcmTagId, int macroTagId)
	{
		tagMapping.put(dcmTagId, macroTagId);
	}

	/**
	 * Returns the replacement tag if one is registered, else the tag unchanged; for example,
	 * Tag.InversionTime gives Tag.InversionTimes and Tag.KVP gives Tag.KVP.
	 */
	static int mapDicomTagToEquals(int dicomTag)
	{
		Integer equivalent = sameTagMapping.get(dicomTag);
		return equivalent != null ? equivalent : dicomTag;
	}

	/**
	 * Returns -1 when the tag has no sequence; getDicomElement treats any negative result as "not
	 * in a functional group".
	 */
	static int getSequenceForTag(int dicomTag)
	{
		Integer sequenceIndex = tagMapping.get(dicomTag);
		return sequenceIndex != null ? sequenceIndex : -1;
	}

	/**
	 * Tries to find the sequence attribute, first in the frame dataset, then
	 * in the shared functional groups of the dataset.
	 * 
	 * @param sequenceTag
	 *            the DICOM tag of the sequence
	 * @param dataset
	 *            the {@link Attributes} dataset for this SOP object
	 * @param frameDataset
	 *            the {@link Attributes} dataset for the current frame, or <code>null</code>
	 * @return the sequence {@link Attributes} object, or <code>null</code> if it is not existing
	 */
	public static Attributes findSequence(int sequenceTag, Attributes dataset, Attributes frameDataset)
	{
		// Stays null if the sequence is found in neither the frame dataset nor the shared groups.
		Attributes seq = null;

		// With a null frameDataset only the shared functional groups are searched.
		if (frameDataset != null)
		{
			// try in the framedataset first...
			seq = frameDataset.getNestedDataset(sequenceTag);
		}

		if (seq == null)
		{
			// The containsValue check means the shared groups sequence has at least one item, so
			// the outer getNestedDataset yields its first item. The inner lookup can still return
			// null if that item lacks the sequence.
			if (dataset.containsValue(Tag.SharedFunctionalGroupsSequence))
			{
				// no sequence in frame dataset, fall back to the shared functional groups...
				seq = dataset.getNestedDataset(Tag.SharedFunctionalGroupsSequence).getNestedDataset(sequenceTag);
			}
		}

		return seq;
	}

	public static boolean hasMappingFor(int dicomTag)
	{
		// The maps are keyed by public tags, so the tag is converted through the private tag
		// dictionary before either map is checked.
		final Integer publicTag = PRIVATE_TAG_DICTIONARY.convertToPublicTag(dicomTag);
		// Membership in sameTagMapping counts on its own; a tag such as EchoTime reports a mapping
		// through its equivalent's sequence.
		return tagMapping.containsKey(publicTag) || sameTagMapping.containsKey(publicTag);
	}

	/**
	 * Finds the dataset that holds the given tag: the functional group sequence item the tag is
	 * mapped to (looked up through sequenceProvider), else the object's own dataset.
	 * 
	 * @return the dataset containing the tag, or <code>null</code> if neither holds it
	 */
	public static Attributes getDicomElement(Attributes dataset, int dicomTag, Function<Integer, Attributes> sequenceProvider)
	{
		// The sequence is chosen by the equivalent tag. For Tag.SliceLocation that is
		// Tag.TablePosition, giving Tag.CTPositionSequence; an unmapped tag gives -1 and skips the
		// provider.
		int sequenceTag = getSequenceForTag(mapDicomTagToEquals(dicomTag));
		if (sequenceTag >= 0)
		{
			Attributes seq = sequenceProvider.apply(sequenceTag);
			// The check uses the tag as passed, not its equivalent. For EchoTime, the
			// MREchoSequence item is returned only if it contains EchoTime itself; otherwise the
			// lookup falls through to the top-level dataset.
			if (seq != null && seq.contains(dicomTag))
			{
				return seq;
			}
		}
		// Also reached when the provider returns null for the sequence, so a missing functional
		// group degrades to the top-level attribute.
		return dataset.contains(dicomTag) ? dataset : null;
	}

	public static boolean isMultiframeSOPClass(String sopClassUID)
	{
		// The match is exact string equality against the fixed set above, so a UID with extra
		// padding or spaces does not count as multi-frame.
		return multiframeSOPClasses.contains(sopClassUID);
	}
}

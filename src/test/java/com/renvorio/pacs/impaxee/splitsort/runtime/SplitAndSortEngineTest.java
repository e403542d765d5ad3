/*
 * Builds SplitAndSortEngine instances from rule sets made in each test and feeds them proxy data
 * objects in place of loaded images. A conditional criterion applies when its referenced
 * descriptor matches the data, here the registered CT descriptor on the modality; the default
 * criterion supplies fields only when no other criterion applied. The proxies answer just the
 * calls the rules read, so each test sets up only a modality or, for the orientation case, a small
 * study, series, image and frame graph.
 */
package com.renvorio.pacs.impaxee.splitsort.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.dordarex.base.data.IDataObject;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IStudyData;
import com.dordarex.config.xml.minijaxb.XmlSaver;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.dordarex.base.data.IImageObjectData;
import com.dordarex.base.data.ISeriesData;
import com.dordarex.util.expressions.OperatorEnum;
import com.dordarex.jvision.ViewerTestPlatform;
import com.renvorio.pacs.impaxee.descriptors.Descriptor;
import com.renvorio.pacs.impaxee.descriptors.DescriptorRegistry;
import com.renvorio.pacs.impaxee.hanging.model.xml.Condition;
import com.renvorio.pacs.impaxee.hanging.model.xml.ReferencedDescriptor;
import com.renvorio.pacs.impaxee.splitsort.model.xml.ConditionalSortDisplaySetsCriterion;
import com.renvorio.pacs.impaxee.splitsort.model.xml.ConditionalSplitCriterion;
import com.renvorio.pacs.impaxee.splitsort.model.xml.SortField;
import com.renvorio.pacs.impaxee.splitsort.model.xml.SplitAndSort;
import com.renvorio.pacs.impaxee.splitsort.model.xml.SplitField;

import org.dcm4che3.data.Attributes;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Split and sort of display sets: the conditional criteria choose the tags a series is split
 * by and the tags display sets are sorted by; the default criterion applies only when no other did.
 */
class SplitAndSortEngineTest {

	/**
	 * DICOM tag numbers, group in the high 16 bits and element in the low: Study Instance UID,
	 * Series Number, Echo Numbers, Acquisition Number, Modality and Image Orientation (Patient).
	 */
	private static final int STUDY_UID = 0x0020000D;
	private static final int SERIES_NUMBER = 0x00200011;
	private static final int ECHO_NUMBERS = 0x00180086;
	private static final int ACQUISITION_NUMBER = 0x00200012;
	private static final int MODALITY = 0x00080060;
	private static final int IMAGE_ORIENTATION = 0x00200037;

	/**
	 * The only registered descriptor the tests use; it matches data whose modality is CT.
	 */
	private static Descriptor ct;

	@BeforeAll
	static void registerDescriptors() throws Exception {
		ViewerTestPlatform.join();
		String empty = new XmlSaver(new SplitAndSort()).toXmlString();
		// the engine's instance is built from the configured rules when the class loads (the shipped
		// default is empty text, which does not parse); a lookup loads the sources before the write
		ConfigurationProviderFactory.getConfig().exists("impaxee");
		ConfigurationProviderFactory.getConfig().setText("impaxee.jvision.SORTSPLIT.splitAndSortDefinition", empty);
		ct = new Descriptor();
		ct.setName("CT images");
		ct.setId(DescriptorRegistry.getInstance().getFreeDescriptorID());
		ct.addCondition(new Condition(MODALITY, OperatorEnum.EQUAL, "CT"));
		// Added to the shared registry before any engine is built in the tests.
		DescriptorRegistry.getInstance().addElement(ct);
	}

	/** A data object answering its modality (the only tag the rules read); other calls give null, false or 0. */
	private static <T> T data(Class<T> type, String modality, Object firstObject) {
		// One handler answers every method of the interface by name, so getModality, resolveString
		// and resolveStrings all report the one modality whatever tag is asked for.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "getModality":
			case "resolveString":
				return modality;
			case "resolveStrings":
				return new String[] { modality };
			case "getFirstObject":
				return firstObject;
			// Identity-based hashCode and equals keep each proxy equal only to itself.
			case "hashCode":
				return System.identityHashCode(proxy);
			case "equals":
				return proxy == args[0];
			default:
				Class<?> r = method.getReturnType();
				// Any other primitive return gets the boxed int 0; void methods get null.
				return r == boolean.class ? Boolean.FALSE : r.isPrimitive() && r != void.class ? (Object) 0 : null;
			}
		}));
	}

	/**
	 * The series and its first image answer the same modality, so a condition checked on either
	 * level sees it.
	 */
	private static ISeriesData series(String modality) {
		return data(ISeriesData.class, modality, data(IImageObjectData.class, modality, null));
	}

	private static SplitField split(int tag) {
		SplitField field = new SplitField();
		field.setTag(tag);
		return field;
	}

	private static List<Integer> tags(SplitAndSortEngine engine, ISeriesData series) {
		List<Integer> tags = new ArrayList<>();
		// The split tags come back as an int array and are copied into a list so the order can be
		// compared.
		for (int tag : engine.determineSplitTags(series).toArray()) {
			tags.add(tag);
		}
		return tags;
	}

	@Test
	void seriesAreSplitByTheMatchingCriterionOrElseByTheDefault() {
		SplitAndSort rules = new SplitAndSort();
		ConditionalSplitCriterion onCt = new ConditionalSplitCriterion();
		onCt.addReferencedDescriptor(new ReferencedDescriptor(ct));
		onCt.addSplitField(split(STUDY_UID));
		onCt.addSplitField(split(SERIES_NUMBER));
		rules.addConditionalSplitCriterion(onCt);
		ConditionalSplitCriterion byDefault = new ConditionalSplitCriterion();
		byDefault.setIsDefault(Boolean.TRUE);
		byDefault.addSplitField(split(ACQUISITION_NUMBER));
		rules.addConditionalSplitCriterion(byDefault);
		// Built from these rules directly, not from the configured definition.
		SplitAndSortEngine engine = new SplitAndSortEngine(rules);

		// always by study first; the repeated study UID is dropped
		assertEquals(List.of(STUDY_UID, SERIES_NUMBER), tags(engine, series("CT")));
		// MR does not match the CT descriptor, so the default's Acquisition Number follows the
		// study UID.
		assertEquals(List.of(STUDY_UID, ACQUISITION_NUMBER), tags(engine, series("MR")));

		// an else branch counts as applied, so the default is left out
		onCt.addElseSplitField(split(ECHO_NUMBERS));
		// Echo Numbers now comes from onCt's else branch, and Acquisition Number no longer appears
		// for MR.
		assertEquals(List.of(STUDY_UID, ECHO_NUMBERS), tags(engine, series("MR")));
	}

	@Test
	void displaySetsAreSortedByTheMatchingCriterionsFields() {
		SplitAndSort rules = new SplitAndSort();
		ConditionalSortDisplaySetsCriterion onCt = new ConditionalSortDisplaySetsCriterion();
		onCt.addReferencedDescriptor(new ReferencedDescriptor(ct));
		SortField bySeries = new SortField();
		bySeries.setTag(SERIES_NUMBER);
		onCt.addSortField(bySeries);
		rules.addConditionalSortDisplaySetsCriterion(onCt);
		ConditionalSortDisplaySetsCriterion byDefault = new ConditionalSortDisplaySetsCriterion();
		byDefault.setIsDefault(Boolean.TRUE);
		SortField byAcquisition = new SortField();
		byAcquisition.setTag(ACQUISITION_NUMBER);
		byDefault.addSortField(byAcquisition);
		rules.addConditionalSortDisplaySetsCriterion(byDefault);
		SplitAndSortEngine engine = new SplitAndSortEngine(rules);

		// The result holds the criterion's own SortField objects; US matches no descriptor, so the
		// default's field is returned.
		assertEquals(List.of(bySeries), engine.getDSSortTags(data(IDataObject.class, "CT", null)));
		assertEquals(List.of(byAcquisition), engine.getDSSortTags(data(IDataObject.class, "US", null)));
	}

	/** A proxy giving the answers by method name; other calls give null, false or 0. */
	private static <T> T answering(Class<T> type, Map<String, Object> answers) {
		// The answers map is read on every call, so entries put into it after the proxy exists are
		// still seen.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			if (answers.containsKey(method.getName())) {
				return answers.get(method.getName());
			}
			Class<?> r = method.getReturnType();
			return r == boolean.class ? Boolean.FALSE : r.isPrimitive() && r != void.class ? (Object) 0 : null;
		}));
	}

	@Test
	void framesWithoutAnOrientationAreSplitByIt() {
		SplitAndSort rules = new SplitAndSort();
		ConditionalSplitCriterion byDefault = new ConditionalSplitCriterion();
		byDefault.setIsDefault(Boolean.TRUE);
		byDefault.addSplitField(split(IMAGE_ORIENTATION));
		rules.addConditionalSplitCriterion(byDefault);

		// a projection radiograph: one frame whose dataset has no Image Orientation (Patient)
		Map<String, Object> image = new HashMap<>();
		// Mutable copies, since the proxies refer to one another and those links are put in after
		// all of them exist; a Map.of result could not take the later puts.
		Map<String, Object> frame = new HashMap<>(Map.of("getDicomObject", new Attributes()));
		Map<String, Object> series = new HashMap<>(Map.of("getSeriesInstanceUID", "1.2.3.1", "getParent",
				answering(IStudyData.class, Map.of("getStudyInstanceUID", "1.2.3"))));
		IImageObjectData cr = answering(IImageObjectData.class, image);
		ISeriesData crSeries = answering(ISeriesData.class, series);
		frame.put("getMainFrame", cr);
		frame.put("getParent", crSeries);
		image.put("getParent", crSeries);
		// The single frame's dataset is an empty Attributes, so it has no Image Orientation
		// (Patient) value.
		image.put("frames", new IFrameObjectData[] { answering(IFrameObjectData.class, frame) });
		// The series lists the one image as its objects, closing the series, image and frame
		// references.
		series.put("getObjects", List.of(cr));

		// Splitting by an orientation the frame lacks must still give exactly one group for the
		// series.
		assertEquals(1, new SplitAndSortEngine(rules).splitPresortData(List.of(crSeries)).size());
	}
}

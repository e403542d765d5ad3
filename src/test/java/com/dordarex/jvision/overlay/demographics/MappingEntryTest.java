/*
 * Builds word-group texts through Mapping.createTagEntry against one shared dataset and checks the
 * results. Setup fills a static Attributes with a patient ID, a three-valued image type, a slice
 * thickness, a study description and a one-item referenced-image sequence. The inner Data adapter
 * hands that dataset to an EvaluationContext, and each test reads the entry's value through
 * text().
 */
package com.dordarex.jvision.overlay.demographics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dordarex.config.mappingfonts.model.NamedArgument;
import com.dordarex.config.mappingfonts.model.SubstituteEvaluation;
import com.dordarex.config.mappingfonts.model.Wordgroup;
import com.dordarex.config.mappingfonts.model.enums.EvaluationMethod;
import com.dordarex.config.mappingfonts.model.enums.WordgroupRenderedAs;
import com.dordarex.jvision.ViewerTestPlatform;
import com.dordarex.util.expressions.EvaluationContext;
import com.dordarex.util.expressions.IEvaluableData;
import com.renvorio.pacs.base.util.Dcm4cheUtils;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The text of one word group of the four-corner demographics, as QuadMapping builds it from the
 * mapping definitions: tag given by number, name or sequence path, value index, number format,
 * linear substitution, prefix/postfix and maximum length.
 */
class MappingEntryTest {

	private static Attributes image;

	@BeforeAll
	static void data() throws Exception {
		// Joins the platform before the dataset is built, so every test runs against a started
		// viewer platform.
		ViewerTestPlatform.join();
		image = new Attributes();
		image.setString(Tag.PatientID, VR.LO, "P-4711");
		image.setString(Tag.ImageType, VR.CS, "ORIGINAL", "PRIMARY", "AXIAL");
		image.setString(Tag.SliceThickness, VR.DS, "2.5");
		image.setString(Tag.StudyDescription, VR.LO, "CT THORAX");
		Sequence refs = image.newSequence(Tag.ReferencedImageSequence, 1);
		Attributes item = new Attributes();
		item.setString(Tag.ReferencedSOPInstanceUID, VR.UI, "1.2.3.4");
		refs.add(item);
	}

	/** The image as the views give it to the mapping. */
	private static final class Data implements IEvaluableData {
		public String resolveString(int tag) {
			return image.getString(tag);
		}

		public String[] resolveStrings(int tag) {
			return image.getStrings(tag);
		}

		/**
		 * Ignores index and resolves the whole tag path through Dcm4cheUtils.getNestedDataset on
		 * the shared dataset.
		 */
		public Attributes resolveStringEnhanced(int[] tagList, int index) {
			return Dcm4cheUtils.getNestedDataset(tagList, image, false);
		}
	}

	private static Wordgroup wordgroup(String prefix, String postfix) {
		Wordgroup wg = new Wordgroup();
		wg.setPrefix(prefix);
		wg.setPostfix(postfix);
		return wg;
	}

	/**
	 * Offset -1 joins all values with backslashes, as the ImageType check shows; 0 or more picks
	 * one value. Returns null when no entry could be made, so tests can compare it directly.
	 */
	private static String text(Object tag, Wordgroup wg, int offset) {
		AbstractMappingEntry entry = Mapping.createTagEntry(tag, wg, offset, false, null, null);
		return entry == null ? null : entry.getValue(new EvaluationContext(new Data(), null));
	}

	@Test
	void tagsByNumberNameAndSequencePath() {
		assertEquals("ID: P-4711", text(Tag.PatientID, wordgroup("ID: ", null), -1));
		assertEquals("CT THORAX", text("0008,1030", wordgroup(null, null), -1));
		assertEquals("P-4711", text("PatientID", wordgroup(null, null), -1));
		// Tag, item index, tag: ReferencedImageSequence, its item 0, then
		// ReferencedSOPInstanceUID.
		assertEquals("1.2.3.4", text("0008,1140\\0\\0008,1155", wordgroup(null, null), -1));
		// an unknown name, a path of even length and tag -1 make no entry; a missing value shows empty
		assertNull(Mapping.createTagEntry("NoSuchTagName", wordgroup(null, null), -1, false, null, null));
		assertNull(Mapping.createTagEntry("0008,1140\\0", wordgroup(null, null), -1, false, null, null));
		assertNull(Mapping.createTagEntry(-1, wordgroup(null, null), -1, false, null, null));
		// InstitutionName is not in the dataset, so the text is empty and the prefix "at " is
		// dropped as well.
		assertEquals("", text(Tag.InstitutionName, wordgroup("at ", null), -1));
	}

	@Test
	void multipleValuesAreJoinedOrPickedAndCutToMaxLength() {
		assertEquals("ORIGINAL\\PRIMARY\\AXIAL", text(Tag.ImageType, wordgroup(null, null), -1));
		assertEquals("AXIAL", text(Tag.ImageType, wordgroup(null, null), 2));
		Wordgroup shortened = wordgroup("[", "]");
		// Max length "4" cuts the value before prefix and postfix are added: value index 0 gives
		// "ORIGINAL", cut to "ORIG", shown as "[ORIG]".
		shortened.setMaxlength("4");
		assertEquals("[ORIG]", text(Tag.ImageType, shortened, 0));
	}

	@Test
	void numbersAreFormattedAndLinearlyTransformed() {
		Wordgroup plain = wordgroup(null, " mm");
		plain.setRenderedAs(WordgroupRenderedAs.NUMBER);
		plain.setDecimalFormat("0.00");
		// "2.5" read as a number and formatted with "0.00" gives "2.50", then the postfix " mm" is
		// added.
		assertEquals("2.50 mm", text(Tag.SliceThickness, plain, 0));

		Wordgroup scaled = wordgroup(null, " cm");
		scaled.setRenderedAs(WordgroupRenderedAs.NUMBER);
		SubstituteEvaluation linear = new SubstituteEvaluation();
		linear.setEvaluationMethod(EvaluationMethod.LINEAR_TRANSFORMATION);
		linear.addNamedArgument(new NamedArgument("Slope", "0.1"));
		linear.addNamedArgument(new NamedArgument("intercept", "1"));
		scaled.setSubstituteEvaluation(linear);
		// 2.5 * 0.1 + 1 with the default format #.##
		assertEquals("1.25 cm", text(Tag.SliceThickness, scaled, 0));
	}
}

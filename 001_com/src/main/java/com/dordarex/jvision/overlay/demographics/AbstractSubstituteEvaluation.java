/*
 * Turns values resolved from DICOM attributes or from named private data into display strings
 * according to a WordgroupType. The public getString and getStrings resolve the data through the
 * evaluation context and pass it to private convertString or convertStrings, which choose a branch
 * by type. Numbers go through the subclass hook transformDouble and then a DecimalFormat. Strings
 * are read as stored, with private tags of VR UN decoded from raw bytes. Dates and times are
 * combined from paired DA and TM tags. Missing data yields null, and a number that cannot be
 * parsed falls back to its raw text.
 */
package com.dordarex.jvision.overlay.demographics;

import com.renvorio.pacs.base.util.DateTimeUtils;
import com.renvorio.pacs.base.util.Dcm4cheUtils;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.config.mappingfonts.model.enums.WordgroupType;
import com.dordarex.util.expressions.IEvaluablePrivateData;
import com.dordarex.util.expressions.IEvaluationContext;

import java.text.DecimalFormat;
import java.util.Date;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.ElementDictionary;
import org.dcm4che3.data.StandardElementDictionary;
import org.dcm4che3.data.VR;
import org.dcm4che3.util.TagUtils;

abstract class AbstractSubstituteEvaluation implements ISubstituteEvaluation {

	private static final ALogger logger = ALogger.getLogger(AbstractSubstituteEvaluation.class);

	private static final String EMPTY_STRING = AbstractMappingEntry.EMPTY_STRING;
	static final String DEFAULT_NUMBER_FORMAT = "#.##"; //$NON-NLS-1$
	/**
	 * DecimalFormat is not thread-safe, so each thread builds its own default "#.##" instance,
	 * which keeps at most two fraction digits: 3.14159 becomes "3.14" and 2.0 becomes "2".
	 */
	private static ThreadLocal<DecimalFormat> defaultDecimalFormat = new ThreadLocal<DecimalFormat>() {
		@Override
		protected DecimalFormat initialValue() {
			return new DecimalFormat(DEFAULT_NUMBER_FORMAT);
		}
	};

	@SuppressWarnings("nls")
	private String convertString(Object content, WordgroupType type, DecimalFormat decimalFormat) {
		if (content == null) {
			return null;
		}

		String returnValue = null;
		switch (type) {
		case DATE:
		case TIME:
		case DATETIME:
			logger.warn("Date/time types are not supported for Object values");
			break;
		case NUMERIC:
			try {
				if (decimalFormat == null) {
					decimalFormat = defaultDecimalFormat.get();
				}
				double number = 0;
				if (content instanceof Double) {
					number = (Double) content;
				} else {
					number = Double.parseDouble(content.toString());
				}
				returnValue = decimalFormat.format(transformDouble(number));
			} catch (Exception e) {
				returnValue = content.toString();
			}
			break;
		case STRING:
			try {
				returnValue = content.toString();
			} catch (Exception e) {
				return EMPTY_STRING;
			}
			break;
		}
		return returnValue;
	}

	@SuppressWarnings("nls")
	private String convertString(Attributes content, int index, final WordgroupType type, final DecimalFormat decimalFormat,
			final int tag) {
		if (content == null || !content.containsValue(tag)) {
			return null;
		}

		String returnValue = null;
		switch (type) {
		case DATE:
		case TIME:
		case DATETIME:
			logger.warn("Multi-value date/time fields are not supported in demographics");
			break;
		case NUMERIC:
			try {
				DecimalFormat df = decimalFormat;
				if (df == null) {
					df = defaultDecimalFormat.get();
				}
				// Index 0 uses the overload without an index, which reads the first value.
				if (index == 0) {
					returnValue = df.format(transformDouble(content.getDouble(tag, 0)));
				} else {
					returnValue = df.format(transformDouble(content.getDouble(tag, index, 0)));
				}
			} catch (Exception e) {
				String[] values = content.getStrings(tag);
				returnValue = values[index];
			}
			break;
		case STRING:
			try {
				if (index == 0) {
					// Only index 0 goes through getString, which decodes private VR UN tags from
					// raw bytes; other indexes read the normal string value, with null when it is
					// absent.
					returnValue = getString(content, tag);
				} else {
					returnValue = content.getString(tag, index, null);
				}
			} catch (Exception e) {
				return EMPTY_STRING;
			}
			break;
		}
		return returnValue;
	}

	private String getString(Attributes content, int tag) {
		// A private tag with VR UN holds undecoded bytes, so it is turned into text by the
		// Dcm4cheUtils helper instead of the dcm4che string accessor.
		if (TagUtils.isPrivateGroup(tag) && (content.getVR(tag) == VR.UN)) {
			return Dcm4cheUtils.getBytesAsString(content, new int[] { tag });
		} else {
			return content.getString(tag);
		}
	}

	private String[] getStrings(Attributes content, int tag) {
		if (TagUtils.isPrivateGroup(tag) && (content.getVR(tag) == VR.UN)) {
			final String value = Dcm4cheUtils.getBytesAsString(content, new int[] { tag });
			if (value == null) {
				return null;
			} else {
				return new String[] { value };
			}
		} else {
			return content.getStrings(tag);
		}
	}

	/**
	 * Packs the DA tag into the high 32 bits and the TM tag into the low 32 bits, in the long form
	 * that Dcm4cheUtils.getDateTime receives. For example, StudyDate (0008,0020) pairs with
	 * StudyTime (0008,0030). Returns 0 when the tag is neither DA nor TM.
	 */
	private long getCorrespondingDateTimeTag(int tag) {
		final VR vr = StandardElementDictionary.getStandardElementDictionary().vrOf(tag);
		if (vr == VR.DA) {
			// the given tag is for a date, the corresponding time tag will be
			// determined
			int tagTm = StandardElementDictionary.getStandardElementDictionary().tmTagOf(tag);
			return ((long) tag << 32) + tagTm;
		} else if (vr == VR.TM) {
			// the given tag is for a time, the corresponding date tag will be
			// determined
			int tagDa = StandardElementDictionary.getStandardElementDictionary().daTagOf(tag);
			return ((long) tagDa << 32) + tag;
		} else {
			return 0;
		}
	}

	/**
	 * The read is wrapped again so that a failure while building the message is logged instead of
	 * thrown.
	 */
	private void logDateParsingError(Attributes content, final int tag) {
		try {
			logger.warn(content.getString(tag) + " is not a valid date. Tag is " + getTagAsString(tag));
		} catch (Exception e2) {
			logger.error("Dicom access exception", e2);
		}
	}

	/**
	 * Converts every value of a tag; date and time types always produce a single-element array.
	 */
	private String[] convertStrings(Attributes content, WordgroupType type, DecimalFormat decimalFormat, final int tag) {
		if (content == null || !content.containsValue(tag)) {
			return null;
		}

		String[] returnValues = null;
		Date date = null;

		switch (type) {
		case DATE:
		case TIME:
			// When no DA/TM pair exists, date stays null and the code falls through to read the
			// tag alone. An exception from the combined read is logged and returns null.
			long longTag = getCorrespondingDateTimeTag(tag);
			if (longTag != 0) {
				try {
					date = Dcm4cheUtils.getDateTime(longTag, content);
				} catch (Exception e) {
					logDateParsingError(content, tag);
					return returnValues;
				}
			}
			// fall through
		case DATETIME:
			if (date == null) {
				date = Dcm4cheUtils.getDate(tag, content);
			}
			returnValues = new String[1];
			try {
				// A formatting failure is logged and leaves the single element null, but the array
				// is still returned.
				if (type == WordgroupType.DATE) {
					returnValues[0] = DateTimeUtils.date2String(date);
				} else if (type == WordgroupType.TIME) {
					returnValues[0] = DateTimeUtils.time2LongerString(date);
				} else {
					returnValues[0] = DateTimeUtils.dateTime2LongerString(date);
				}
			} catch (Exception e) {
				logDateParsingError(content, tag);
			}
			break;
		case NUMERIC:
			try {
				DecimalFormat df = decimalFormat;
				if (df == null) {
					df = defaultDecimalFormat.get();
				}
				// The VR comes from the dictionary, not from the data. FD, FL and DS are read as
				// doubles and every other VR as ints: DS "1.234\5" gives {"1.23","5"}.
				VR vr = ElementDictionary.vrOf(tag, null);
				if ((vr == VR.FD) || (vr == VR.FL) || (vr == VR.DS)) {
					double[] doubles = content.getDoubles(tag);
					returnValues = new String[doubles.length];
					for (int i = 0; i < doubles.length; i++) {
						returnValues[i] = df.format(transformDouble(doubles[i]));
					}
				} else {
					int[] ints = content.getInts(tag);
					returnValues = new String[ints.length];
					for (int i = 0; i < ints.length; i++) {
						returnValues[i] = df.format(transformDouble(ints[i]));
					}
				}
			} catch (Exception e) {
				// This fallback returns the raw strings without the private UN decoding used by
				// the STRING branch.
				returnValues = content.getStrings(tag);
			}
			break;
		case STRING:
			returnValues = getStrings(content, tag);
			break;
		}

		return returnValues;
	}

	/**
	 * Applied to every numeric value before it is formatted.
	 */
	protected abstract double transformDouble(double doubleValue);

	private String getTagAsString(final int tag) {
		return ElementDictionary.keywordOf(tag, null);
	}

	@Override
	public String getString(IEvaluationContext ec, int[] tagPath, int mainTag, int offset, WordgroupType type,
			DecimalFormat decimalFormat) {
		// mainTag serves both to resolve the Attributes and as the tag read from them, and offset
		// becomes the value index.
		return convertString(ec.getData().resolveStringEnhanced(tagPath, mainTag), offset, type, decimalFormat, mainTag);
	}

	@Override
	public String getString(IEvaluablePrivateData evaluableData, String tagName, WordgroupType type, DecimalFormat decimalFormat) {
		return convertString(evaluableData.resolveString(tagName), type, decimalFormat);
	}

	@Override
	public String[] getStrings(IEvaluationContext ec, int[] tagPath, int mainTag, WordgroupType type, DecimalFormat decimalFormat) {
		return convertStrings(ec.getData().resolveStringEnhanced(tagPath, mainTag), type, decimalFormat, mainTag);
	}

}

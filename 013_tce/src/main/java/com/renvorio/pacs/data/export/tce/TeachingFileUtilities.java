package com.renvorio.pacs.data.export.tce;

import com.renvorio.pacs.data.dicom.comm.DicomCompositeCFindSCU;
import com.renvorio.pacs.data.dicom.lw.datainfo.AbstractDicomDataInfoNode;
import com.renvorio.pacs.data.export.tce.keyword.IKeyword;
import com.renvorio.pacs.data.export.tce.keyword.IKeywordProvider;
import com.renvorio.pacs.data.export.tce.keyword.Keyword;
import com.renvorio.pacs.data.export.tce.property.TeachingFileConfigProperty;
import com.renvorio.pacs.data.shared.code.Code;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.util.DateUtils;

/**
 * This class provides generic utility methods concerning Teaching Files.
 */
public class TeachingFileUtilities {

	private static final ALogger log = ALogger.getLogger(TeachingFileUtilities.class);

	@SuppressWarnings("unchecked")
	/**
	 * Returns an instance for a Dicom attribute value with a given {@link Class} as value type.
	 * <p>
	 * The passed in object <code>v</code> can be either an instance of the requested value class or a {@link Code}. If the
	 * requested value class is {@link Integer}, a <code>String</code> (e.g. Dicom IS or DS) can be passed in. The requested type must not hold extra information like Dicom value ranges. Other than these types, no other conversions are allowed (even though an object could be an instance of the requested class).
	 * <p>
	 * For {@link Enum} types, an enum constant's name or its Dicom string must be passed in (e.g. Dicom SH attribute).
	 * <p>
	 * Dates are assumed to be Dicom date or Dicom date code values. They are returned as instances of {@link Date} and must
	 * not hold additional information like Dicom date ranges. Unparsable dates are returned as <code>null</code>.
	 * 
	 * @param <T>
	 *            the value type
	 * @param v
	 *            the value as object
	 * @param valueClass
	 *            the value class to map to
	 * @return the instance of the specified value class
	 * @throws Exception
	 *             if an error occurred
	 */
	public static <T> T convert(Object v, Class<T> valueClass) throws Exception {
		// v must not be null: every branch calls v.getClass() or v.toString(), which throws
		// NullPointerException.
		if (String.class.isAssignableFrom(valueClass)) {
			if (Code.class.isAssignableFrom(v.getClass()))
				return (T) ((Code) v).getCodeValue();
			else
				return (T) v.toString();
		}
		else if (Integer.class.isAssignableFrom(valueClass)) {
			// Integer.valueOf accepts only an optional sign and digits, so "12.5" or " 7" throws
			// NumberFormatException.
			if (Integer.class.isAssignableFrom(v.getClass()))
				return (T) v;
			else if (Code.class.isAssignableFrom(v.getClass()))
				return (T) Integer.valueOf(((Code) v).getCodeValue());
			else
				return (T) Integer.valueOf(v.toString());
		}
		else if (Date.class.isAssignableFrom(valueClass)) {
			if (Date.class.isAssignableFrom(v.getClass()))
				return (T) v;
			else if (Code.class.isAssignableFrom(v.getClass())) {
				try {
					// A parse failure is logged and returned as null rather than thrown, so
					// callers of the date branch must handle null.
					return (T) DateUtils.parseDA(null, ((Code) v).getCodeValue(), true);
				} catch (Exception e) {
					log.warn("Unparsable date", e);
					return null;
				}
			}
			else {
				try {
					return (T) DateUtils.parseDA(null, v.toString(), true);
				} catch (Exception e) {
					log.warn("Unparsable date", e);
					return null;
				}
			}
		}
		else if (Enum.class.isAssignableFrom(valueClass)) {
			if (valueClass.isAssignableFrom(v.getClass()))
				return (T) v;
			else if (Code.class.isAssignableFrom(v.getClass())) {
				Code c = (Code) v;

				String s = c.getCodeValue();
				for (Object o : valueClass.getEnumConstants())
				{
					// Constants implementing DicomEnum are matched by their code; other enums are
					// matched by comparing the constant name with the code value.
					if (TeachingFilePropertyValue.DicomEnum.class.isAssignableFrom(o.getClass()))
					{
						if (c.equals(((TeachingFilePropertyValue.DicomEnum) o).toDicomCode()))
							return (T) o;
					}
					else if (((Enum<?>) o).name().equals(s))
						return (T) o;
				}
			}
			else {
				for (Object o : valueClass.getEnumConstants())
				{
					// There is no else: a DicomEnum string that fails to match falls through to
					// the name test, so PatientSex accepts both "F" and "Female".
					if (TeachingFilePropertyValue.DicomEnum.class.isAssignableFrom(valueClass))
					{
						if (v.toString().equals(((TeachingFilePropertyValue.DicomEnum) o).toDicomString()))
							return (T) o;
					}
					if (((Enum<?>) o).name().equals(v.toString()))
						return (T) o;
				}
			}

			// Unlike PatientSex.fromDicomString, which maps unknown strings to Unknown, an
			// unmatched enum value throws here.
			throw new ClassCastException("Unable to cast enum (" + valueClass + "): No enum constant found for name '"
					+ v.toString() + "'!");
		}
		else throw new ClassCastException("Unable to cast from class " + v.getClass() + " to class " + valueClass);
	}

	/**
	 * Queries the given node with a given Teaching File object specifying the selected attributes for this query in
	 * {@linkplain TeachingFile#toQueryDataset()}.
	 * 
	 * @param node
	 *            the node
	 * @param match
	 *            the Teaching File used as match in the query
	 * @return a list of Teaching Files, empty list if no Teaching Files have been found
	 * @throws Exception
	 *             if the query failed for some reason
	 */
	public static Collection<TeachingFile<TeachingFile.ObjectReference>> query(AbstractDicomDataInfoNode node, TeachingFile<?> match)
			throws Exception {
		// The match dataset is built before connecting, so building it cannot leave a connection
		// open.
		Attributes dataset = match.toQueryDataset();
		DicomCompositeCFindSCU cfind = new DicomCompositeCFindSCU(node.getDicomNode(),
				DicomCompositeCFindSCU.DefaultStandardQueryClassUIDs);
		try {
			cfind.connect();
			List<Attributes> result = cfind.cFind(dataset);

			// A null result is reported as an immutable empty list, while found results come back
			// in a mutable list.
			if (result != null) {
				Collection<TeachingFile<TeachingFile.ObjectReference>> tfs = new ArrayList<TeachingFile<TeachingFile.ObjectReference>>();
				for (Attributes o : result)
					tfs.add(TeachingFile.fromDatasetQuery(o, node));
				return tfs;
			}
			else return Collections.emptyList();
		}
		finally {
			// Runs even when connect, cFind or converting a result row throws, so the connection
			// is always released.
			cfind.close();
		}
	}

	/**
	 * Returns an instance for a Dicom attribute value with a given {@link Class} as value type.
	 * <p>
	 * The passed in object <code>v</code> can be either an instance of the requested value class or a {@link Code}. If the
	 * requested value class is {@link Integer}, a <code>String</code> (e.g. Dicom IS or DS) can be passed in. The requested type must not hold extra information like Dicom value ranges. Other than these types, no other conversions are allowed (even though an object could be an instance of the requested class).
	 * <p>
	 * For {@link Enum} types, an enum constant's name or its Dicom string must be passed in (e.g. Dicom SH attribute).
	 * <p>
	 * The value class {@link IKeyword} is mapped to a keyword which has a full keyword instance. The mapping to an actual
	 * keyword takes place using the {@link IKeywordProvider} specified.
	 * <p>
	 * Dates are assumed to be Dicom date or Dicom date code values. They are returned as instances of {@link Date} and must
	 * not hold additional information like Dicom date ranges.
	 * <p>
	 * If a keyword provider is not <code>null</code> but no keyword can be found for some identifier, a new keyword instance
	 * is created. Further conversions are only allowed in special cases.
	 * <ul>
	 * <li>If <code>v</code> is a <code>Code</code>, a new Code keyword is created.
	 * <li>If <code>v</code> is not a <code>Code</code>, a new Text keyword is created.
	 * </ul>
	 * 
	 * @param <T>
	 *            the value type
	 * @param v
	 *            the value as object
	 * @param valueClass
	 *            the value class to map to
	 * @param keywordProvider
	 *            the keyword provider
	 * @return the instance of the specified value class
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public static <T> T convert(Object v, Class<T> valueClass, IKeywordProvider keywordProvider) throws Exception {
		// This path never returns null: the provider is asked first (it may be null), and if it
		// finds nothing a new Code or Text keyword is created from v.
		if (IKeyword.class.isAssignableFrom(valueClass)) {
			if (IKeyword.class.isAssignableFrom(v.getClass()))
				return (T) v;
			else if (Code.class.isAssignableFrom(v.getClass())) {
				IKeyword keyword = null;
				if (keywordProvider != null)
					keyword = keywordProvider.findKeyword((Code) v);
				if (keyword == null)
					keyword = Keyword.createCode((Code) v);

				return (T) keyword;
			}
			else {
				IKeyword keyword = null;
				if (keywordProvider != null)
					keyword = keywordProvider.findKeyword(v.toString());
				if (keyword == null)
					keyword = Keyword.createText(v.toString());

				return (T) keyword;
			}
		}
		else return convert(v, valueClass);
	}

	public static List<TeachingFileProperty<?>> extractProperties(Collection<TeachingFileConfigProperty> props) {
		// A null or empty input returns an immutable empty list; otherwise the result keeps the
		// input's iteration order.
		if (props != null && !props.isEmpty()) {
			List<TeachingFileProperty<?>> list = new ArrayList<TeachingFileProperty<?>>(props.size());
			for (TeachingFileConfigProperty p : props)
				list.add(p.getProperty());
			return list;
		}
		else return Collections.emptyList();
	}

}

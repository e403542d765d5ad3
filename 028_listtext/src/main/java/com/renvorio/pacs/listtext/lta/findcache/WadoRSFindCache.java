/*
 * Expands a study into object infos by fetching the study's DICOM JSON metadata over HTTP from the
 * node behind the study's source, checking it against the study already known, and building series
 * and object infos from it. expandStudy runs fetchJson, then isValid on the first returned
 * dataset, then createSeries; a null result means no usable metadata was found. JSonCallback
 * gathers the datasets that the streaming JSON reader emits. createSeries mutates the study by
 * replacing its children with the newly built series.
 */
package com.renvorio.pacs.listtext.lta.findcache;

import com.renvorio.pacs.data.dicom.WADOUtils;
import com.renvorio.pacs.data.dicom.comm.DicomCFindConst;
import com.renvorio.pacs.data.dicom.node.DicomNodeTypeUtils;
import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.data.shared.lw.DataInfoFactoryProvider;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IDataInfoFactory;
import com.renvorio.pacs.data.shared.lw.IDataInfoRetriever;
import com.renvorio.pacs.data.shared.lw.IDataInfoSource;
import com.renvorio.pacs.data.shared.lw.IDataProviderIdentifier;
import com.renvorio.pacs.data.shared.lw.ILoadableInfo;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.logging.ALogger;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.json.Json;
import javax.json.stream.JsonParser;

import org.apache.commons.collections4.CollectionUtils;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.IDWithIssuer;
import org.dcm4che3.data.PersonName;
import org.dcm4che3.data.Tag;
import org.dcm4che3.json.JSONReader;

public class WadoRSFindCache implements IFindCache {

	private static final ALogger LOGGER = ALogger.getLogger(WadoRSFindCache.class);

	private IDataInfoFactory diFact = DataInfoFactoryProvider.getInstance();

	/**
	 * Path templates filled by MessageFormat in fetchJson: {0} becomes the node's called AE title
	 * and {1} the study UID.
	 */
	private static final String LEGACY_CACHE_ADDRESS = "Cache/studies/{1}/metadata";
	private static final String DEFAULT_WADO_RS_URL = "dicomweb/exp/{0}/rs/studies/{1}/metadata";

	@Override
	public List<IObjectInfo> expandStudy(IStudyInfo study) throws Throwable {
		IDataInfoSource source = study.getSource();
		IDataProviderIdentifier identifier = source.getIdentifier();

		// Only sources whose provider type matches this one identifier are handled; every other
		// source falls through to the null return.
		if (identifier.getType().equals("AGFADICOMWADO")) {
			// fetchJson yields null for a non-200 response or a missing content type, which lands
			// in the "not found" branch here.
			List<Attributes> datasets = fetchJson(identifier, study.getStudyUID());

			if (datasets != null && !datasets.isEmpty()) {
				if (isValid(study, datasets)) {
					LOGGER.info("Found valid cache entry:{}", study.getKey());
					return createSeries(study, datasets, source.getRetriever());
				} else {
					LOGGER.info("Found not valid cache entry:{}", study.getKey());
				}
			} else {
				LOGGER.info("Study not found in cache {}", study.getKey());
			}
		}

		return null;
	}

	/**
	 * Only the first dataset is compared, standing in for the whole study: instance count, at
	 * least one shared patient ID with issuer, study UID, then patient name; any mismatch or
	 * name-parsing error gives false.
	 */
	private boolean isValid(IStudyInfo study, List<Attributes> datasets) {
		Attributes oneObject = datasets.get(0);

		// A null private creator makes equalValues compare just this tag, e.g. a study holding 120
		// while the metadata says 118 fails here.
		if (!study.getAttributes().equalValues(oneObject, null, Tag.NumberOfStudyRelatedInstances)) {
			LOGGER.info("Different number of objects {},{}", oneObject.getInt(Tag.NumberOfStudyRelatedInstances, 0),
					study.getInt(Tag.NumberOfStudyRelatedInstances));
			return false;
		}

		Set<IDWithIssuer> oldPids = IDWithIssuer.pidsOf(study.getPatient().getAttributes());

		Set<IDWithIssuer> newPids = IDWithIssuer.pidsOf(oneObject);

		if (!CollectionUtils.containsAny(oldPids, newPids)) {
			LOGGER.info("No match on patient IDs");
			return false;
		}

		if (!Objects.equals(study.getStudyUID(), oneObject.getString(Tag.StudyInstanceUID))) {
			LOGGER.info("Study UID differ");
			return false;
		}

		try {
			PersonName patientName1 = new PersonName(study.getPatient().getAttributes().getString(Tag.PatientName),
					true);
			PersonName patientName2 = new PersonName(oneObject.getString(Tag.PatientName), true);
			if (Objects.equals(patientName1, patientName2)) {
				return true;
			} else {
				LOGGER.info("Patient name differ: {},{}", patientName1, patientName2);
				return false;
			}
		} catch (Exception e) {
			LOGGER.warn("Error on parsing names", e);
			return false;
		}
	}

	/**
	 * Groups datasets by SeriesInstanceUID: the first dataset of each UID builds a series info
	 * from series-level tags plus nested sequence tags, and every dataset becomes an object info
	 * under its series, with locations set on both through the retriever.
	 */
	private List<IObjectInfo> createSeries(IStudyInfo study, List<Attributes> result, IDataInfoRetriever retriever)
			throws Throwable {
		Map<String, IDataInfo> seriesMap = new HashMap<>();
		List<IObjectInfo> objects = new ArrayList<>(1024);

		MethodHandles.Lookup lookup = MethodHandles.lookup();
		MethodType mt = MethodType.methodType(void.class, ILoadableInfo.class, Attributes.class);
		// Resolved on the retriever's runtime class; if that class has no accessible
		// setLocations(ILoadableInfo, Attributes), findVirtual throws and the whole expansion
		// fails.
		MethodHandle mh = lookup.findVirtual(retriever.getClass(), "setLocations", mt);

		for (Attributes el : result) {
			String seriesUID = el.getString(Tag.SeriesInstanceUID);
			IDataInfo serie = seriesMap.get(seriesUID);
			if (serie == null) {
				Attributes seriesAttribute = new Attributes(el, DicomCFindConst.SERIES_TAGS);
				for (int[] tags : DicomCFindConst.SERIES_NESTED_TAGS) {
					seriesAttribute.addSelected(el, tags[0]);
				}
				serie = diFact.createSeriesInfo(study, seriesAttribute, seriesUID);
				study.addChild(serie);
				// Called with null attributes, so the retriever gets no extra dataset for
				// locations.
				mh.invoke(retriever, serie, (Void) null);

				seriesMap.put(seriesUID, serie);
			}

			// Series attributes were already copied from this dataset above, so removing the
			// merged tags here strips them only from the object's own attributes.
			for (int i : DicomCFindConst.SERIES_MERGED_TAGS) {
				el.remove(i);
			}
			IObjectInfo object = diFact.createObjectInfo((ISeriesInfo) serie, el, el.getString(Tag.SOPInstanceUID));
			serie.addChild(object);
			mh.invoke(retriever, object, (Void) null);

			objects.add(object);
		}
		// Series were already added one by one during the loop; resetting and re-adding the map's
		// values leaves each series once, in HashMap order rather than arrival order.
		study.resetChildren();
		study.addChildren(seriesMap.values());
		return objects;
	}

	private List<Attributes> fetchJson(IDataProviderIdentifier identifier, String studyUID) throws Exception {

		IDicomNode node = (IDicomNode) identifier;
		String uri = identifier.getPropertiesOwner().properties().getProperty("wadoURI");
		// String.replace swaps every occurrence of "wado" in the configured URI, choosing the
		// template by the node's archive type.
		uri = uri.replace("wado", DicomNodeTypeUtils.isCurrentDeepUnityArchive(node) ? DEFAULT_WADO_RS_URL : LEGACY_CACHE_ADDRESS);
		final URL url = WADOUtils.makeURL(node, MessageFormat.format(uri, node.getCalledAET(), studyUID));
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod("GET");
		connection.setRequestProperty("accept", "application/dicom+json");
		connection.setRequestProperty("accept-encoding", "gzip");
		connection.connect();

		int code = connection.getResponseCode();
		if (code == HttpURLConnection.HTTP_OK) {
			String contentType = connection.getHeaderField("content-type");

			if (contentType == null) {
				return null;
			}
			// E.g. "application/dicom+json; charset=UTF-8" splits into two parts and the second,
			// split on "=", gives "UTF-8"; with no parameter the platform default charset is used.
			String[] contentTypes = contentType.split(";");
			Charset charset = Charset.defaultCharset();
			if (contentTypes.length > 1) {
				charset = Charset.forName(contentTypes[1].split("=")[1]);
			}
			// The body is read as gzip only when the response declares gzip encoding, otherwise
			// it is read as is.
			try (InputStream zipStream = "gzip".equalsIgnoreCase(connection.getContentEncoding())
					? new GZIPInputStream(new BufferedInputStream(connection.getInputStream(), 65536))
					: new BufferedInputStream(connection.getInputStream(), 65536);
					InputStreamReader ireader = new InputStreamReader(zipStream, charset);) {
				JsonParser parser = Json.createParser(ireader);

				JSONReader reader = new JSONReader(parser);
				JSonCallback callback = new JSonCallback();

				// Each dataset in the JSON array is handed to the callback as it is parsed, so the
				// result list is complete only after this returns.
				reader.readDatasets(callback);

				return callback.getResult();
			} finally {
				// The connection is released whether reading succeeded or threw.
				connection.disconnect();
			}
		} else {
			// Any non-200 status is reported the same as an empty response: null, with no
			// exception.
			return null;
		}
	}

	/**
	 * Keeps datasets in the order the reader delivers them, so the first element is the one
	 * isValid checks.
	 */
	private static class JSonCallback implements JSONReader.Callback {
		private List<Attributes> result = new ArrayList<>(2048);

		@Override
		public void onDataset(Attributes fmi, Attributes dataset) {
			// keep the transfer syntax of the file meta information in the dataset
			if (fmi != null) {
				dataset.addSelected(fmi, Tag.TransferSyntaxUID);
			}

			result.add(dataset);
		}

		public List<Attributes> getResult() {
			return result;
		}
	}

}

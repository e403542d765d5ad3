/*
 * Represents a series reported as newly added, for display in a list of modified series with an
 * icon, a label and the ADDED state. createList pulls the series-level infos out of a list of
 * object infos, wraps each one and sorts them newest first. The icon is rendered from one object
 * of the series through a token owner. The description comes from evaluating the label against the
 * series attributes through an inner evaluation context.
 */
package com.renvorio.pacs.impaxee.glue.monitoring;

import com.renvorio.pacs.base.util.DateTimeUtils;
import com.renvorio.pacs.base.util.Dcm4cheUtils;
import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.glue.data.ImpaxEETokenData;
import com.renvorio.pacs.impaxee.gui.DisplaySetLabelUtils;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.CompareUtils;
import com.dordarex.base.data.TokenData;
import com.dordarex.base.data.TokenOwner;
import com.dordarex.util.expressions.IEvaluableData;
import com.dordarex.util.expressions.IEvaluablePrivateData;
import com.dordarex.util.expressions.IEvaluationContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

import javax.swing.JComponent;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

class AdditionalSeries implements IModifiedSeries {
	private static final ALogger LOGGER = ALogger.getLogger(AdditionalSeries.class);
	
	private final ISeriesInfo seriesInfo;
	
	private AdditionalSeries(final ISeriesInfo seriesInfo) {
		this.seriesInfo = seriesInfo;
	}
	
	static List<AdditionalSeries> createList(final List<IObjectInfo> objectInfos) {
		List<ISeriesInfo> series = DataInfoUtilities.getLevel(objectInfos, ISeriesInfo.class);
		List<AdditionalSeries> result = new ArrayList<AdditionalSeries>(series.size());
		for(ISeriesInfo seriesInfo : series) {
			result.add(new AdditionalSeries(seriesInfo));
		}
		Collections.sort(result, new AdditionalSeriesComparator());
		return result;
	}
	
	@Override
	public JComponent getIcon() {
		List<IObjectInfo> objects = DataInfoUtilities.getLevel(seriesInfo, IObjectInfo.class);
		IObjectInfo objectInfo;
		// The config picks either the first object or the middle one. With 5 objects the middle
		// index is 5/2 = 2, and with 4 objects it is also 2. The series must hold at least one
		// object, or get throws.
		if(Config.impaxee.jvision.SEQLABEL.UseFirstImagesForTokens.get()) {
			objectInfo = objects.get(0);
		}
		else {
			objectInfo = objects.get(objects.size()/2);
		}
		return DisplaySetLabelUtils.getIcon(new ObjectInfoTokenOwner(objectInfo), null);
	}

	@Override
	public Collection<ModifiedSeriesState> getStates() {
		return EnumSet.of(ModifiedSeriesState.ADDED);
	}

	@Override
	public String getDescription() {
		return DisplaySetLabelUtils.getLabel(new SeriesEvaluationContext());
	}
	
	private static class ObjectInfoTokenOwner implements TokenOwner {
		private final IObjectInfo objectInfo;
		
		ObjectInfoTokenOwner(IObjectInfo objectInfo) {
			this.objectInfo = objectInfo;
		}

		public TokenData getTokenData() {
			return new ImpaxEETokenData(objectInfo, 0);
		}
	}
	
	/**
	 * This is an inner class so that the resolve methods can read the enclosing series's
	 * attributes. It serves as both the context and its own data, and it has no visual part.
	 */
	private class SeriesEvaluationContext implements IEvaluationContext, IEvaluableData {

		public IEvaluableData getData() {
			return this;
		}

		public IEvaluablePrivateData getVisual() {
			return null;
		}

		public String resolveString(final int tag) {
			return seriesInfo.getString(tag);
		}

		public String[] resolveStrings(final int tag) {
			return seriesInfo.getAttributes().getStrings(tag);
		}

		public Attributes resolveStringEnhanced(final int[] tagPath, final int tag) {
			return Dcm4cheUtils.getNestedDataset(tagPath, seriesInfo.getAttributes(), false);
		}
		
	}
	
	private static class AdditionalSeriesComparator implements Comparator<AdditionalSeries> {

		@Override
		public int compare(AdditionalSeries series1, AdditionalSeries series2) {
			Date date1;
			Date date2;
			String uid1 = series1.seriesInfo.getStudyUID();
			String uid2 = series2.seriesInfo.getStudyUID();
			// Series of the same study are ordered by series date/time, with the series UID as
			// tie-breaker. Series of different studies are ordered by their studies' date/time,
			// and the study UIDs still held in uid1 and uid2 break ties.
			if(CompareUtils.equals(uid1, uid2)) {
				date1 = getSeriesDateTime(series1.seriesInfo);
				date2 = getSeriesDateTime(series2.seriesInfo);
				uid1 = series1.seriesInfo.getSeriesUID();
				uid2 = series2.seriesInfo.getSeriesUID();
			}
			else {
				date1 = DateTimeUtils.getStudyDateTime(series1.seriesInfo.getStudy());
				date2 = DateTimeUtils.getStudyDateTime(series2.seriesInfo.getStudy());
			}
			int result = 0;
			// If either date is missing, the dates are skipped and the UIDs alone decide.
			if(date1 != null && date2 != null) {
				result = date2.compareTo(date1);	// More recent series before older ones.
			}
			if(result == 0) {
				// The UIDs are also compared in reverse, so ties sort in descending order as well.
				result = CompareUtils.compareAdvanced(uid2, uid1);
			}
			return result;
		}
		
		private static Date getSeriesDateTime(ISeriesInfo series) {
			try {
				// Tag.SeriesDateAndTime asks dcm4che to combine the series date and time into one
				// Date. A parse failure is logged at info level and treated as having no date.
				return series.getAttributes().getDate(Tag.SeriesDateAndTime);
			}
			catch(Exception e) {
				LOGGER.info("Parsing series date/time failed.", e);
				return null;
			}
		}
	}
}

/*
 * Supplies derived values, rather than stored tags, to expression evaluation. resolveString
 * recognises two names, case-insensitively. IMAGE_DIMENSION gives the field of view in whole
 * millimetres, computed from the Rows, Columns and PixelSpacing attributes. MR_DURATION gives the
 * seconds between acquisition and content date-time. Each attribute is fetched from the wrapped
 * data through resolveStringEnhanced, and any missing input makes the result null.
 */
package com.dordarex.jvision.overlay.demographics;

import com.dordarex.util.expressions.IEvaluableData;
import com.dordarex.util.expressions.IEvaluablePrivateData;

import java.util.Date;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class MappingEvaluable implements IEvaluablePrivateData {
	public static final String TAG_PREFIX = "CALC";
	public static final String IMAGE_DIMENSION = "IMAGE_DIMENSION";
	public static final String MR_DURATION = "MR_DURATION";

	private final IEvaluableData data;

	MappingEvaluable(IEvaluableData data) {
		this.data = data;
	}

	@Override
	public Object resolveString(String tag) {
		if (IMAGE_DIMENSION.equalsIgnoreCase(tag)) {
			String fieldOfView = getFieldOfView();
			if (fieldOfView != null) {
				return fieldOfView;
			}
		} else if (MR_DURATION.equalsIgnoreCase(tag)) {
			Double durationTime = calcDurationTime();
			if (durationTime != null) {
				return durationTime;
			}
		}
		return null;
	}

	private String getFieldOfView() {
		Integer rows = resolveInt(Tag.Rows);
		Integer cols = resolveInt(Tag.Columns);
		// PixelSpacing holds row spacing first and then column spacing, so index 1 scales columns
		// and index 0 scales rows.
		double pixelSpacing[] = resolveDoubles(Tag.PixelSpacing);
		if (rows == null || cols == null || pixelSpacing == null || pixelSpacing.length < 2) {
			return null;
		}

		// Rounded half up; for example 512 columns at 0.4 give 205, and 256 rows at 0.4 give 102,
		// for "205 x 102".
		int xps = (int) ((cols * pixelSpacing[1]) + 0.5);
		int yps = (int) ((rows * pixelSpacing[0]) + 0.5);

		StringBuilder fov = new StringBuilder();
		fov.append(xps);
		fov.append(" x ");
		fov.append(yps);
		return fov.toString();
	}

	private Double calcDurationTime() {
		Date contentTime = resolveDate(Tag.ContentDate, Tag.ContentTime);
		Date acquisitionTime = resolveDate(Tag.AcquisitionDate, Tag.AcquisitionTime);
		if (contentTime == null || acquisitionTime == null) {
			return null;
		}
		long timeDifferenceInMillis = contentTime.getTime() - acquisitionTime.getTime();
		// Differences of 100 ms or less, including negative ones, count as no duration; for
		// example 2500 ms is returned as 2.5.
		if (timeDifferenceInMillis > 100) {
			return timeDifferenceInMillis / 1000.0;
		}
		return null;
	}

	private Date resolveDate(int dateTag, int timeTag) {
		Date date = resolveDate(dateTag);
		Date time = resolveDate(timeTag);
		if (date == null || time == null) {
			return null;
		}
		// Combines the date and time by adding their millisecond values.
		return new Date(date.getTime() + time.getTime());
	}

	private Date resolveDate(int tag) {
		Attributes value = data.resolveStringEnhanced(null, tag);
		if (value != null) {
			return value.getDate(tag);
		}
		return null;
	}

	private double[] resolveDoubles(int tag) {
		Attributes value = data.resolveStringEnhanced(null, tag);
		if (value != null) {
			return value.getDoubles(tag);
		}
		return null;
	}

	private Integer resolveInt(int tag) {
		Attributes value = data.resolveStringEnhanced(null, tag);
		if (value != null) {
			return value.getInt(tag, 0);
		}
		return null;
	}

}

package com.renvorio.pacs.listtext.lta.reports;

import com.renvorio.pacs.tools.CompareUtils;

import java.util.Comparator;

/**
 * Factory for {@link Comparator}s of {@link IReport}s.
 *
 */
public class ReportComparatorFactory {

	private static final ReportComparatorFactory INSTANCE = new ReportComparatorFactory();

	private ReportComparatorFactory() {
	}

	/**
	 * Returns the singleton instance.
	 *
	 * @return the factory instance.
	 */
	public static ReportComparatorFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * Creates and returns a {@link Comparator} to use for sorting of {@link IReport}s.
	 *
	 * @return the created {@link Comparator}.
	 */
	public Comparator<IReport> createReportComparator() {
		return new DefaultComparator();
	}

	/**
	 * Abstract base class for report {@link Comparator}s.
	 *
	 */
	private static abstract class AbstractComparator implements Comparator<IReport> {

		/*
		 * (non-Javadoc)
		 *
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		@Override
		public int compare(IReport o1, IReport o2) {
			// Only the group decides here: radiology reports sort before all others. Two reports
			// in the same group compare equal, so subclasses can add tie-breakers.
			boolean isRadiologyReport1 = isRadiologyReport(o1);
			boolean isRadiologyReport2 = isRadiologyReport(o2);

			// Radiology reports are sorted first
			if (!isRadiologyReport1 && isRadiologyReport2) {
				return 1;
			}
			else if (isRadiologyReport1 && !isRadiologyReport2) {
				return -1;
			}

			return 0;
		}

		/**
		 * Checks whether the specified report is a radiology report.
		 *
		 * @param report
		 *            report to check.
		 *
		 * @return <b>true</b> if the specified report is a radiology report,<br>
		 *         otherwise <b>false</b>.
		 */
		private boolean isRadiologyReport(IReport report) {
			ReportType type = report.getType();
			// Dose, teaching file and mammo preprocessing reports are outside this group and sort
			// after it.
			if (ReportType.OrbisReport.equals(type)
					|| ReportType.CDAReport.equals(type)
					|| ReportType.PDFReport.equals(type)
					|| ReportType.StructuredReport.equals(type)) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Default implementation of the {@link Comparator} interface.
	 */
	private static class DefaultComparator extends AbstractComparator {

		/*
		 * (non-Javadoc)
		 *
		 * @see com.renvorio.pacs.listtext.lta.reports.ReportComparatorFactory.
		 * AbstractComparator#compare(com.renvorio.pacs.listtext.lta.reports.IReport,
		 * com.renvorio.pacs.listtext.lta.reports.IReport)
		 */
		@Override
		public int compare(IReport o1, IReport o2) {
			// The same instance returns 0 before any getter is called.
			if (o1 == o2) {
				return 0;
			}
			int _return = super.compare(o1, o2);

			if (_return != 0) {
				return _return;
			}
			// Negated, so newer reports come first within a group; a report created later sorts
			// before an older one.
			_return = -CompareUtils.compareAdvanced(o1.getCreationDateTime(),
					o2.getCreationDateTime());

			if (_return == 0) {
				// Only on equal creation times does verification state break the tie, also in
				// reverse order.
				return -CompareUtils.compareAdvanced(o1.getVerificationState(),
						o2.getVerificationState());
			}
			return _return;
		}
	}
}

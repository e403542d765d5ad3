package com.renvorio.pacs.listtext.lta.reports.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The HTML of a structured report after its dates are put in the local form.
 */
class EnhancedHTMLStructuredReportViewTest {

	@Test
	void aDateThatDoesNotParseIsShownOnceInPlace() {
		// "2024-13-45" has month 13 and does not parse. It stays as written, tags included, and
		// appears only once.
		assertEquals("<p>Date: <DATE>2024-13-45</DATE>, seen by Dr. A</p>",
				EnhancedHTMLStructuredReportView.doDatePostProcessing("<p>Date: <DATE>2024-13-45</DATE>, seen by Dr. A</p>"));
	}
}

/*
 * Checks StudyAgeChecker.isOldStudy against a scripted age limit given in hours. Setup joins the
 * viewer platform, declares the priors hook extension point, loads the age-check settings and then
 * replaces the script. The script gives five years for CT and 1e9 hours otherwise. study() builds
 * a study from two dynamic proxies carrying only a study date and one modality.
 */
package com.dordarex.jvision.patinfo.studies;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordarex.base.data.IStudyData;
import com.dordarex.jvision.ViewerTestPlatform;
import com.renvorio.pacs.base.BaseTestPlatform;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.listtext.lta.priors.IPriorsHook;

import java.lang.reflect.Proxy;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Set;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The old-study warning: the configured age script runs in the JavaScript engine the bundle
 * brings (Java 17 has none), with the study in scope, and gives the age limit in hours.
 */
class StudyAgeCheckerTest {

	@BeforeAll
	static void settings() throws Exception {
		ViewerTestPlatform.join();
		BaseTestPlatform.declare(IPriorsHook.EXT_PT);
		Config.impaxee.jvision.LOADING.StudyAgeCheck.Script.get(); // the settings are read on first use
		// 24 * 365 * 5 = 43,800 hours, about five years without leap days. 1e9 hours lies far
		// beyond any real study age.
		Config.impaxee.jvision.LOADING.StudyAgeCheck.Script.set("Study.isModality('ct') ? 24 * 365 * 5 : 1e9");
	}

	private static IStudyData study(LocalDate date, String modality) {
		Attributes attributes = new Attributes();
		// BASIC_ISO_DATE writes yyyyMMdd, the DICOM DA form.
		attributes.setString(Tag.StudyDate, VR.DA, date.format(DateTimeFormatter.BASIC_ISO_DATE));
		// Answers only getModalitiesInStudy, with a one-element set; every other method of the
		// proxy returns null.
		IStudyInfo info = (IStudyInfo) Proxy.newProxyInstance(StudyAgeCheckerTest.class.getClassLoader(),
				new Class<?>[] { IStudyInfo.class },
				(proxy, method, args) -> "getModalitiesInStudy".equals(method.getName()) ? Set.of(modality) : null);
		// getQueryObject gives the modality proxy, and getDicomObject gives the attributes holding
		// the study date; all else returns null.
		return (IStudyData) Proxy.newProxyInstance(StudyAgeCheckerTest.class.getClassLoader(),
				new Class<?>[] { IStudyData.class }, (proxy, method, args) -> "getQueryObject".equals(method.getName()) ? info
						: "getDicomObject".equals(method.getName()) ? attributes : null);
	}

	@Test
	void studiesOlderThanTheScriptedLimitAreOld() {
		// Six years exceeds 43,800 hours, so the study is old. This needs the script's lowercase
		// 'ct' to match the study's "CT".
		assertTrue(StudyAgeChecker.isOldStudy(study(LocalDate.now().minusYears(6), "CT")));
		assertFalse(StudyAgeChecker.isOldStudy(study(LocalDate.now().minusYears(4), "CT")));
		// Six years is far below the 1e9-hour limit that the script gives modalities other than
		// CT.
		assertFalse(StudyAgeChecker.isOldStudy(study(LocalDate.now().minusYears(6), "MR")));
	}
}

/*
 * Checks how the hanging editor's copy of a user-defined protocol runtime behaves. One test builds
 * a protocol with one snapshot and round-trips it through XML with no access authorization. It
 * then copies its runtime and hands the copy back through initFrom, and expects save to write an
 * authorization into the protocol. The other test shows that a runtime made by the copy
 * constructor holds no protocol of its own, so save returns false. container() provides a study
 * and patient from dynamic proxies that return fixed values, so the runtime can be built without
 * real data.
 */
package com.renvorio.pacs.impaxee.hanging.runtime;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordarex.config.xml.minijaxb.XmlLoader;
import com.dordarex.config.xml.minijaxb.XmlSaver;
import com.dordarex.jvision.ViewerTestPlatform;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.renvorio.pacs.impaxee.hanging.impl.SimpleStudyContainer;
import com.renvorio.pacs.impaxee.hanging.model.xml.ConditionalHanging;
import com.renvorio.pacs.impaxee.hanging.model.xml.HangingApplicability;
import com.renvorio.pacs.impaxee.hanging.model.xml.HangingDefinition;
import com.renvorio.pacs.impaxee.hanging.model.xml.HangingProtocol;
import com.renvorio.pacs.impaxee.hanging.model.xml.Layout;
import com.renvorio.pacs.impaxee.hanging.model.xml.Snapshot;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Capturing a snapshot sends a user-defined protocol to the hanging editor
 * (HangingUtil.editUserDefinedHanging), which works on a copy of the protocol's runtime and, on OK,
 * gives the copy back to the runtime, which saves it into the protocol.
 */
class HangingEditorCopyTest {

	@BeforeAll
	static void platform() throws Exception {
		ViewerTestPlatform.join();
	}

	@Test
	void protocolImportedWithoutAccessAuthorizationGoesThroughTheEditor() throws Exception {
		// A protocol with one snapshot and empty applicability, layout and conditional hanging,
		// and no access authorization set.
		HangingProtocol written = new HangingProtocol();
		written.setName("Imported");
		written.setHangingApplicability(new HangingApplicability());
		HangingDefinition definition = new HangingDefinition();
		Snapshot snapshot = new Snapshot("1");
		snapshot.setLayout(new Layout());
		snapshot.setConditionalHanging(new ConditionalHanging());
		definition.addSnapshot(snapshot);
		written.setHangingDefinition(definition);
		// as an .AGH file without a <hangingAccessAuthorization> element is read
		HangingProtocol imported = (HangingProtocol) new XmlLoader().load(new XmlSaver(written).toXmlString(), HangingProtocol.class);
		assertNull(imported.getHangingAccessAuthorization());
		// The runtime wraps the imported protocol with a one-study container; the third argument
		// is null.
		UserDefinedHangingProtocolRuntime runtime = new UserDefinedHangingProtocolRuntime(container(), imported, null);

		UserDefinedHangingProtocolRuntime copy = new UserDefinedHangingProtocolRuntime(runtime);

		// The copy has an access authorization although the protocol it came from has none.
		assertNotNull(copy.getHangingAccessAuthorization());
		// Handing the copy back is what saves it into the imported protocol, as the editor does on
		// OK.
		runtime.initFrom(copy);
		assertTrue(runtime.save());
		// After the save, the protocol itself now carries an access authorization.
		assertNotNull(imported.getHangingAccessAuthorization());
	}

	@Test
	void theEditorsCopyHoldsNoProtocolAndIsNotSaved() throws Exception {
		HangingProtocol protocol = new HangingProtocol();
		protocol.setName("Mine");
		protocol.setHangingDefinition(new HangingDefinition());
		UserDefinedHangingProtocolRuntime copy = new UserDefinedHangingProtocolRuntime(
				new UserDefinedHangingProtocolRuntime(container(), protocol, null));

		// The copy holds no protocol, so saving it writes nothing and returns false.
		assertFalse(copy.save());
	}

	/** The base study of one patient. */
	private static SimpleStudyContainer container() {
		// The study proxy answers getDateString with an empty string and getIdentifier with
		// "study"; any other boolean method returns false, and anything else returns null.
		IStudyDataGroup study = (IStudyDataGroup) Proxy.newProxyInstance(IStudyDataGroup.class.getClassLoader(),
				new Class<?>[] { IStudyDataGroup.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getDateString":
						return "";
					case "getIdentifier":
						return "study";
					default:
						return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
					}
				});
		// The patient proxy answers boolean methods with false and int methods with 0, so
		// primitive results are never unboxed from null.
		IPatientRepresentation patient = (IPatientRepresentation) Proxy.newProxyInstance(
				IPatientRepresentation.class.getClassLoader(), new Class<?>[] { IPatientRepresentation.class },
				(proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE
						: method.getReturnType() == int.class ? Integer.valueOf(0) : null);
		// The study is the container's base study, and the patient is set on the container
		// afterwards.
		SimpleStudyContainer container = new SimpleStudyContainer(study);
		container.setPatientRepresentation(patient);
		return container;
	}
}

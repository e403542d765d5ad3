package com.renvorio.pacs.impaxee.sessions;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

/**
 * A session is saved from copies of its displays (cloneForSave); a display restored from a saved
 * session must be written back the same.
 */
class SessionDisplayTest {

	@Test
	void restoredDisplayIsCopiedForSaveWithItsMarkedIndexes() throws IOException {
		ISessionDisplaySet displaySet = displaySet();
		// The cast to the runtime type selects this constructor for the null argument.
		SessionDisplay saved = new SessionDisplay((SessionSnapshotRuntime) null);
		saved.setSessionDisplaySet(displaySet);
		// Set directly; these indexes must survive write, read and cloneForSave.
		saved.seqObjIndexesMarked = new int[] { 2, 5 };
		byte[] stream = write(saved);

		// Reading resolves the display set from the given array.
		SessionDisplay restored = read(stream, new ISessionDisplaySet[] { displaySet });
		SessionDisplay copy = restored.cloneForSave();
		// The copy must write the same bytes as the display it was read from, so a restored
		// session saves unchanged.
		assertArrayEquals(stream, write(copy));
		assertEquals(restored, copy);
		// Equal displays must also have equal hash codes.
		assertEquals(restored.hashCode(), copy.hashCode());

		// a display whose display set is no longer there
		SessionDisplay unmatched = read(stream, new ISessionDisplaySet[0]);
		// Without a matching display set, cloneForSave still keeps the marked indexes.
		assertArrayEquals(new int[] { 2, 5 }, unmatched.cloneForSave().seqObjIndexesMarked);
	}

	private static byte[] write(SessionDisplay display) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		display.write(new DataOutputStream(bytes));
		return bytes.toByteArray();
	}

	private static SessionDisplay read(byte[] stream, ISessionDisplaySet[] displaySets) throws IOException {
		return new SessionDisplay(new DataInputStream(new ByteArrayInputStream(stream)), displaySets, null, null);
	}

	/** A display set whose copy for save is a new object with the same UID. */
	private static ISessionDisplaySet displaySet() {
		// Proxies compare by identity, and cloneForSave returns a new proxy with the same UID.
		return (ISessionDisplaySet) Proxy.newProxyInstance(ISessionDisplaySet.class.getClassLoader(),
				new Class<?>[] { ISessionDisplaySet.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getSessionSeqUID":
						return "1.2.3";
					case "cloneForSave":
						return displaySet();
					case "hashCode":
						// Needed because the default branch would return null for the int hashCode
						// and throw. Identity makes a proxy equal only to itself.
						return Integer.valueOf(System.identityHashCode(proxy));
					case "equals":
						return Boolean.valueOf(proxy == args[0]);
					default:
						return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
					}
				});
	}
}

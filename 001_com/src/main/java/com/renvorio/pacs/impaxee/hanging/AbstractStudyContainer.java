/*
 * Base for study containers that hold a base study group, give each instance a short unique hex
 * id, and answer tag lookups by delegating to that base study. A context ID passed at construction
 * marks the container as loaded from RIS, and it can be taken only once and only within a short
 * validity window.
 */
package com.renvorio.pacs.impaxee.hanging;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.PrivateTagDictionary;

import java.util.concurrent.atomic.AtomicLong;

import org.dcm4che3.data.Attributes;

public abstract class AbstractStudyContainer implements IStudyContainer {

	private static final AtomicLong counter = new AtomicLong(1000);
	private final static long CONTEXT_VALIDITY = Product.isRunningAutoTests() ? 1000 : 5000;

	protected IStudyDataGroup baseStudy;

	/**
	 * The counter starts at 1000 and is incremented first, so the first container gets 1001, which
	 * is "3e9" in hex; AtomicLong keeps ids distinct across threads.
	 */
	private final String id = Long.toHexString(counter.incrementAndGet());
	private String contextID;
	private long contextTimeStamp;
	private boolean loadedFromRIS;

	public AbstractStudyContainer(String contextID) {
		this.contextID = contextID;
		this.loadedFromRIS = contextID != null;
		this.contextTimeStamp = System.currentTimeMillis();
	}

	@Override
	public IStudyDataGroup getBaseStudy() {
		return baseStudy;
	}

	@Override
	public void cleanUp() {
		baseStudy = null;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getIndexStringOfStudyByStudyInstanceUID(String studyInstanceUID) {
		return Integer.toString(getIndexOfStudyByStudyInstanceUID(studyInstanceUID));
	}

	@Override
	public String getPreferredHangingID() {
		return null;
	}

	@Override
	public String getAndResetContextID() {
		String result = contextID;
		contextID = null;
		// The field is cleared before the age check, so a second call returns null. Example: a
		// container built at time t and read at t+3000 ms returns its ID normally, but returns
		// null under auto tests, where the window is 1000 ms.
		if (System.currentTimeMillis() - contextTimeStamp < CONTEXT_VALIDITY) {
			return result;
		}
		return null;
	}

	@Override
	public String[] resolveStrings(int tag) {
		return getBaseStudy().resolveStrings(tag);
	}

	@Override
	public Attributes resolveStringEnhanced(int[] tagPath, int tag) {
		return getBaseStudy().resolveStringEnhanced(tagPath, tag);
	}

	@Override
	public String resolveString(int tag) {
		// Two tags are answered locally with the relevant prior count; every other tag goes to the
		// base study, so baseStudy must be set.
		if (tag == -65525 || tag == PrivateTagDictionary.patientNumberOfLoadedStudiesTag) {
			return Integer.toString(getRelevantPriorCount());
		}
		return getBaseStudy().resolveString(tag);
	}

	@Override
	public String toString() {
		return "Container:" + baseStudy;
	}

	@Override
	public boolean isLoadedFromRIS() {
		return loadedFromRIS;
	}
}

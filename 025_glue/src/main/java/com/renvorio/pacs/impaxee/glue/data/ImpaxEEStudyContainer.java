/*
 * Holds the base study of a hanging plus an ordered array of relevant priors, each kept as a
 * study-info entry paired with its loaded data group once loaded. Priors are registered with
 * setPriors or addPrior and loaded lazily through loadRelevantPrior, which runs a LoadCommand per
 * prior. updateLoadedPriors can drop loaded data and mark a prior so that plain loads skip it
 * until addPriorAndLoad registers it again. Lookups use one index scheme: 0 for the base study and
 * i + 1 for the prior at array slot i. A read/write lock guards the priors array, and cleanUp
 * nulls it.
 */
package com.renvorio.pacs.impaxee.glue.data;

import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.glue.cycling.LoadCommand;
import com.renvorio.pacs.impaxee.hanging.AbstractStudyContainer;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.renvorio.pacs.impaxee.hanging.StudyType;
import com.renvorio.pacs.listtext.lta.grouping.IStudyInfoGroup;
import com.renvorio.pacs.logging.ALogger;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.collections4.CollectionUtils;

public class ImpaxEEStudyContainer extends AbstractStudyContainer {

	private static final ALogger LOG = ALogger.getLogger(ImpaxEEStudyContainer.class);

	/**
	 * Pairs a prior's study info with its loaded data group, which stays null until
	 * loadRelevantPrior fills it. The unloaded flag, set by updateLoadedPriors and cleared by
	 * addPrior, makes loadRelevantPrior return null instead of loading again.
	 */
	private static class Prior {
		public IStudyDataGroup loaded;
		public IStudyInfoGroup study;
		private volatile boolean unloaded = false;

		public Prior(IStudyInfoGroup study, IStudyDataGroup loaded) {
			this.loaded = loaded;
			this.study = study;
		}
	}

	private IPatientRepresentation patient = null;
	private Prior[] priors = null;
	private String preferedHanging = null;
	/**
	 * Guards replacement and reordering of the priors array. Writers acquire it only through
	 * obtainWriteLock's timed try.
	 */
	private ReadWriteLock lock = new ReentrantReadWriteLock();

	private boolean isStudyAgeCheckEnabled = true;

	private static final DataManager DATA_MANAGER = DataManager.getInstance();

	/**
	 * Constructor.
	 * 
	 * @param baseStudy        Initial study the hanging is created with.
	 * @param preferredHanging ID of the preferred hanging.
	 * @param hangingKey       Context ID passed to the base container.
	 */
	public ImpaxEEStudyContainer(IStudyDataGroup baseStudy, String preferredHanging, String hangingKey) {
		super(hangingKey);
		this.baseStudy = baseStudy;
		this.preferedHanging = preferredHanging;
	}

	public IPatientRepresentation getPatientRepresentation() {
		return patient;
	}

	public void setPatientRepresentation(IPatientRepresentation patient) {
		this.patient = patient;
	}

	/**
	 * Replaces any earlier priors with fresh unloaded entries in list order. An empty list gives a
	 * zero-length array, so counts become 0 rather than relying on a null array.
	 */
	public void setPriors(List<IStudyInfoGroup> relevantPriors) {

		boolean hasWriteLock = obtainWriteLock();

		try {
			priors = new Prior[relevantPriors.size()];
			for (int i = 0; i < relevantPriors.size(); i++) {
				priors[i] = new Prior(relevantPriors.get(i), null);
			}
		} finally {
			if (hasWriteLock) {
				lock.writeLock().unlock();
			}
		}
	}

	/**
	 * Registers the prior, or finds the existing entry with the same identifier, and loads it
	 * interactively. Because addPrior clears the unloaded flag, this also reloads a prior that
	 * updateLoadedPriors had dropped.
	 */
	public void addPriorAndLoad(IStudyInfoGroup prior) {
		int priorIndex = addPrior(prior);
		loadRelevantPrior(priorIndex, true);
	}

	/**
	 * Returns the slot of the prior, matched by identifier. A duplicate keeps its slot and loaded
	 * data and only has its unloaded flag reset. A new prior is appended by copying the array one
	 * slot longer, so existing indices stay valid.
	 */
	private int addPrior(IStudyInfoGroup newPrior) {
		boolean hasWriteLock = obtainWriteLock();
		try {
			if (this.priors == null) {
				priors = new Prior[1];
				priors[0] = new Prior(newPrior, null);
				return 0;
			}

			for (int i = 0; i < priors.length; i++) {
				if (priors[i].study.getIdentifier().equals(newPrior.getIdentifier())) {
					priors[i].unloaded = false;
					return i;
				}
			}
			priors = Arrays.copyOf(priors, priors.length + 1);
			priors[priors.length - 1] = new Prior(newPrior, null);
			return priors.length - 1;
		} finally {
			if (hasWriteLock) {
				lock.writeLock().unlock();
			}
		}
	}

	/**
	 * Checks the base study first, then every registered prior's study info, whether or not that
	 * prior is loaded.
	 */
	public boolean hasStudyGroupWithIdentifier(String studyGroupIdentifier) {
		if (baseStudy.getIdentifier().equals(studyGroupIdentifier)) {
			return true;
		}

		if (priors != null) {
			for (Prior el : priors) {
				if (el != null && el.study.getIdentifier().equals(studyGroupIdentifier)) {
					return true;
				}
			}
		}

		return false;
	}

	public boolean hasStudyWithStudyInstanceUID(String studyInstanceUID) {
		if (baseStudy.containsStudyWithStudyInstanceUID(studyInstanceUID)) {
			return true;
		}

		if (priors != null) {
			for (Prior el : priors) {
				if (el != null && el.study.containsStudyWithStudyInstanceUID(studyInstanceUID)) {
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public IStudyInfoGroup getPriorInfo(int priorIndex) {
		return priors[priorIndex].study;
	}

	@Override
	public int getRelevantPriorCount() {
		if (priors == null) {
			return 0;
		}
		return priors.length;
	}

	/**
	 * Counts only priors whose data group is set, so this can be lower than getRelevantPriorCount.
	 */
	@Override
	public int getLoadedPriorCount() {
		if (priors == null) {
			return 0;
		}

		final Lock latch = this.lock.readLock();
		latch.lock();

		try {
			int count = 0;
			for (Prior el : priors) {
				if (el.loaded != null) {
					++count;
				}
			}
			return count;
		} finally {
			latch.unlock();
		}
	}

	public boolean isPriorLoaded(int priorIndex) {
		return priors[priorIndex].loaded != null;
	}

	public IStudyDataGroup loadRelevantPrior(int idx) {
		return loadRelevantPrior(idx, false);
	}

	/**
	 * Returns null for a missing array, an index past the end, or a prior marked unloaded.
	 * Otherwise it loads the prior on first use and caches the result in the entry. A
	 * NullPointerException raised during the lookup or load is logged and turned into null.
	 */
	private IStudyDataGroup loadRelevantPrior(int idx, boolean isInteractive) {
		final Lock latch = this.lock.readLock();
		latch.lock();
		try {
			if (this.priors == null || this.priors.length < idx + 1) {
				return null;
			}
			Prior prior = this.priors[idx];
			if (prior.loaded == null) {
				if (prior.unloaded) {
					return null;
				}
				prior.loaded = loadStudy(prior.study, isInteractive);
			}
			return this.priors[idx].loaded;
		} catch (NullPointerException e) {
			LOG.info("Priors loaded during patient removal");
			return null;
		} finally {
			latch.unlock();
		}
	}

	/**
	 * newIndex is a slot in the priors array, not the offset-by-one index from getIndexOf…; the
	 * two entries are swapped, so moving C to slot 0 in [A, B, C] gives [C, B, A]. An unknown
	 * identifier or a slot outside 0..length-1 throws IllegalArgumentException.
	 */
	public synchronized void reorderStudyGroup(String studyGroupIdentifier, int newIndex) {
		boolean hasWriteLock = obtainWriteLock();

		try {
			int location = -1;
			for (int i = 0; i < priors.length; i++) {
				if (priors[i].study.getIdentifier().equals(studyGroupIdentifier)) {
					location = i;
					break;
				}
			}

			if (location < 0 || newIndex < 0 || newIndex > priors.length - 1) {
				throw new IllegalArgumentException();
			}

			Prior newMainPrior = priors[location];
			priors[location] = priors[newIndex];
			priors[newIndex] = newMainPrior;
		} finally {
			if (hasWriteLock) {
				lock.writeLock().unlock();
			}
		}
	}

	/**
	 * Runs every step of a prior load command, places the result in the image area, and returns
	 * the first study group produced, or null when the command yields none.
	 */
	private IStudyDataGroup loadStudy(IStudyInfoGroup studyInfoGroup, boolean isInteractive) {
		LoadCommand command = LoadCommand.createLoadCommandForPrior(studyInfoGroup, isInteractive);
		command.performAllSteps();
		List<IStudyDataGroup> studies = command.getStudies();
		command.addToImageArea();

		return CollectionUtils.isEmpty(studies) ? null : studies.get(0);
	}

	/**
	 * For priors [A, B] with the UID inside B, the loop matches at i = 1 and returns 2. A UID in
	 * the base study returns 0, and -1 means it was not found.
	 */
	@Override
	public int getIndexOfStudyByStudyInstanceUID(String studyInstanceUID) {
		if (baseStudy.containsStudyWithStudyInstanceUID(studyInstanceUID)) {
			return 0;
		}

		if (priors != null) {
			for (int i = 0; i < priors.length; ++i) {
				if (priors[i].study.containsStudyWithStudyInstanceUID(studyInstanceUID)) {
					return i + 1;
				}
			}
		}

		return -1;
	}

	public int getIndexOfStudyGroupByIdentifier(String identifier) {
		if (baseStudy.getIdentifier().equals(identifier)) {
			return 0;
		}

		if (priors != null) {
			for (int i = 0; i < priors.length; ++i) {
				if (priors[i].study.getIdentifier().equals(identifier)) {
					return i + 1;
				}
			}
		}

		return -1;
	}

	public String getPreferredHangingID() {
		return preferedHanging;
	}

	@Override
	public void cleanUp() {
		boolean hasLock = obtainWriteLock();
		try {
			priors = null;
			patient = null;
			super.cleanUp();
		} finally {
			if (hasLock) {
				lock.writeLock().unlock();
			}
		}
	}

	/**
	 * Waits at most 100 ms. On timeout or interrupt it returns false, and callers then run their
	 * body without the write lock and skip the unlock.
	 */
	private boolean obtainWriteLock() {
		try {
			Lock latch = this.lock.writeLock();
			return latch.tryLock(100, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
		}
		return false;
	}

	/**
	 * Any loaded prior whose data group contains none of the given UIDs loses its data and is
	 * flagged unloaded. An empty set therefore drops every loaded prior.
	 */
	public synchronized void updateLoadedPriors(Set<String> studyInstanceUIDs) {
		if (priors != null) {
			for (int i = 0; i < priors.length; i++) {
				if (priors[i].loaded != null && !containsStudyWithStudyInstanceUID(priors[i].loaded, studyInstanceUIDs)) {
					priors[i].unloaded = true;
					priors[i].loaded = null;
				}
			}
		}
	}

	private boolean containsStudyWithStudyInstanceUID(IStudyDataGroup group, Set<String> studyInstanceUIDs) {
		for (String studyInstanceUID : studyInstanceUIDs) {
			if (group.containsStudyWithStudyInstanceUID(studyInstanceUID)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A merged study is reported as MERGED before position is considered. Otherwise the type comes
	 * from the container index: 0 for the base study, i + 1 for priors, and -1 when absent.
	 */
	public StudyType getStudyTypeByStudyInstanceUID(String studyInstanceUID) {
		if (DATA_MANAGER.isStudyMerged(DATA_MANAGER.getStudyByStudyInstanceUID(studyInstanceUID))) {
			return StudyType.MERGED;
		}
		return StudyType.getStudyType(getIndexOfStudyByStudyInstanceUID(studyInstanceUID));
	}

	public StudyType getStudyGroupTypeByIdentifier(String identifier) {
		if (DATA_MANAGER.isStudyGroupMerged(DATA_MANAGER.findStudyGroupByIdentifier(identifier))) {
			return StudyType.MERGED;
		}
		return StudyType.getStudyType(getIndexOfStudyGroupByIdentifier(identifier));
	}

	public boolean isStudyAgeCheckEnabled() {
		return isStudyAgeCheckEnabled;
	}

	public void disableStudyAgeCheck() {
		this.isStudyAgeCheckEnabled = false;
	}

	/**
	 * Only loaded priors are searched, and the match uses the loaded group's identifier, so a
	 * registered but unloaded prior yields null.
	 */
	public IStudyDataGroup findStudyGroupByIdentifier(String identifier) {
		if (baseStudy.getIdentifier().equals(identifier)) {
			return baseStudy;
		}

		if (priors != null) {
			for (Prior prior : priors) {
				if (prior.loaded != null && prior.loaded.getIdentifier().equals(identifier)) {
					return prior.loaded;
				}
			}
		}
		return null;
	}
}

/*
 * Split-and-sort runtime for sessions. It does no splitting of its own: it holds display sets in
 * the order they are added, pairs each with a SessionDisplaySet, and records the studies they
 * belong to. Display sets arrive through addDisplaySet, addSessionDisplaySet or addDisplaySets and
 * leave through removeDisplaySet or removeStudy. Listener callbacks from the patient
 * representation are routed into those same add and remove paths. splitAndSortSingleStudy,
 * addSeries and getKeyImageDisplaySet do no work.
 */
package com.renvorio.pacs.impaxee.splitsort.runtime;

import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.sessions.SessionDisplaySet;
import com.renvorio.pacs.impaxee.splitsort.SplitAndSortChangeSet;
import com.renvorio.pacs.impaxee.splitsort.model.ISplitAndSortDisplaySetListener;
import com.renvorio.pacs.impaxee.splitsort.model.xml.SplitAndSort;
import com.dordarex.base.data.ISeriesData;
import com.dordarex.base.data.IStudyData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SessionSplitAndSortRuntime extends AbstractSplitAndSortRuntime implements
		ISplitAndSortDisplaySetListener
{
	

	private List<IDisplaySet> displaySets;
	public List<SessionDisplaySet> sessionDisplaySets = new ArrayList<>();
	/**
	 * Studies in first-added order; addDisplaySets checks it to skip display sets from studies
	 * already recorded.
	 */
	private Set<IStudyData> usedStudies = new LinkedHashSet<>();
	
	public SessionSplitAndSortRuntime(IPatientRepresentation patientRepresentation)
	{
		super(patientRepresentation);

		this.displaySets = new ArrayList<IDisplaySet>();
	}
	
	@Override
	public void addDisplaySet(IDisplaySet displaySet)
	{
		// The live display set is wrapped at once, so its main frames are captured now.
		addDisplaySetImpl(displaySet, new SessionDisplaySet(displaySet, this));
	}

	public Iterable<IStudyData> getStudies(){
		return usedStudies;
	}
	
	/**
	 * Linear scan comparing each recorded study's key with the given one.
	 */
	public boolean hasStudies(String studyKey)
	{
		for (IStudyData studyData : usedStudies)
		{
			if(studyData.getKey().equals(studyKey))
			{
				return true;
			}
		}
		return false;
	}
	
	private void addDisplaySetImpl(IDisplaySet displaySet, SessionDisplaySet sessionDisplaySet)
	{
		// A display set whose getOneObject is null is still added but records no study.
		if (displaySet.getOneObject()!=null) {
			// Two getParent steps lead from the object through its series up to the study.
			usedStudies.add(displaySet.getOneObject().getParent().getParent());
		}
		
		displaySets.add(displaySet);
		sessionDisplaySets.add(sessionDisplaySet);
		
		// Listeners are notified once for each display set, with a single-element list.
		fireDisplaySetsAdded(Collections.singletonList(displaySet));
	}

	/**
	 * Session runtimes never split a study or add series; addSeries returns null instead of a
	 * change set.
	 */
	@Override
	public void splitAndSortSingleStudy(IStudyData studyData, SplitAndSort splitAndSort)
	{

	}

	@Override
	public SplitAndSortChangeSet addSeries(Collection<ISeriesData> ids)
	{
	
		return null;
	}

	@Override
	public IDisplaySet getDisplaySetAt(int position)
	{

		// A position that is negative or past the end gives null instead of an exception.
		if (position < 0 || position >= this.displaySets.size())
		{
			return null;
		}
		return this.displaySets.get(position);
	}

	@Override
	public IDisplaySet getDisplaySetByID(int id)
	{
		
		// Linear search by numeric ID; returns the first match, or null if none matches.
		for (IDisplaySet displaySet : this.displaySets)
		{
			if (id == displaySet.getID())
			{
				return displaySet;
			}
		}
		return null;
	}

	@Override
	public IDisplaySet getKeyImageDisplaySet(IStudyData iStudyData)
	{
		return null;
	}

	@Override
	public int getDisplaySetPosition(IDisplaySet displaySet)
	{
		// Returns -1 when the display set is not held; indexOf matches with equals.
		return displaySets.indexOf(displaySet);
	}

	@Override
	public int getDisplaySetCount()
	{
		
		return this.displaySets.size();
	}

	@Override
	public IDisplaySet[] getDisplaySets()
	{
		
		return this.displaySets.toArray(new IDisplaySet[displaySets.size()]);
	}

	/**
	 * Display sets with no object are dropped entirely. Each kept one gets a SessionDisplaySet at
	 * once, but the display-set list is only extended through the engine call. The loop itself
	 * records no studies, so several sets from one new study all pass the filter.
	 */
	public void addDisplaySets(IDisplaySet[] displaySetsToAdd)
	{
		List<IDisplaySet> filteredDisplaySetsToAdd = new ArrayList<>(); 
		for(IDisplaySet ds : displaySetsToAdd)
		{
			if(ds.getOneObject()!=null)
			{//filter out study duplicates
				if(!usedStudies.contains(ds.getOneObject().getParent().getParent()))
				{
					filteredDisplaySetsToAdd.add(ds);
					sessionDisplaySets.add(new SessionDisplaySet(ds, this));
				}
			}
		}
		
		// The live displaySets list is passed itself, together with the filtered additions.
		SplitAndSortEngine.getInstance().addDisplaySets(this.displaySets, filteredDisplaySetsToAdd);
	}

	@Override
	public void displaySetsRemoved(IDisplaySet[] removedDisplaySets)
	{
		for(IDisplaySet ds : removedDisplaySets)
		{
			removeDisplaySet(ds);
		}
	}

	@Override
	public void displaySetAdded(IPatientRepresentation pr, List<IDisplaySet> addedDisplaySet)
	{
	
		// The listener's list is converted to an array and goes through the same filtering path.
		addDisplaySets(addedDisplaySet.toArray(new IDisplaySet[addedDisplaySet.size()]));
	}

	@Override
	public void removeDisplaySet(IDisplaySet displaySet)
	{
		// Only the first session entry that wraps this exact instance, matched by reference, is
		// removed.
		Iterator<SessionDisplaySet> iter = sessionDisplaySets.iterator();
		while (iter.hasNext())
		{
			SessionDisplaySet sesDisplaySet = iter.next();
			if (displaySet == sesDisplaySet.getDisplaySet())
			{
				iter.remove();
				break;
			}
		}
		
		
		// The list removal matches with equals; usedStudies is left unchanged, and listeners get a
		// single-element list.
		displaySets.remove(displaySet);
		fireDisplaySetsRemoved(Collections.singletonList(displaySet));
	}
	
	public void addSessionDisplaySet(SessionDisplaySet sessionDisplaySet)
	{
			// A session whose display set has no frames is skipped, so nothing is added and no
			// event is fired.
			if (sessionDisplaySet.getDisplaySet().getFrameCount()!=0) {
				addDisplaySetImpl(sessionDisplaySet.getDisplaySet(),sessionDisplaySet);
				
			}
	}
	
	public void removeSessionDisplaySet(SessionDisplaySet sessionDisplaySet)
	{
		removeDisplaySet(sessionDisplaySet.getDisplaySet());
	}
	
	/**
	 * Does nothing unless the study was recorded. Otherwise it drops the session entries and
	 * display sets of that study and passes those display sets to DataManager.
	 */
	public void removeStudy(IStudyData key)
	{
		if(usedStudies.remove(key))
		{
			Iterator<SessionDisplaySet> iter =  sessionDisplaySets.iterator();
			while(iter.hasNext())
			{
				// Matches the key against each display set's study with equals.
				if(key.equals(iter.next().getDisplaySet().getStudy()))
				{
					iter.remove();							
				}
			}
			
			List<IDisplaySet> dataToRemove = new ArrayList<>();
			Iterator<IDisplaySet> iter2 =  displaySets.iterator();
			while(iter2.hasNext())
			{
				IDisplaySet displaySet = iter2.next();
				if(key.equals(displaySet.getStudy()))
				{
					dataToRemove.add(displaySet);
					// The display set is removed from the list directly, so this method raises no
					// fireDisplaySetsRemoved event.
					iter2.remove();							
				}
			}
		
			DataManager.getInstance().removeDisplaySet(dataToRemove.toArray(new IDisplaySet[dataToRemove.size()]),true);
			
		}
	}
	
	@Override
	public List<String> getStudyOrdering()
	{
		// Adjacent display sets of the same study collapse into one entry. Example: study UIDs A,
		// A, B, A give [A, B, A], so a study whose sets are not adjacent appears more than once.
		List<String> studies = new ArrayList<>();
		String studyUID="";
		for(IDisplaySet displaySet : displaySets)
		{
			if(!studyUID.equals(displaySet.getStudyUID()))
			{
				studyUID=displaySet.getStudyUID();
				studies.add(studyUID);
			}
		}
		return studies;
	}
}

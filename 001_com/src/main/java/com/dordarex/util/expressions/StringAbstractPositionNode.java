/*
 * Builds a sorted list with one representative frame object per display set of the patient behind
 * the evaluated data, for position-based comparisons. prepare evaluates the string expression into
 * a tag number. prepareCollectionForComparison parses that number, gathers display sets through
 * the getDisplaySets overloads and sorts by that tag. The overloads climb parent links from
 * whatever data is being evaluated, then look up the patient's display sets through the
 * DataManager singleton.
 */
package com.dordarex.util.expressions;

import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.hanging.IStudyContainer;
import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.renvorio.pacs.impaxee.splitsort.DisplaySetComparator;
import com.renvorio.pacs.impaxee.splitsort.FrameObjectDataComparator;
import com.renvorio.pacs.impaxee.splitsort.model.xml.SortField;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.PrivateTagDictionary;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IImageObjectData;
import com.dordarex.base.data.IPatientData;
import com.dordarex.base.data.ISeriesData;
import com.dordarex.base.data.IStudyData;
import com.dordarex.jvision.main.DisplaySetEvaluable;
import com.dordarex.util.expressions.impl.ImpaxEETagNumberFetcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class StringAbstractPositionNode implements BooleanNode, CompareOperation
{

  protected List<IFrameObjectData> prepare(IEvaluationContext ec, StringNode expression)
  {
    // The expression is evaluated with a tag-number fetcher instead of ec, so the result is a tag
    // number as text, not a tag value.
    String tagString = expression.evaluate(new ImpaxEETagNumberFetcher());

    return prepareCollectionForComparison(tagString, ec);
  }

  public List<IFrameObjectData> prepareCollectionForComparison(String tagString, IEvaluationContext ec)
  {
    List<IFrameObjectData> fodsComparison = new ArrayList<IFrameObjectData>();
    Integer tag;

    try
    {
      tag = Integer.valueOf(tagString);
    } catch (NumberFormatException nfe)
    {
      // A non-numeric tag string returns null, not an empty list, so callers must check for null.
      return null;
    }

    // For these two number-of-images tags the display sets themselves are ordered, and the
    // frame-object sort at the end is skipped.
    boolean needsSortingOnDisplaySets = tag == PrivateTagDictionary.displaySetNumberOfImagesTag || tag == PrivateTagDictionary.seriesNumberOfImagesTag;

    final SortField sortField = new SortField();
    sortField.setTag(tag);
    final SortField[] sortFields = new SortField[] {
        sortField };

    IDisplaySet[] displaySets = getDisplaySets(ec.getData());
    if (displaySets != null)
    {
      if (needsSortingOnDisplaySets)
      {
        // Arrays.asList is backed by the array, so sorting sets reorders displaySets in place and
        // the loop below walks them in sorted order.
        List<IDisplaySet> sets = Arrays.asList(displaySets);
        Collections.sort(sets, new DisplaySetComparator(sortFields));
      }

      for (IDisplaySet ds : displaySets)
      {
        // Display sets with no object are skipped, so the list can hold fewer entries than there
        // are display sets.
        IFrameObjectData fod = ds.getOneObject();
        if (fod != null)
        {
          fodsComparison.add(ds.getOneObject());
        }
      }
    }

    if (!needsSortingOnDisplaySets)
    {
      // This won't sort display sets/series numbers, hence sort before
      Collections.sort(fodsComparison, new FrameObjectDataComparator(sortFields));
    }
    // An empty list is returned when no display sets could be found.
    return fodsComparison;
  }

  private IDisplaySet[] getDisplaySets(IEvaluableData evaluableData)
  {
    // Each branch climbs parent links to an ancestor and recurses on it, and a type that matches
    // no branch yields null.
    if (evaluableData instanceof IFrameObjectData)
    {
      IFrameObjectData fodPassed = (IFrameObjectData) evaluableData;
      return getDisplaySets(fodPassed.getMainFrame().getParent().getParent().getParent());
    }

    if (evaluableData instanceof ISeriesData)
    {
      ISeriesData seriesData = (ISeriesData) evaluableData;
      return getDisplaySets(seriesData.getParent().getParent());
    }

    if (evaluableData instanceof IStudyData)
    {
      return getDisplaySets(((IStudyData) evaluableData).getParent());
    }
    if (evaluableData instanceof IStudyDataGroup)
    {
      return getDisplaySets(((IStudyDataGroup) evaluableData).getPatient());
    }

    if (evaluableData instanceof DisplaySetEvaluable)
    {
      DisplaySetEvaluable displaySetEvaluable = (DisplaySetEvaluable) evaluableData;
      IStudyContainer studyContainer = displaySetEvaluable.getStudyContainer();
      IStudyDataGroup studyData = studyContainer.getBaseStudy();
      // With no base study this falls through to the remaining checks instead of returning.
      if (studyData != null) return getDisplaySets(studyData);
    }

    if (evaluableData instanceof IImageObjectData)
    {
      IImageObjectData iod = (IImageObjectData) evaluableData;
      return getDisplaySets(iod.getParent().getParent().getParent());
    }

    return null;
  }

  private IDisplaySet[] getDisplaySets(IPatientData patientData)
  {
    // The patient key selects the representation, and an unknown key gives null display sets.
    IPatientRepresentation patientRepresentation = DataManager.getInstance().getPatientRepresentation(
        patientData.getKey());
    if (patientRepresentation != null)
    {
      return patientRepresentation.getDecompositionRuntime().getDisplaySets();
    }
    return null;
  }

}

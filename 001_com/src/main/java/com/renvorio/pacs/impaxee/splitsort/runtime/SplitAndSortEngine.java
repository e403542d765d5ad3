/*
 * Groups the frames of a set of series into display sets, and decides how images inside a display
 * set and the display sets themselves are ordered, using the conditional criteria from the
 * split-and-sort registry. split builds a string key for every frame from split tags chosen per
 * series and collects frames with equal keys into one array. splitPresortData then sorts each
 * array by the image sort fields. Each criterion list is walked in order: a matching criterion
 * adds its fields, a non-matching one adds its else fields, and the list's default criterion
 * counts only when no other criterion applied. The defaults are found once in the constructor and
 * shared by all later calls on the singleton.
 */
package com.renvorio.pacs.impaxee.splitsort.runtime;

import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.primitives.ArrayIntList;
import com.renvorio.pacs.impaxee.descriptors.Descriptor;
import com.renvorio.pacs.impaxee.descriptors.DescriptorRegistry;
import com.renvorio.pacs.impaxee.hanging.model.xml.Condition;
import com.renvorio.pacs.impaxee.hanging.model.xml.ReferencedDescriptor;
import com.renvorio.pacs.impaxee.splitsort.DisplaySetComparator;
import com.renvorio.pacs.impaxee.splitsort.FrameObjectDataComparator;
import com.renvorio.pacs.impaxee.splitsort.model.xml.AbstractConditionalCriterion;
import com.renvorio.pacs.impaxee.splitsort.model.xml.ConditionalSortDisplaySetsCriterion;
import com.renvorio.pacs.impaxee.splitsort.model.xml.ConditionalSortImagesCriterion;
import com.renvorio.pacs.impaxee.splitsort.model.xml.ConditionalSplitCriterion;
import com.renvorio.pacs.impaxee.splitsort.model.xml.SortField;
import com.renvorio.pacs.impaxee.splitsort.model.xml.SplitAndSort;
import com.renvorio.pacs.impaxee.splitsort.model.xml.SplitField;
import com.renvorio.pacs.impaxee.splitsort.registry.SplitSortRegistry;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IDataObject;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IImageObjectData;
import com.dordarex.base.data.IObjectData;
import com.dordarex.base.data.ISeriesData;
import com.dordarex.base.data.Orientation;
import com.dordarex.jvision.main.DisplaySetType;
import com.dordarex.util.expressions.DataEvaluationContext;
import com.dordarex.util.expressions.IEvaluationContext;
import com.dordarex.util.expressions.OperatorEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.StandardElementDictionary;
import org.dcm4che3.data.VR;
import org.dcm4che3.util.TagUtils;

public class SplitAndSortEngine {
  private static final ALogger log = ALogger.getLogger(SplitAndSortEngine.class);

  /**
   * Built when the class loads, from whatever split-and-sort definition the registry holds at that
   * moment; getInstance always hands back this one object.
   */
  private static SplitAndSortEngine instance = new SplitAndSortEngine(SplitSortRegistry.getInstance().getSplitAndSort());

  private SplitAndSort splitSort;
  /**
   * Each default field holds the first criterion in its list whose isDefault flag is set, or null
   * when none is flagged. The evaluation loops skip it by identity and apply it only as a
   * fallback.
   */
  private ConditionalSplitCriterion defaultElseSplit = null;
  private ConditionalSortImagesCriterion defaultElseImagesSort = null;
  private ConditionalSortDisplaySetsCriterion defaultElseDisplaySetSort = null;

  public static SplitAndSortEngine getInstance() {
    return instance;
  }

  /**
   * Only the first default per list is kept because of the break. A later criterion also flagged
   * as default is then evaluated like an ordinary criterion.
   */
  protected SplitAndSortEngine(SplitAndSort splitAndSort) {
    splitSort = splitAndSort;

    for (ConditionalSplitCriterion el : splitSort.conditionalSplitCriteria()) {
      if (el.getIsDefault()) {
        defaultElseSplit = el;
        break;
      }
    }

    for (ConditionalSortDisplaySetsCriterion el : splitSort.conditionalSortDisplaySetsCriteria()) {
      if (el.getIsDefault()) {
        defaultElseDisplaySetSort = el;
        break;
      }
    }

    for (ConditionalSortImagesCriterion el : splitSort.conditionalSortImagesCriteria()) {
      if (el.getIsDefault()) {
        defaultElseImagesSort = el;
        break;
      }
    }
  }

  /**
   * Returns one array per display set, each sorted. The order of the arrays themselves follows
   * HashMap iteration in split and is not defined.
   */
  List<IFrameObjectData[]> splitPresortData(Collection<ISeriesData> series) {
    List<IFrameObjectData[]> allDisplaySets = split(series);
    for (IFrameObjectData[] ds : allDisplaySets) {
      sortImageFrames(ds);
    }
    return allDisplaySets;
  }

  /**
   * The sort fields are chosen from frames[0] alone and applied to the whole array, so the array
   * must hold at least one frame or indexing throws.
   */
  public void sortImageFrames(IFrameObjectData[] frames) {
    Arrays.sort(frames, new FrameObjectDataComparator(getImageSortTags(frames[0])));
  }

  /**
   * Fields accumulate in criterion order, so earlier criteria give the more significant sort keys.
   * The flag is set only when a field is actually added, so a matching criterion with no sort
   * fields still lets the default apply.
   */
  public List<SortField> getDSSortTags(IDataObject dataObject) {
    List<SortField> sorts = new ArrayList<>();
    boolean anyCondititionApplied = false;
    boolean debug = log.isDebugEnabled();

    for (ConditionalSortDisplaySetsCriterion el : splitSort.conditionalSortDisplaySetsCriteria()) {
      if (el == defaultElseDisplaySetSort) {
        continue;
      }
      // Uses the display-sort variant of matching, which rewrites equality on modality and SOP
      // class before evaluating.
      if (meetsDisplaySortCriterion(el, dataObject)) {
        if (debug) {
          log.debug(el + " evaluated to true[DS Sort]");
        }
        for (SortField f : el.sortFields()) {
          sorts.add(f);
          anyCondititionApplied = true;
        }
      }
      else if (el.hasElseSortFields()) {
        if (debug) {
          log.debug(el + " evaluated to false[DS Sort]");
        }
        for (SortField f : el.elseSortFields()) {
          sorts.add(f);
          anyCondititionApplied = true;
        }
      }
    }

    // The default's fields are appended only when no other criterion contributed a single field;
    // otherwise the default is ignored entirely.
    if (!anyCondititionApplied && defaultElseDisplaySetSort != null) {
      if (debug) {
        log.debug("No condition applied, default sort[DS Sort]");
      }
      for (SortField f : defaultElseDisplaySetSort.sortFields()) {
        sorts.add(f);
      }
    }
    if (debug) {
      log.debug("Sort displaysets by " + outputSortTags(sorts));
    }
    return sorts;
  }

  /**
   * The data object is an adapter over the series of fod's main frame, so display-set sort
   * criteria see study-wide modalities and SOP classes rather than this frame's own values.
   */
  public DisplaySetComparator getDisplaySetComparator(IFrameObjectData fod,
                                                      boolean isStudyDateTimeComparisonEnabled) {
    List<SortField> sorts = getDSSortTags(new DSSortingAdapter(fod));
    // Up to two leading sort fields are dropped when their tag is one of the two listed values,
    // and only position 0 is checked each time. For example [X, Y, Z] with X and Y both listed
    // becomes [Z]. With only Y listed, nothing is removed, because Y is never at the front.
    if (!isStudyDateTimeComparisonEnabled) {
      if (!sorts.isEmpty()) {
        int tag = sorts.get(0).getTag();
        if (tag == 524320 || tag == 524336) {
          sorts.remove(0);
        }
      }
      if (!sorts.isEmpty()) {
        int tag = sorts.get(0).getTag();
        if (tag == 524320 || tag == 524336) {
          sorts.remove(0);
        }
      }
    }
    return new DisplaySetComparator(sorts.toArray(new SortField[sorts.size()]));
  }

  /**
   * Same accumulation and default rule as getDSSortTags, but each criterion is tested against the
   * frame's main frame with the plain matching variant.
   */
  public List<SortField> getImageSortTags(IFrameObjectData fod) {
    List<SortField> sorts = new ArrayList<>();
    boolean anyCondititionApplied = false;
    boolean debug = log.isDebugEnabled();

    for (ConditionalSortImagesCriterion el : splitSort.conditionalSortImagesCriteria()) {
      if (el == defaultElseImagesSort) {
        continue;
      }
      if (meetsCriterion(el, fod)) {
        if (debug) {
          log.debug(el + " evaluated to true[IM Sort]");
        }
        for (SortField f : el.sortFields()) {
          sorts.add(f);
          anyCondititionApplied = true;
        }
      }
      else if (el.hasElseSortFields()) {
        if (debug) {
          log.debug(el + " evaluated to false[IM Sort]");
        }
        for (SortField f : el.elseSortFields()) {
          sorts.add(f);
          anyCondititionApplied = true;
        }
      }
    }

    if (!anyCondititionApplied && defaultElseImagesSort != null) {
      if (debug) {
        log.debug("No condition applied, default sort[IM Sort]");
      }
      for (SortField f : defaultElseImagesSort.sortFields()) {
        sorts.add(f);
      }
    }
    if (debug) {
      log.debug("Sort display set:" + fod.getSOPInstanceUID() + "(" + fod.getParent().getKey() + ") by "
          + outputSortTags(sorts));
    }
    return sorts;
  }

  /**
   * Renders each field as the TagUtils text of its tag followed by D for descending or A for
   * ascending. Entries are comma-joined and the trailing comma is dropped, giving a string of the
   * form "<tag>A,<tag>D" for two fields.
   */
  private static String outputSortTags(List<SortField> tags) {
    if (CollectionUtils.isEmpty(tags)) {
      return "";
    }
    StringBuilder buf = new StringBuilder();
    for (int i = 0; i < tags.size(); i++) {
      buf.append(TagUtils.toString(tags.get(i).getTag().intValue()));
      buf.append(tags.get(i).getIsDescending() ? 'D' : 'A').append(',');
    }
    // Safe because the empty case returned above, so at least one comma was appended.
    buf.deleteCharAt(buf.length() - 1);
    return buf.toString();
  }

  /**
   * Same joining as outputSortTags but without direction letters; a null or empty list gives an
   * empty string.
   */
  private static String outputTags(ArrayIntList tags) {
    if (tags == null || tags.size() == 0) {
      return "";
    }
    StringBuilder buf = new StringBuilder();
    for (int i = 0; i < tags.size(); i++) {
      buf.append(TagUtils.toString(tags.get(i))).append(',');
    }
    buf.deleteCharAt(buf.length() - 1);
    return buf.toString();
  }

  /**
   * The key map is shared across all series. Frames from different series that produce the same
   * key land in one display set unless the series UID is among the split tags.
   */
  private List<IFrameObjectData[]> split(Collection<ISeriesData> series) {
    boolean logOutput = log.isDebugEnabled();

    Map<String, List<IFrameObjectData>> splits = new HashMap<>();
    for (ISeriesData sd : series) {
      ArrayIntList splitTags = determineSplitTags(sd);
      if (logOutput) {
        log.debug("Splitting serie: " + sd.getKey() + " by " + outputTags(splitTags));
      }
      // Frames are gathered series by series, object by object, frame by frame; that order is kept
      // in each array until the later sort.
      for (IImageObjectData od : sd.getObjects()) {
        for (IFrameObjectData fod : od.frames()) {
          String key = getKey(fod, splitTags);
          List<IFrameObjectData> fods = splits.get(key);
          if (fods == null) {
            fods = new ArrayList<>(64);
            splits.put(key, fods);
          }
          fods.add(fod);
        }
      }
    }
    // Each collected list is copied into an array of exactly its size.
    List<IFrameObjectData[]> result = new ArrayList<>(splits.size());
    for (List<IFrameObjectData> el : splits.values()) {
      IFrameObjectData[] data = new IFrameObjectData[el.size()];
      for (int i = 0; i < data.length; i++) {
        data[i] = el.get(i);
      }
      result.add(data);
    }
    return result;
  }

  /**
   * Values for all split tags are concatenated with no separator, so two different value sequences
   * can produce the same key. For example, "1" then "23" and "12" then "3" both give "123". A tag
   * with no value contributes nothing.
   */
  private String getKey(IFrameObjectData fod, ArrayIntList splitTags) {
    String seriesUID = fod.getMainFrame().getParent().getSeriesInstanceUID();
    String studyUID = fod.getMainFrame().getParent().getParent().getStudyInstanceUID();
    // Capacity is only a size hint of 64 characters per tag.
    StringBuilder buf = new StringBuilder(64 * splitTags.size());
    for (int i = 0; i < splitTags.size(); i++) {
      int tag = splitTags.get(i);
      switch (tag) {
        case -65528: {
          // Orientation
          buf.append(Orientation.getOrientation(fod.getImageInformation()).name());
          break;
        }
        case -65527: {
          // DisplaySetType
          buf.append(DisplaySetType.getDisplaySetType(fod.getImageInformation()).name());
          break;
        }
        // For enhanced objects the value is read from the first item of a nested per-frame
        // sequence. Otherwise it comes from the frame's own DICOM object, and is skipped when
        // absent.
        case 0x00189087: {
          // Enhanced objects carry the value per frame in a nested sequence
          if (fod.isEnhancedSliceObject()) {
            buf.append(getPerFrameFunctionalGroupSequenceNested(fod, 0x00189117, tag));
            break;
          }
          String value = fod.getDicomObject().getString(0x00189087);
          if (value != null) {
            buf.append(value);
          }
          break;
        }
        case 0x0020000D: {
          buf.append(studyUID);
          break;
        }
        case 0x0020000E: {
          buf.append(seriesUID);
          break;
        }
        // Each direction cosine is scaled by 1000 and truncated to int, so 0.70711 becomes 707 and
        // -0.70711 becomes -707. Nearly equal orientations therefore share a key.
        case 0x00200037: {
          double[] orientation = fod.getDicomObject().getDoubles(tag);
          for (int j = 0; orientation != null && j < orientation.length; j++) {
            buf.append((int) (orientation[j] * 1000.0));
          }
          break;
        }
        // These tags are read from the first item of the per-frame sequence under parent tag
        // 0x00209111; an absent value adds an empty string.
        case 0x00209056:
        case 0x00209057:
        case 0x00209128:
        case 0x00209161:
        case 0x00209453: {
          buf.append(
              getPerFrameFunctionalGroupSequenceNested(fod, 0x00209111, tag));
          break;
        }
        case 0x00540010:
        case 0x00540020:
        case 0x00540030:
        case 0x00540050:
        case 0x00540060:
        case 0x00540070:
        case 0x00540090:
        case 0x00540100: {
          // The vector value is looked up for this frame's number. A negative result is treated as
          // absent and adds nothing to the key.
          int nmValue = fod.getImageInformation().getNMVectorValue(tag, fod.getFrameNumber());
          if (nmValue >= 0) {
            buf.append(nmValue);
          }

          break;
        }
        // For tags whose dictionary VR is FD, FL or DS, each value is multiplied by 100 and
        // truncated to long. So 2.567 becomes 256 and 2.561 also becomes 256, grouping values that
        // agree to two decimals. All other VRs append their raw strings.
        default: {
          VR vr = StandardElementDictionary.vrOf(tag, null);
          if (vr == VR.FD || vr == VR.FL || vr == VR.DS) {
            double[] values = fod.getDicomObject().getDoubles(tag);
            if (values != null) {
              for (int j = 0; j < values.length; j++) {
                buf.append((long) (values[j] * 100.0));
              }
            }
          }
          else {
            String[] values = fod.getDicomObject().getStrings(tag);
            if (values != null) {
              for (int j = 0; j < values.length; j++) {
                buf.append(values[j]);
              }
            }
          }
          break;
        }
      }
    }
    return buf.toString();
  }

  /**
   * Reads the tag from the first item only of the given sequence in the frame's per-frame object.
   * Returns an empty string when the sequence is missing or empty, or when the item lacks the tag.
   */
  private String getPerFrameFunctionalGroupSequenceNested(IFrameObjectData fod, int parentTag, int tag) {
    Attributes frameDcm = fod.getPerFrameDicomObject();
    Sequence frameContentSequence = frameDcm.getSequence(parentTag);
    if (CollectionUtils.isNotEmpty(frameContentSequence)) {
      Attributes item = frameContentSequence.get(0);
      String value = item.getString(tag);
      if (value != null) {
        return value;
      }
    }
    return "";
  }

  /**
   * The study tag always comes first, so display sets never mix studies. Unlike the sort methods,
   * a matching criterion marks the split as applied even if it lists no split fields, which then
   * suppresses the default.
   */
  public ArrayIntList determineSplitTags(ISeriesData sd) {
    ArrayIntList tags = new ArrayIntList(5);
    // Always split by study first
    tags.add(0x0020000D);
    boolean anyConditionApplied = false;
    boolean debug = log.isDebugEnabled();

    for (ConditionalSplitCriterion el : splitSort.conditionalSplitCriteria()) {
      if (el == defaultElseSplit) {
        continue;
      }
      // Only the first object of the series is tested, and a series with no objects skips every
      // criterion's main branch and falls to its else fields.
      IObjectData obj = sd.getFirstObject();
      if (obj != null && meetsCriterion(el, obj)) {
        if (debug) {
          log.debug(el + " evaluated to true[Split]");
        }
        anyConditionApplied = true;
        for (SplitField f : el.splitFields()) {
          tags.add(f.getTag());
        }
      }
      else if (el.hasElseSplitFields()) {
        if (debug) {
          log.debug(el + " evaluated to false[Split]");
        }
        for (SplitField f : el.elseSplitFields()) {
          tags.add(f.getTag());
          anyConditionApplied = true;
        }
      }
    }
    if (!anyConditionApplied && defaultElseSplit != null) {
      if (debug) {
        log.debug("No condition applied, using default one[Split]");
      }
      for (SplitField f : defaultElseSplit.splitFields()) {
        tags.add(f.getTag());
      }
    }
    // Removes a duplicate study tag only when it is the second entry. For example, [study] plus
    // default fields [study, series] becomes [study, series]. A study tag appearing further along
    // is left in place.
    if (tags.size() >= 2 && tags.get(1) == 0x0020000D) {
      tags.removeElementAt(1);
    }
    return tags;
  }

  /**
   * A criterion matches only if every condition of every referenced descriptor evaluates true.
   * Evaluation stops at the first false. A criterion with no referenced descriptors always
   * matches.
   */
  private boolean meetsCriterion(AbstractConditionalCriterion condition, IFrameObjectData fod) {
    IEvaluationContext context = new DataEvaluationContext(fod.getMainFrame());
    for (ReferencedDescriptor el : condition.referencedDescriptors()) {
      Descriptor d = DescriptorRegistry.getInstance().getDescriptorWithID(el.getId());
      List<Condition> conditions = d.conditions();
      for (int i = 0; i < conditions.size(); i++) {
        if (!Condition.evaluate(conditions.get(i), context)) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Same all-conditions rule as the frame variant, but evaluates directly against the given data
   * object.
   */
  private boolean meetsCriterion(AbstractConditionalCriterion condition, IDataObject data) {
    IEvaluationContext context = new DataEvaluationContext(data);
    for (ReferencedDescriptor el : condition.referencedDescriptors()) {
      Descriptor d = DescriptorRegistry.getInstance().getDescriptorWithID(el.getId());
      List<Condition> conditions = d.conditions();
      for (int i = 0; i < conditions.size(); i++) {
        if (!Condition.evaluate(conditions.get(i), context)) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Same all-conditions rule, except that an EQUAL condition on modality or SOP class UID is
   * replaced by an ISONEOF condition with the same tag and value. The adapter answers these tags
   * with a list of study-wide values rather than one value.
   */
  private boolean meetsDisplaySortCriterion(AbstractConditionalCriterion criterion, IDataObject data) {
    IEvaluationContext context = new DataEvaluationContext(data);
    Condition condition = null;
    for (ReferencedDescriptor el : criterion.referencedDescriptors()) {
      Descriptor d = DescriptorRegistry.getInstance().getDescriptorWithID(el.getId());
      List<Condition> conditions = d.conditions();
      for (int i = 0; i < conditions.size(); i++) {
        condition = conditions.get(i);
        if ((condition.getTag() == 0x00080060)
            || (condition.getTag() == 0x00080016)) {
          // The registered condition is not modified; a new Condition is built for this evaluation
          // only.
          if (condition.getOperator() == OperatorEnum.EQUAL) {
            condition = new Condition(
                condition.getTag(),
                OperatorEnum.ISONEOF,
                condition.getValue());
          }
        }
        if (!Condition.evaluate(condition, context)) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Presents the series of a frame's main frame as a data object for display-set sort conditions.
   * Modality and SOP class lookups are answered at study level, while most other lookups pass
   * through to the series.
   */
  private static class DSSortingAdapter implements IDataObject {
    private ISeriesData series;

    public DSSortingAdapter(IFrameObjectData series) {
      this.series = series.getMainFrame().getParent();
    }

    @Override
    public String resolveString(int tag) {
      return series.resolveString(tag);
    }

    @Override
    public String[] resolveStrings(int tag) {
      if (tag == 0x00080060 /* Modality */
          || tag == 0x00080061 /* All modality */) {
        return getModalities();
      }
      else if (tag == 0x00080016 /* SOPClassUID */
          || tag == 0x00080062 /* All SOPClassUID */) {
        return getSOPClasses();
      }
      return series.resolveStrings(tag);
    }

    @Override
    public Attributes resolveStringEnhanced(int[] tagPath, int tag) {
      return series.resolveStringEnhanced(tagPath, tag);
    }

    /**
     * Returns the series' grandparent, and getKey returns the parent's key, so the adapter stands
     * in for a study-level object.
     */
    @Override
    public IDataObject getParent() {
      return series.getParent().getParent();
    }

    @Override
    public String getKey() {
      return series.getParent().getKey();
    }

    @Override
    public Attributes getDicomObject() {
      return series.getDicomObject();
    }

    @Override
    public IDataInfo getQueryObject() {
      return series.getParent().getQueryObject();
    }

    /**
     * Intentionally does nothing; the adapter never replaces the wrapped series' DICOM object.
     */
    @Override
    public void setDicomObject(Attributes dicomObject) {
    }

    /**
     * Starts from the study's modalities and drops the listed non-image modalities.
     * List.remove(Object) removes only the first occurrence of each.
     */
    private String[] getModalities() {
      List<String> result = new ArrayList<>(series.getParent().getModalitiesInStudy());
      result.remove("KO");
      result.remove("PR");
      result.remove("PDF");
      result.remove("SC");
      result.remove("OT");
      result.remove("SR");
      return result.toArray(new String[result.size()]);
    }

    /**
     * Prefers the study-level list stored under 0x00080062. When that is missing, falls back to a
     * one-element array holding the SOP class UID of the series' first object.
     */
    private String[] getSOPClasses() {
      String[] result = series.getParent().getDicomObject().getStrings(0x00080062);
      if (result == null) {
        return new String[]{series.getFirstObject().getDicomObject().getString(0x00080016)};
      }
      return result;
    }

    /**
     * Returns the first remaining study modality after filtering, or an empty string when none is
     * left.
     */
    @Override
    public String getModality() {
      String[] modalities = getModalities();
      return modalities.length > 0 ? modalities[0] : "";
    }

    @Override
    public String getSeriesDescription() {
      return series.getSeriesDescription();
    }
  }
}

/*
 * Resolves tag values for one display set in an expression evaluation context. Each lookup first
 * tries the set-level values that resolveStringInt computes from the display set, its study
 * container and the optional view. When that yields null, it asks the frame and then the series,
 * so a frame value wins over a series value. The study container is fetched lazily from the active
 * hanging unless a constructor supplied it. The object serves both as the context's data and,
 * through getVisual, as its visual side.
 */
package com.dordarex.jvision.main;

import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.hanging.IStudyContainer;
import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.PrivateTagDictionary;
import com.dordarex.base.data.IDataObject;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.Orientation;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.util.expressions.IEvaluableData;
import com.dordarex.util.expressions.IEvaluablePrivateData;
import com.dordarex.util.expressions.IEvaluationContext;

import java.util.EnumSet;

import org.apache.commons.lang3.StringUtils;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * Evaluation context resolving tags for a display set, falling back to its frame and series.
 */
public class DisplaySetEvaluable implements IEvaluableData, IEvaluationContext {

    /**
     * Series-level fallback source; the constructors that take a frame derive it as the parent of
     * that frame's main frame, and the view-and-data constructor takes it as given.
     */
    private IEvaluableData series;
    /**
     * First fallback source for tag lookups; it is null only after the view-and-data constructor,
     * which turns off every frame-based branch below.
     */
    private IFrameObjectData frame;
    private IStudyContainer studyContainer;
    private IDisplaySet displayset;
    private View view;

    public DisplaySetEvaluable(IDisplaySet ds) {
        displayset = ds;
        frame = ds.getOneObject();
        series = frame.getMainFrame().getParent();
    }

    public DisplaySetEvaluable(IFrameObjectData o, IDisplaySet ds) {
        displayset = ds;
        frame = o;
        series = frame.getMainFrame().getParent();
    }

    /**
     * Builds a context without a frame, so lookups go straight from the set-level values to the
     * given data, and getSeries returns that data only if it is an IDataObject.
     */
    public DisplaySetEvaluable(IEvaluableData data, IDisplaySet ds, View view) {
        displayset = ds;
        frame = null;
        series = data;
        this.view = view;
    }

    /**
     * Supplies the study container up front, so getStudyContainer does not consult the active
     * hanging.
     */
    public DisplaySetEvaluable(IFrameObjectData o, IDisplaySet ds, IStudyContainer studyContainer) {
        displayset = ds;
        this.frame = o;
        this.series = frame.getMainFrame().getParent();
        this.studyContainer = studyContainer;
        this.view = null;
    }

    public DisplaySetEvaluable(IFrameObjectData o, IDisplaySet ds, View view) {
        this.displayset = ds;
        this.frame = o;
        this.series = frame.getMainFrame().getParent();
        this.studyContainer = null;
        this.view = view;
    }

    /**
     * Returns the supplied container or fetches the active hanging's container; a non-null result
     * is kept in the field, so later calls reuse it.
     */
    public IStudyContainer getStudyContainer() {
        if (studyContainer == null) {
            studyContainer = DataSelectionManager.getInstance().getActiveHanging()
                .getStudyContainer();
        }

        return studyContainer;
    }

    /**
     * @see com.dordarex.util.expressions.IEvaluableData#resolveString(int)
     */
    @Override
    public String resolveString(int tag) {
        // Set-level values take precedence over anything stored in the frame or series.
        String result = resolveStringInt(tag);
        if (result != null) {
            return result;
        }

        // Image Type is multi-valued, so the frame's values are joined with a backslash after each
        // one, including the last: ORIGINAL and PRIMARY become ORIGINAL\PRIMARY\. A null array
        // returns null without consulting the series.
        if (tag == Tag.ImageType && frame != null) {
            String[] values = frame.resolveStrings(tag);
            if (values == null) {
                return null;
            }

            // The capacity is only a size hint of ten characters per value; longer values just
            // grow the buffer.
            final StringBuffer buffer = new StringBuffer(10 * values.length);
            for (String element : values) {
                buffer.append(element).append('\\');
            }

            return buffer.toString();
        }

        if (frame != null) {
            result = frame.resolveString(tag);
        }

        // The series is consulted only when the frame is absent or has no value for the tag.
        if (result == null && series != null) {
            result = series.resolveString(tag);
        }

        return result;
    }

    /**
     * Computes values that belong to the display set rather than to a single image; each branch
     * matches one tag constant, and a null result tells the callers to fall back to frame and
     * series.
     */
    private String resolveStringInt(int tag) {
        if (PrivateTagDictionary.studyLoadOrderTag == tag) {
            IStudyContainer container = getStudyContainer();
            if (container == null) {
                return null;
            }

            return container.getIndexStringOfStudyByStudyInstanceUID(getStudyInstanceUID());

        } else if (PrivateTagDictionary.studyLoadOrderReverseTag == tag) {
            IStudyContainer container = getStudyContainer();
            if (container == null) {
                return null;
            }

            // Counts back from the number of loaded priors: with three loaded priors and an index
            // of 1 the result is 2.
            int index = container.getIndexOfStudyByStudyInstanceUID(getStudyInstanceUID());
            return Integer.toString(container.getLoadedPriorCount() - index);

        } else if (-65528 == tag) {
            Orientation so = displayset.getDisplaySetOrientation();
            // A missing orientation returns null, so this tag then falls through to frame and
            // series.
            return so != null ? so.getValue() : null;

        } else if (-65527 == tag) {
            DisplaySetType type = this.displayset.getDisplaySetType();
            // An unset type yields an empty string rather than null, so this tag never falls
            // through to frame or series.
            return type == null ? StringUtils.EMPTY : type.getValue();

        } else if (-65523 == tag) {
            // Counts the patient's display sets whose study belongs to the base study group and
            // returns the count as a decimal string.
            IStudyContainer container = getStudyContainer();
            IPatientRepresentation patient = container.getPatientRepresentation();
            IDisplaySet[] allDisplaySets = patient.getDecompositionRuntime().getDisplaySets();
            IStudyDataGroup baseStudy = container.getBaseStudy();
            int numberOfDisplaySets = 0;
            for (IDisplaySet ds : allDisplaySets) {
                if (baseStudy.containsStudyWithStudyInstanceUID(ds.getStudyUID())) {
                    ++numberOfDisplaySets;
                }
            }

            return Integer.toString(numberOfDisplaySets);

        } else if (PrivateTagDictionary.displaySetNumberOfImagesTag == tag
            || PrivateTagDictionary.seriesNumberOfImagesTag == tag) {
            // Both tags give the display set's total frame count.
            return Integer.toString(displayset.getTotalFrameCount());

        } else if (PrivateTagDictionary.displaySetPropertiesTag == tag) {
            return DSPropertiesToString(displayset.getDisplaySetProperties());

        } else if (-65521 == tag) {
            // With a view, the count is the 4D run count of the view's visual parent; otherwise
            // frames is a two-dimensional array whose outer length is used when navigation is in
            // space and whose first row's length is used otherwise.
            if (view != null) {
                return Integer.toString(view.getVis().getParent().get4DProperties().getNumberOf4DRuns());
            } else if (displayset.isPrimaryNavigationInSpace()) {
                return Integer.toString(displayset.getFrames().length);
            } else {
                return Integer.toString(displayset.getFrames()[0].length);
            }

        } else if (-65525 == tag) {
            return Integer.toString(getStudyContainer().getRelevantPriorCount());

        } else if (-65522 == tag) {
            // Delegates to the display set's study; a null result there still falls through to
            // frame and series in the callers.
            return displayset.getStudy().resolveString(tag);

        } else if (-65519 == tag || -65518 == tag) {
            return displayset.getStudyGroup().resolveString(tag);

        }

        return null;
    }

    /**
     * Joins the enum names with commas in declaration order, which is an EnumSet's iteration
     * order: LARGEST and BOLUS give LARGEST,BOLUS. An empty set gives null, so the tag falls back
     * to frame and series.
     */
    private static String DSPropertiesToString(EnumSet<DisplaySetProperties> properties) {
        if (properties.isEmpty()) {
            return null;
        } else {
            StringBuilder result = new StringBuilder();

            for (DisplaySetProperties el : properties) {
                result.append(el).append(',');
            }

            if (result.length() > 0) {
                // Drops the trailing comma left by the loop.
                result.deleteCharAt(result.length() - 1);
            }

            return result.toString();
        }
    }

    /**
     * @see com.dordarex.util.expressions.IEvaluableData#resolveStringEnhanced(int[], int)
     */
    @Override
    public Attributes resolveStringEnhanced(int[] tagPath, int tag) {
        // Enhanced lookups skip the set-level values and go to the frame first, then the series.
        Attributes result = null;
        if (frame != null) {
            result = frame.resolveStringEnhanced(tagPath, tag);
        }

        if (result == null && series != null) {
            result = series.resolveStringEnhanced(tagPath, tag);
        }

        return result;
    }

    /**
     * @see com.dordarex.util.expressions.IEvaluableData#resolveStrings(int)
     */
    @Override
    public String[] resolveStrings(int tag) {
        // Mirrors resolveString, wrapping a set-level value in a one-element array.
        String result = resolveStringInt(tag);
        if (result != null) {
            return new String[] { result };
        }

        // Unlike resolveString, the frame's Image Type values are returned as an array without
        // joining; a null is returned without trying the series.
        if (tag == Tag.ImageType && frame != null) {
            return frame.resolveStrings(tag);
        }

        String[] results = null;
        if (frame != null) {
            results = frame.resolveStrings(tag);
        }

        if (results == null && series != null) {
            results = series.resolveStrings(tag);
        }

        return results;
    }

    private String getStudyInstanceUID() {
        return displayset.getStudyUID();
    }

    public IDisplaySet getDisplayset() {
        return displayset;
    }

    /**
     * @return One frame
     */
    public IFrameObjectData getFrameObjectData() {
        return frame;
    }

    /**
     * @return The series
     */
    public IDataObject getSeries() {
        // Prefers the series when it is an IDataObject and otherwise falls back to the frame; the
        // result is null only when neither is available.
        if (series instanceof IDataObject) {
            return (IDataObject) series;
        } else if (frame != null) {
            return frame;
        } else {
            return null;
        }
    }

    /**
     * @see com.dordarex.util.expressions.IEvaluationContext#getData()
     */
    @Override
    public IEvaluableData getData() {
        // The context is its own data, so expressions see the set-level, frame and series lookups
        // above.
        return this;
    }

    /**
     * @see com.dordarex.util.expressions.IEvaluationContext#getVisual()
     */
    @Override
    public IEvaluablePrivateData getVisual() {
        // Null unless a constructor that takes a view was used.
        return view;
    }

}

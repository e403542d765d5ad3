package com.renvorio.pacs.impaxee.valuemapping.suv;

import com.renvorio.hap.pacs.data.valuemapping.DecayCorrectionMethod;
import com.renvorio.hap.pacs.data.valuemapping.ISUVData;
import com.renvorio.hap.pacs.data.valuemapping.ISUVStudyData;
import com.renvorio.hap.pacs.data.valuemapping.IStandardizedUptakeValueMethod;
import com.renvorio.hap.pacs.data.valuemapping.SUVData;
import com.renvorio.hap.pacs.data.valuemapping.SUVMapping;
import com.renvorio.hap.pacs.data.valuemapping.SUVStudyData;
import com.renvorio.hap.pacs.data.valuemapping.StandardizedUptakeValueMethod;
import com.renvorio.hap.pacs.data.valuemapping.ValueMappingUtils;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.hanging.DisplaySetUtils;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.valuemapping.ValueMappingProperties;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.base.data.IStudyData;
import com.dordarex.base.data.ImageInformation2;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.plugin.PluginName;
import com.dordarex.jvision.renderer.IWindowableRenderer;
import com.dordarex.jvision.renderer.Renderer;
import com.dordarex.jvision.util.TwoDArrayIterator;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;

import java.util.Date;
import java.util.EnumSet;
import java.util.Set;
import java.util.function.Predicate;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * Utility methods for SUV calculation.<br/> Each <code>public static</code>
 * method needs to be documented, why the State-Pattern could not be used in the
 * given case!
 */
public class SUVUtil {

	/**
	 * Read once when the class loads, so a change to the auto-apply setting only takes effect
	 * after restart.
	 */
	private static final boolean autoApplySUV = Config.impaxee.jvision.ValueMapping.SUV.AutoApply.get();

	/** Combined Acquisition Date (0008,0022) and Acquisition Time (0008,0032) tags. */
	private static final long ACQUISITION_DATETIME = 2251945843097650L;

	/** Combined Series Date (0008,0021) and Series Time (0008,0031) tags. */
	private static final long SERIES_DATETIME = 2251941548130353L;

	private SUVUtil() {}

	/**
	 * Returns <code>true</code> if SUV mapping is permitted in the active edition.
	 * Return false e.g. on CD Viewer.
	 */
	public static boolean isSUVPermitted() {
		return !Product.isCDViewer();
	}

	static enum SUVSupport {
		Supported, SupportedOnlyIn2D, UnsupportedPlugin, UnsupportedData
	}

	private static final Set<PluginName> SUPPORTED_3D_PLUGINS = EnumSet.of(PluginName.EMPR);
	private static final Set<PluginName> SUPPORTED_PLUGINS = EnumSet.of(PluginName.DEFAULT, PluginName.ADDSUB, PluginName.ANIM2D, PluginName.NUK);
	static {
		// Every 3D plugin also counts as supported; the 3D set only adds the extra volume check in
		// getSUVSupport.
		SUPPORTED_PLUGINS.addAll(SUPPORTED_3D_PLUGINS);
	}

	/**
	 * Returns the SUV support state for the given visDisplay
	 * considering the active plugin and current frame or volume.
	 */
	static SUVSupport getSUVSupport(VisDisplay2 vd) {
		if(vd != null
				&& vd.getData() != null
				&& vd.getData().getDisplaySet() != null) {

			PluginName activePlugin = vd.getData().getPlugin().getPluginName();

			// The plugin check comes before the data check, so an unsupported plugin reports
			// UnsupportedPlugin even when the data could not be mapped either.
			if(!SUPPORTED_PLUGINS.contains(activePlugin)) return SUVSupport.UnsupportedPlugin;

			IDisplaySet displaySet = vd.getData().getDisplaySet();
			if(isSUVSupported(displaySet.getOneObject())) {
				// In a 3D plugin, data that supports SUV per frame can still be refused for the
				// volume; it then reports SupportedOnlyIn2D rather than Supported.
				if(SUPPORTED_3D_PLUGINS.contains(activePlugin) && !isSUVEnabledForVolume(displaySet))
					return SUVSupport.SupportedOnlyIn2D;
				return SUVSupport.Supported;
			}
		}

		return SUVSupport.UnsupportedData;
	}

	/**
	 * Returns <code>true</code> if SUV is supported for the given visDisplay
	 * considering the active plugin and current frame or volume.
	 */
	static boolean isSUVSupported(VisDisplay2 vd) {
		return getSUVSupport(vd) == SUVSupport.Supported;
	}

	/**
	 * Returns <code>true</code> if SUV is supported for the given frame.
	 */
	public static boolean isSUVSupported(IFrameObjectData frame) {
		return frame != null && isSUVSupported(frame.getImageInformation());
	}

	/**
	 * Returns <code>true</code> if SUV is supported for the given
	 * {@link IImageInformation}.
	 */
	static boolean isSUVSupported(IImageInformation image) {
		return image != null && isSUVSupported(image.getDataset(), image.getImageClass());
	}

	/**
	 * Returns <code>true</code> if SUV is supported for the given dataset.
	 *
	 * @param image
	 *            Full image dataset
	 */
	static boolean isSUVSupported(Attributes image) {
		return image != null && isSUVSupported(image, ImageInformation2.getImageClass(image.getString(Tag.SOPClassUID)));
	}

	private static boolean isSUVSupported(Attributes image, IImageInformation.ImageClass imageClass) {
		// All four must hold: PET image class, acquisition date and time present, units of BQML,
		// and a decay correction that is supported.
		return imageClass == IImageInformation.ImageClass.PT
				&& ValueMappingUtils.containsDateAndTime(ACQUISITION_DATETIME, image)
				&& isBQML(image.getString(Tag.Units))
				&& DecayCorrectionMethod.isSupported(image);
	}

	/**
	 * For the pre-requirements of this method see the immediate return of
	 * {@link #isSUVSupported(VisDisplay2)} Return true if the volume is
	 * supported
	 */
	private static boolean isSUVEnabledForVolume(IDisplaySet displaySet) {
		// This call caches SUV data on the display set as a side effect when none is there yet.
		ISUVData suvData = getSUVDataForFrame(displaySet, displaySet.getOneObject());

		// With incomplete DICOM data the volume is still enabled so the user can enter values;
		// only complete data is held to equal acquisition delays across the set.
		return !suvData.isDataFromDicomComplete()
				|| suvData.getAcquisitionDelayStatus(DisplaySetUtils.getAttributes(displaySet)) == ISUVData.AcquisitionDelayStatus.ALL_EQUAL;
	}

	private static boolean isBQML(String unit) {
		// Compared without case, so "bqml" and "BQML" both pass; a null unit fails.
		return "BQML".equalsIgnoreCase(unit);
	}

	/**
	 * Return <code>true</code> if any of the contained visualisations in the
	 * {@link VisDisplay2} is using the {@link SUVMapping}
	 */
	static boolean isSUVActive(VisDisplay2 vd) {
		for(VisData visData : vd.getVisDatas()) {
			if(isSUVActive(visData.getView())) return true;
		}
		return false;
	}

	/**
	 * Return <code>true</code> if the given {@link View} is using the
	 * {@link SUVMapping}
	 */
	public static boolean isSUVActive(View view) {
		if(view != null) {
			Renderer renderer = view.getRenderer();
			return renderer != null && renderer.getImageState().getCurrentValueMapping() instanceof SUVMapping;
		}
		return false;
	}

	/** Returns true if SUV is applicable for the current display. */
	static boolean isSUVApplicable(VisDisplay2 display, ISUVData suvData) {
		if(display != null && display.getData() != null) {
			PluginName activePlugin = display.getData().getPlugin().getPluginName();
			// A 3D plugin needs the whole display set to qualify; any other plugin only needs the
			// frame's SUV data to be complete.
			if (SUPPORTED_3D_PLUGINS.contains(activePlugin)) {
				return isSUVApplicableForVolume(display.getData().getDisplaySet(), suvData);
			} else {
				return isSUVApplicableForFrame(suvData);
			}
		}
		return false;
	}

	/** Returns true if SUV is applicable for the current frame. */
	private static boolean isSUVApplicableForFrame(ISUVData suvData) {
		return !suvData.needsData();
	}

	/** Returns true if SUV is applicable for the current volume. */
	private static boolean isSUVApplicableForVolume(IDisplaySet displaySet, ISUVData suvData) {
		// Unlike isSUVEnabledForVolume, incomplete data is not enough here: the data must be
		// complete and every acquisition delay equal.
		return displaySet != null
				&& !suvData.needsData()
				&& suvData.getAcquisitionDelayStatus(DisplaySetUtils.getAttributes(displaySet)) == ISUVData.AcquisitionDelayStatus.ALL_EQUAL;
	}

	public static void initSUVMappingForFrame(VisDisplay2 display, IWindowableRenderer renderer) {
		initSUVMapping(display, renderer, SUVUtil::isSUVApplicableForFrame);
	}

	public static void initSUVMappingForVolume(VisDisplay2 display, IWindowableRenderer renderer) {
		if(display != null && display.getData() != null) {
			IDisplaySet displaySet = display.getData().getDisplaySet();
			initSUVMapping(display, renderer, suvData -> isSUVApplicableForVolume(displaySet, suvData));
		}
	}

	private static void initSUVMapping(VisDisplay2 display, IWindowableRenderer renderer, Predicate<ISUVData> isSUVApplicable) {
		// The enabled state is updated whenever the frame supports SUV, even when auto-apply is
		// off or the mapping is not applicable.
		if(renderer != null && isSUVSupported(renderer.getFrameObjectData())) {
			if(display != null) {
				display.updateSUVEnabledState();
			}

			// The selection state only changes after the mapping was really set on the renderer.
			if(autoApplySUV && display != null && activateSUV(display, renderer, isSUVApplicable)) {
				display.updateSUVSelectionState();
			}
		}
	}

	private static boolean activateSUV(VisDisplay2 display, IWindowableRenderer renderer, Predicate<ISUVData> isSUVApplicable) {
		ISUVData suvData = getSUVDataForFrame(display, renderer.getFrameObjectData());
		// Permission is checked here too, so auto-apply never installs SUV mapping on an edition
		// where it is not permitted.
		if(isSUVPermitted() && isSUVApplicable.test(suvData)) {
			renderer.getImageState().setCurrentValueMapping(new ImpaxEESUVMapping(suvData, new ValueMappingProperties(renderer)));
			return true;
		}
		return false;
	}

	public static ISUVData getSUVDataForFrame(VisDisplay2 display, IFrameObjectData loadedFrame) {
		IDisplaySet displaySet = null;
		if(display != null && display.hasData()) {
			displaySet = display.getData().getDisplaySet();
		}
		return getSUVDataForFrame(displaySet, loadedFrame);
	}

	/**
	 * Data cached on the display set wins; otherwise it is built from the frame and cached.
	 * Without a display set it is rebuilt on each call, while the study-level data is still
	 * created only once and stored on the study.
	 */
	public static ISUVData getSUVDataForFrame(IDisplaySet displaySet, IFrameObjectData loadedFrame) {
		ISUVData data = null;
		if(displaySet != null) {
			data = displaySet.getSUVData();
		}

		if(data == null) {
			// loadedFrame must be non-null when no SUV data is cached, or this throws.
			IStudyData study = loadedFrame.getParent().getParent();
			ISUVStudyData suvStudyData = study.getSUVData();
			if(suvStudyData == null) {
				// The study data takes its first dataset and the default method from whichever
				// frame comes first.
				suvStudyData = new SUVStudyData(loadedFrame.getDicomObject(), getDefaultMethod());
				study.setSUVData(suvStudyData);
			}

			data = new SUVData(loadedFrame.getDicomObject(), getBaseDateForSUVCalculation(displaySet), suvStudyData);

			if(displaySet != null) {
				displaySet.setSUVData(data);
			}
		}
		return data;
	}

	/**
	 * Returns a base date for the SUV calculation<br/> (use series date if
	 * needed)
	 *
	 * @return A baseDate or <code>null</code> if use of series time is not
	 *         needed.
	 */
	private static Date getBaseDateForSUVCalculation(IDisplaySet displaySet) {
		if(displaySet == null) return null;

		Attributes dataset = displaySet.getOneObject().getDicomObject();

		Date seriesDateTime = ValueMappingUtils.getDateAndTime(SERIES_DATETIME, dataset);
		Date acquisitionDateTime = ValueMappingUtils.getDateAndTime(ACQUISITION_DATETIME, dataset);

		// Series time is used only if it is not later than acquisition time; a series starting
		// after acquisition cannot be the base.
		if(seriesDateTime == null || acquisitionDateTime == null || seriesDateTime.after(acquisitionDateTime)) return null;

		// Any frame with no acquisition time, or one that differs from the reference frame, falls
		// back to the per-frame acquisition time by returning null.
		for(IFrameObjectData frame : new TwoDArrayIterator<>(displaySet.getFrames())) {
			Date date = frame.getImageInformation().getAcquisitionDateTime();
			if(date != null && date.equals(acquisitionDateTime)) {
				continue;
			}
			return null;
		}

		return seriesDateTime;
	}

	public static StandardizedUptakeValueMethod[] getMethods() {
		return StandardizedUptakeValueMethod.values();
	}

	/**
	 * An unknown or missing configured method name falls back to BodyWeight instead of failing.
	 */
	static IStandardizedUptakeValueMethod getDefaultMethod() {
		try {
			return StandardizedUptakeValueMethod.valueOf(Config.impaxee.jvision.ValueMapping.SUV.Method.get());
		} catch(Exception e) {
			return StandardizedUptakeValueMethod.BodyWeight;
		}
	}
}

/*
 * Builds and keeps the grayscale display pipeline for one image, in three stages. The modality
 * stage is a lookup table or a rescale slope and intercept held in the WindowDef. The VOI stage is
 * an embedded VOI lookup table, a window/level preset, or a plain linear or sigmoid window. The
 * presentation stage is a lookup table or a pair of inversion flags. The constructor reads all
 * three from an ILUTContainer, and preset activation, setWindow, setInversion, useModalityLUT and
 * reset later change them. getRGBMapping turns the current state into one packed gray value per
 * stored pixel value, and storeTo writes the state back into DICOM attributes.
 */
package com.renvorio.pacs.impaxee.gsts;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.listtext.dicomobject.module.image.IHistogramProvider;
import com.renvorio.pacs.listtext.dicomobject.module.ps.IVOILUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.ModalityLUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.ModalityLookupTable;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationLUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationLUTShape;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationLookupTable;
import com.renvorio.pacs.listtext.dicomobject.module.ps.VOILUTFunction;
import com.renvorio.pacs.listtext.dicomobject.presentation.ILUTContainer;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.CompareUtils;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.jvision.image.IWindowSettings;
import com.dordarex.jvision.image.WindowDef;
import com.dordarex.util.TicketOffice;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.dcm4che3.data.Attributes;

public final class GrayScaleTransformationSequence implements Serializable {
	private static final ALogger log = ALogger
			.getLogger(GrayScaleTransformationSequence.class);

	private static final String UNNAMED_PRESET = Messages
			.getString("GrayScaleTransformationSequence.WindowLevelPreset.Unnamed");

	private static final String UNNAMED_VOILUT = Messages
			.getString("GrayScaleTransformationSequence.VOILUT.Unnamed");

	/**
	 * Length of the default mapping table: 2 << inBits, so inBits 11 gives 4096 entries; LUTs are
	 * built with inBits+1 bits to match.
	 */
	private int inRange;

	private int inBits;

	private ILUT modalityLut;
	private ILUT voiLut;

	private VOILUT[] originalVOILUTs;
	/**
	 * Either an entry of originalVOILUTs or of windowLevelPresets; activation compares by identity
	 * against this field to skip redundant work.
	 */
	private IWindowPreset currentWindowPreset;

	/**
	 * Holds the presentation table removed by setInversion so that reset can put it back.
	 */
	private ILUT presentationLutBackup;
	private ILUT presentationLut;
	private WindowLevelPreset[] windowLevelPresets;
	/**
	 * Window definition holding center, width, rescale slope/intercept and the modality LUT
	 * reference; every mapping method reads it.
	 */
	private WindowDef rsDef;
	/**
	 * Combined with mono1 by XOR to give the displayed inversion, which getInversion returns.
	 */
	private boolean invertPostVOI;
	private boolean mono1;
	/**
	 * Stamp from TicketOffice, renewed on most state changes so a changed mapping can be told
	 * apart from an old one.
	 */
	private int contentID; 
	private boolean signed;
	private VOILUTFunction voiLutFunction;

	public GrayScaleTransformationSequence(ILUTContainer lutc, int inBits,
			boolean inverse, boolean signed) {
		this(lutc, inBits, inverse, signed, null, null);
	}
	
	public GrayScaleTransformationSequence(ILUTContainer lutc, int inBits,
			boolean inverse, boolean signed, IImageInformation ii, IHistogramProvider histogram) {
		this.inBits = inBits;
		// Worked example: inBits 11 gives 2 << 11 = 4096, i.e. 2^(inBits+1).
		inRange = 2 << inBits;
		setMono1(inverse);
		setRsDef(new WindowDef(signed, inBits));
		this.signed=signed;

		if (ii != null) {
			getRsDef().setUnitFromModality(ii);
		}
		
		// The WindowDef is already created and given units before this check rejects a null
		// container.
		if (lutc==null) {
			throw new IllegalArgumentException("lutc == null");
		}

		ModalityLUT ml = lutc.getModalityLUT();
		if (ml != null) {
			if (ml.getModalityLookupTable() != null) {
				setModalityLUT(ml);
				// A modality table wins over rescale values; the slope and intercept are then not
				// copied into rsDef.
				getRsDef().setMLUT(modalityLut);
			} else {
				// Must run before signedInputForVOILut below, which maps the data range through
				// these rescale values.
				getRsDef().setIntercept(ml.getRescaleIntercept());
				getRsDef().setSlope(ml.getRescaleSlope());
			}
		}
		
		IVOILUT vl = lutc.getVOILUT(histogram);
		if (vl != null) {
			voiLutFunction = vl.getVoiLutFunction();
			windowLevelPresets = WindowLevelPreset.createList(vl);
			// Descriptions are made unique only within this array; VOI LUTs are handled
			// separately, so a name can occur in both.
			updateWindowPresetDescriptions(windowLevelPresets, UNNAMED_PRESET);
			// At this point no VOI LUT exists yet, so this activates the first window/level preset
			// if there is one.
			activateDefaultWindowPreset();

			if (vl.voiLookupTables().isEmpty()) {
				// try to create Window
				if (vl.hasWindow()) {
					getRsDef().setCenter(vl.getWindowCenter());
					getRsDef().setWidth(vl.getWindowWidth());
				} else {
					getRsDef().computeWindow();
				}
			} else {
				int count = vl.voiLookupTables().size();
				originalVOILUTs = new VOILUT[count];
				for (int index=0; index<count; index++) {
					originalVOILUTs[index] = new VOILUT( vl.voiLookupTables().get(index).getLookupTable(),
							inBits+1, signedInputForVOILut(ml, signed, inBits),
							true, false, getRsDef(), signed);
				}
				updateWindowPresetDescriptions(originalVOILUTs, UNNAMED_VOILUT);
				// Now originalVOILUTs is set, so the first embedded VOI LUT becomes the active
				// one, replacing any preset chosen above.
				activateDefaultWindowPreset();

				if (vl.hasWindow()) {
					getRsDef().setCenter(vl.getWindowCenter());
					getRsDef().setWidth(vl.getWindowWidth());
				} else {
					// Without a window, the window spans the first table's input range, e.g. [0,
					// 4095] gives center 2047 and width 4095.
					int[] inputRange = vl.voiLookupTables().get(0).getLookupTable().getLUTInputRange( signedInputForVOILut(ml, signed, inBits));
					getRsDef().setCenter((inputRange[0] + inputRange[1]) / 2);
					getRsDef().setWidth(inputRange[1] - inputRange[0]);
				}
			}
		} else {
			// Without any VOI module the window covers the whole gray range, shifted down by the
			// signed offset.
			getRsDef().setDataCenter((getRsDef().getGrays()) / 2 - getOffset());
			getRsDef().setDataWidth(getRsDef().getGrays());
		}

		PresentationLUT pl = lutc.getPresentationLUT();
		if(pl!=null) {
			// A presentation module with neither table nor shape is treated as absent.
			if(pl.getPresentationLookupTable()==null && pl.getPresentationLUTShape()==null) {
				pl = null;
			}
		}
		if (pl != null) {
			if (pl.getPresentationLUTShape() != null) {
				// Parsed as (Inverse == shape) ^ mono1: post-VOI inversion is set when exactly one
				// of them holds, e.g. shape Inverse with mono1 false.
				if (PresentationLUTShape.Inverse == pl.getPresentationLUTShape()^isMono1()) {
					setInvertPostVOI(true);
				}
			} else { // LUT
				presentationLut = new LUT(pl.getPresentationLookupTable().getLookupTable(), inBits+1, signed);
			}
		} else {
			presentationLut = getPresentationLUT();
		}

		contentID = (int) TicketOffice.getNewStamp();
	}

	private void setModalityLUT(ModalityLUT mLut) {
		modalityLut = new LUT(mLut.getModalityLookupTable().getLookupTable(), inBits+1, signed, false, true);		
	}

	/**
	 * Decides whether VOI LUT input is signed: the original sign when there is no modality
	 * information, false with a modality table, else whether either end of the stored range maps
	 * below zero through the rescale.
	 */
	private boolean signedInputForVOILut(ModalityLUT modalityLUT, boolean originalDataSigned, int highBit) {
		if (modalityLUT==null || (modalityLUT.getModalityLookupTable() == null &&
				modalityLUT.getRescaleIntercept()==null && modalityLUT.getRescaleSlope()==null) )
		{
			return originalDataSigned;
		}

		if (modalityLUT.getModalityLookupTable() != null)
			return false;

		int min;
		int max;
		if (originalDataSigned) {
			// The highBit argument receives inBits, so signed 12 gives the range -2048..2047 and
			// unsigned 12 gives 0..4095.
			min = -(1<<(highBit-1));
			max = (1<<(highBit-1))-1;
		} else {
			min = 0;
			max = (1<<highBit)-1;
		}

		return getRsDef().dataToLogical(min)<0.0 || getRsDef().dataToLogical(max)<0.0;
	}

	/**
	 * Null descriptions get the default text, then duplicates get a counter: "Lung", "Lung", null
	 * become "Lung", "Lung (1)" and the default text.
	 */
	private static void updateWindowPresetDescriptions(IWindowPreset[] presets, String defaultDescription) {
		if (presets==null)
			return;

		Set<String> existingDescriptions = new HashSet<String>(presets.length);
		for (IWindowPreset preset : presets) {
			if (preset.getDescription()==null) {
				preset.setDescription(defaultDescription);
			}
			preset.setDescription(findUniqueDescription(preset, existingDescriptions));

			existingDescriptions.add(preset.getDescription());
		}
	}

	/**
	 * Tries the plain description first, then appends " (1)", " (2)" and so on until the set does
	 * not contain it.
	 */
	private static String findUniqueDescription(IWindowPreset preset, Set<String> existingDescriptions) {
		String baseDescription = preset.getDescription();
		String description = baseDescription;
		int index = 1;
		while(existingDescriptions.contains(description)) {
			description = baseDescription + " (" + index + ")";
			index++;
		}
		return description;
	}

	/**
	 * Shares the LUT objects and preset arrays with the source but gives the copy its own
	 * WindowDef; contentID is not taken over and stays 0 until the next change.
	 */
	public GrayScaleTransformationSequence(GrayScaleTransformationSequence gsts) {
		windowLevelPresets = gsts.windowLevelPresets;
		voiLut = gsts.voiLut;
		originalVOILUTs = gsts.originalVOILUTs;
		currentWindowPreset = gsts.currentWindowPreset;
		presentationLutBackup = gsts.presentationLutBackup;
		modalityLut = gsts.modalityLut;
		presentationLut = gsts.presentationLut;
		setMono1(gsts.isMono1());
		setInvertPostVOI(gsts.isInvertPostVOI());
		setRsDef(new WindowDef(gsts.getRsDef()));
		inBits = gsts.inBits;
		inRange = gsts.inRange;
		signed=gsts.signed;
		voiLutFunction = gsts.voiLutFunction;
	}

	/**
	 * Returns to the image's own settings: window from the VOI module, default preset, stored
	 * presentation table, rescale values, and inversion from the presentation shape.
	 */
	public void reset(ILUTContainer lutc) {
		setInvertPostVOI(false);
		if (lutc != null) {
			IVOILUT vLUT = lutc.getVOILUT();
			if ((vLUT != null) && (vLUT.hasWindow())) {
				getRsDef().setCenter(vLUT.getWindowCenter());
				getRsDef().setWidth(vLUT.getWindowWidth());
			}
		}
		
		// Clearing first keeps the identity check in the activation methods from skipping the
		// default preset.
		currentWindowPreset = null;
		// If a preset is activated here, its center and width replace the window set just above.
		activateDefaultWindowPreset();
		
		if (presentationLutBackup != null) {
			presentationLut = presentationLutBackup;
		}
		// Only without an active VOI LUT are rescale values reset, with a missing intercept read
		// as 0 and a missing slope as 1.
		if (voiLut == null) {
			if ( lutc !=null && lutc.getModalityLUT()!=null ) {
				Double value = lutc.getModalityLUT().getRescaleIntercept();
				if ( value!=null ) {
					getRsDef().setIntercept( value.doubleValue() );
				} else {
					getRsDef().setIntercept( 0 );
				}
				value = lutc.getModalityLUT().getRescaleSlope();
				if ( value!=null ) {
					getRsDef().setSlope( value.doubleValue() );
				} else {
					getRsDef().setSlope( 1 );
				}
			}
			IVOILUT vLUT = (lutc != null) ? lutc.getVOILUT()
					: null;
			if ((vLUT != null) && (vLUT.hasWindow())) {
				getRsDef().setWidth(vLUT.getWindowWidth());
				getRsDef().setCenter(vLUT.getWindowCenter());
			}
		}
		if ((lutc != null) && (lutc.getModalityLUT() != null) && (lutc.getModalityLUT().getModalityLookupTable()!=null)) {
			if (lutc.getPresentationLUT()!=null && lutc.getPresentationLUT().getPresentationLUTShape()!=null) {
				setMono1(PresentationLUTShape.Inverse==lutc.getPresentationLUT().getPresentationLUTShape());
			}
			if (lutc.getPresentationLUT()!=null && lutc.getPresentationLUT().getPresentationLookupTable()!=null) {
				presentationLut = new LUT(lutc.getPresentationLUT().getPresentationLookupTable().getLookupTable(), inBits+1, signed);
			}
		} else {
			// Without a modality table the WindowDef drops any modality LUT and works from slope
			// and intercept alone.
			getRsDef().setMLUT(null);
		}
		contentID = (int) TicketOffice.getNewStamp();
	}
	
	/**
	 * True when any active LUT is not monotone or the window has data width 1, where interpolating
	 * between pixels would produce gray levels the mapping cannot yield.
	 */
	public boolean useNearestNeighbourInterpolation() {
		return isNonMonotoneousLUT(modalityLut) || isNonMonotoneousLUT(voiLut) || isNonMonotoneousLUT(presentationLut) || isBlackAndWhiteLUT(rsDef);
		
	}

	private static boolean isNonMonotoneousLUT(ILUT lut) {
		return lut!=null && !lut.isMonotoneous();
	}

	private static boolean isBlackAndWhiteLUT(WindowDef window) {
		return window!=null && window.getDataWidth()==1;
	}

	/**
	 * Gibt die ID des aktuellen Darstellungszustands zurück. Die ID ändert
	 * sich, wenn die Lookup-Tables verändert werden.
	 */
	public int getContentID() {
		return contentID;
	}

	/**
	 * Gibt die eingebetteten Fenster/Level-Voreinstellungen zurück bzw.
	 * <code>null</code>, wenn das Bild keine eingebetteten Fenster/Level-Voreinstellungen enthält.
	 * 
	 * @return das Feld von Fenster/Level-Voreinstellungen
	 */
	public WindowLevelPreset[] getWindowLevelPresets() {
		return windowLevelPresets;
	}

	/**
	 * Gibt die eingebetteten VOI-LUTs zurück bzw. <code>null</code>, wenn das 
	 * Bild keine eingebetteten VOI-LUTs enthält.
	 * 
	 * @return das Feld von VOI-LUTs
	 */
	public ILUT[] getOriginalVOILUTs() {
		return originalVOILUTs;
	}

	/**
	 * Gibt die aktive VOI-LUT zurück bzw. <code>null</code>, wenn keine VOI-LUT aktiv ist.
	 * 
	 * @return die aktive VOI-LUT
	 */
	public ILUT getActiveOriginalVOILUT() {
		if (currentWindowPreset instanceof ILUT) {
			return (ILUT)currentWindowPreset;
		} else {
			return null;
		}

	}

	/**
	 * Gibt die VOI-LUT-Funktion zur Berechnung der VOI-LUTs zurück.
	 * 
	 * @return die VOI-LUT-Funktion
	 */
	public VOILUTFunction getVOILUTFunction() {
		return voiLutFunction;
	}

	/**
	 * Gibt die aktive VOI-LUT zurück bzw. <code>null</code>, wenn keine VOI-LUT aktiv ist.
	 * 
	 * @return die aktive VOI-LUT
	 */
	public ILUT getVOILUT() {	
		return voiLut;
	}

	/**
	 * Überprüft, ob eine VOI-LUT aktiv ist oder VOI-LUTs eingebettet sind.
	 * 
	 * @return <code>true</code>, wenn eine VOI-LUT aktiv ist oder VOI-LUTs eingebettet sind.
	 * 
	 */
	public boolean hasVOILUT() {
		return (voiLut != null) || (originalVOILUTs!=null);
	}

	public boolean isModalityLUTEnabled() {
		return modalityLut != null;
	}

	public boolean hasModalityLUTEnabled() {
		return modalityLut != null;
	}

	/**
	 * A null container, or one without a modality table, turns the modality LUT off.
	 */
	public void useModalityLUT(ILUTContainer container) {
		modalityLut = null;
		if (container != null) {
			ModalityLUT mLut = container.getModalityLUT();
			if ( mLut != null && mLut.getModalityLookupTable()!=null) {
				setModalityLUT(mLut);
			}
		}
		rsDef.setMLUT(modalityLut);
		// A new stamp marks the changed lookup mapping.
		contentID = (int) TicketOffice.getNewStamp();
	}

	public boolean isVOILUTEnabled() {
		return voiLut != null;
	}

	public boolean isWindowPresetActive(String description) {
		return currentWindowPreset !=null && CompareUtils.equals(currentWindowPreset.getDescription(), description);
	}

	public IWindowPreset getCurrentWindowPreset() {
		return currentWindowPreset;
	}

	/**
	 * Writes ndata element by element into the array returned by voiLut.getData(); a length
	 * mismatch only logs a warning, and no new contentID is stamped.
	 */
	public void windowVOILUT( short[] ndata ) {
		if ( voiLut==null ) {
			return;
		}
		if (ndata.length != voiLut.getData().length) {
			log.warn("Setting incompatible voilut");
			return;
		}

		for ( int i=0; i<voiLut.getData().length; ++i ) {
			voiLut.getData()[i] = ndata[i];
		}
	}

	/**
	 * Returns whether anything changed, so callers stamp a new contentID only when needed.
	 */
	private boolean disableVOILUT() {
		if (voiLut == null) {
			return false;
		}
		voiLut=null;
		currentWindowPreset=null;
		return true;
	}

	public void activateWindowPreset(String description) {
		if (activateWindowPresetImpl(description)) {
			contentID = (int) TicketOffice.getNewStamp();
		}
	}

	/**
	 * A null description turns the VOI LUT off; otherwise embedded VOI LUTs are searched before
	 * window/level presets, so a VOI LUT wins on a shared name.
	 */
	private boolean activateWindowPresetImpl(String description) {
		if (description==null) {
			return disableVOILUT();
		}

		VOILUT lut = findWindowPreset(originalVOILUTs, description);
		if (lut != null) {
			return activateVOILUT(lut);
		}

		WindowLevelPreset preset = findWindowPreset(windowLevelPresets, description);
		if (preset!=null) {
			return activateWindowLevelPreset(preset);
		}

		return false;
	}

	/**
	 * Exact, case-sensitive match returning the first hit; description must be non-null.
	 */
	private <T extends IWindowPreset> T findWindowPreset(T[] availablePresets, String description) {
		if (availablePresets!=null) {
			for (T preset : availablePresets) {
				if (description.equals(preset.getDescription())) {
					return preset;
				}
			}
		}
		return null;
	}

	private boolean activateVOILUT(VOILUT lut) {
		if (currentWindowPreset==lut) {
			return false;
		}
		currentWindowPreset = lut;
		// The active mapping is a new LUT built from the preset, and windowVOILUT writes into that
		// object.
		voiLut = new LUT(lut);
		return true;
	}

	private void activateDefaultWindowPreset() {
		// hasVOILUT is also true when only voiLut is set, so this branch indexes
		// originalVOILUTs[0] whenever it is reached.
		if (hasVOILUT()) {
			activateVOILUT(originalVOILUTs[0]);
		} else if (windowLevelPresets!=null) {
			activateWindowLevelPreset(windowLevelPresets[0]);
		}
	}

	public ILUT getPresentationLUT() {
		return presentationLut;
	}

	/**
	 * Returns rescale values only when they differ from slope 1 and intercept 0, the table when a
	 * modality LUT is active, and null when neither applies.
	 */
	public ModalityLUT createModalityLUT() {
		ModalityLUT mlut = new ModalityLUT();
		boolean content = false;
		if ( modalityLut==null && (getRsDef().getSlope()!=1 || getRsDef().getIntercept()!=0) ) {
			mlut.setRescaleIntercept( getRsDef().getIntercept() );
			mlut.setRescaleSlope( getRsDef().getSlope() );
			content = true;
		} else if ( modalityLut!=null ){
			ModalityLookupTable lut = new ModalityLookupTable();
			lut.setLUTData(modalityLut.getLUTData());
			lut.setLUTDescriptor(modalityLut.getLUTDescriptor());
			mlut.setModalityLookupTable(lut);
			content = true;
		}

		if ( !content ) {
			return null;
		}
		return mlut;
	}

	/**
	 * With an active VOI LUT only the createEmpty result is written; otherwise the current window
	 * and VOI function are.
	 */
	private IVOILUT createVOILUT() {
		if ( voiLut!=null ) {
			return com.renvorio.pacs.listtext.dicomobject.module.ps.VOILUT.createEmpty();
		} else {
			return com.renvorio.pacs.listtext.dicomobject.module.ps.VOILUT.create(getRsDef().getCenter(),
					getRsDef().getWidth(), getVOILUTFunction());

		}
	}

	public PresentationLUT createPresentationLUT() {
		PresentationLUT plut;
		if ( presentationLut!=null ) {
			PresentationLookupTable lut = new PresentationLookupTable();
			lut.setLUTData(presentationLut.getLUTData());
			lut.setLUTDescriptor(presentationLut.getLUTDescriptor());
			plut = new PresentationLUT();
			plut.setPresentationLookupTable(lut);
		} else {
			// The shape is Inverse exactly when mono1 XOR invertPostVOI holds: mono1 with no user
			// inversion gives Inverse, and mono1 with user inversion gives Identity.
			plut = new PresentationLUT();
			if ( isMono1() ) {
				plut.setPresentationLUTShape( isInvertPostVOI() ? PresentationLUTShape.Identity :
					PresentationLUTShape.Inverse );
			} else {
				plut.setPresentationLUTShape( isInvertPostVOI() ? PresentationLUTShape.Inverse :
					PresentationLUTShape.Identity );
			}
		}
		return plut;
	}

	/**
	 * Adds the modality, VOI and presentation modules in that order.
	 */
	public void storeTo(Attributes dataset) {
		ModalityLUT mLut = createModalityLUT();
		if ( mLut!=null ) {
			dataset.addAll(mLut.toDataset());
		}

		IVOILUT vLut = createVOILUT();
		if ( vLut!=null ) {
			vLut.toDataset(dataset);
		}

		PresentationLUT pLUT = createPresentationLUT();
		if ( pLUT!=null ) {
			dataset.addAll( pLUT.toDataset() );
		}
	}

	/**
	 * inv is the wanted displayed inversion; the stored flag becomes inv XOR mono1, e.g. mono1
	 * true and inv true store false.
	 */
	public void setInversion(boolean inv) {
		// Parsed as (invertPostVOI != inv) ^ mono1, which is true exactly when the stored flag
		// will change.
		if ( isInvertPostVOI()!=inv^isMono1() ) {
			contentID = (int) TicketOffice.getNewStamp();
			if ( presentationLut!=null ) {
				// Inversion is then expressed by shape rather than table, so the table is parked
				// for reset to restore.
				presentationLutBackup = presentationLut;
				presentationLut = null;
			}
		}
		setInvertPostVOI( inv^isMono1() );
	}

	/**
	 * Sets the raw post-VOI flag without stamping a new contentID or touching the presentation
	 * table.
	 */
	public void setUserInversion(boolean value) {
		setInvertPostVOI( value );
	}

	public boolean getUserInversion() {
		return isInvertPostVOI();
	}

	public boolean getInversion() {
		return isInvertPostVOI()^isMono1();
	}

	public boolean hasLUTs() {
		return (modalityLut != null) || (voiLut != null)
				|| (presentationLut != null);
	}

	private boolean activateWindowLevelPreset(WindowLevelPreset preset) {
		// Re-selecting the active preset reports no change.
		if (currentWindowPreset==preset) {
			return false;
		}

		// Removing the VOI LUT sends getRGBMapping to the plain window path that uses the center
		// and width set below.
		disableVOILUT();

		currentWindowPreset=preset;
		getRsDef().setCenter(preset.getWindowCenter());
		getRsDef().setWidth(preset.getWindowWidth());
		return true;
	}

	public void setWindow(IWindowSettings w) {
		disableVOILUT();
		getRsDef().setNormalizedCenter(w.getNormalizedCenter());
		getRsDef().setNormalizedWidth(w.getNormalizedWidth());
		contentID = (int) TicketOffice.getNewStamp();
	}

	public WindowDef getWindowDef() {
		return getRsDef();
	}

	/**
	 * Each entry packs an 8-bit gray into the byte lanes of an int. Without modality and VOI LUTs
	 * the window is drawn directly; a VOI LUT alone goes through voiMapping; a modality LUT wraps
	 * both.
	 */
	public int[] getRGBMapping(int[] rgb) {
		if (rgb == null) {
			rgb = new int[inRange];
		}

		if ((modalityLut == null) && (voiLut == null)) {
			if (isSigmoid()) {
				plainRICWMappingSigmoid(rgb);
			} else {
				plainRICWMapping(rgb);
			}
		} else if ((modalityLut == null) && (voiLut != null)) {
			voiMapping(rgb);
		} else if (modalityLut != null) {
			modalityMapping(rgb);
		}
		return rgb;
	}

	/**
	 * Added to signed values so they index from 0: inBits 11 gives 2048, mapping -2048..2047 onto
	 * 0..4095.
	 */
	public int getOffset() {
		if (signed) {
			return 1<<inBits;
		} else {
			return 0;
		}
	}

	public void setSigned(boolean isSigned) {
		signed = isSigned;
	}

	/**
	 * First maps every modality output value to a gray in trgb, then looks up each stored value's
	 * modality output there; mlut must have at least rgb.length entries.
	 */
	private void modalityMapping(int[] rgb) {
		// At least 2^bitsStored entries, so any modality output can index trgb directly.
		int[] trgb = new int[Math.max(1<<modalityLut.getBitsStored(), inRange)];

		if (voiLut != null) {
			voiMapping(trgb);
		} else {
			if (isSigmoid()) {
				plainRICWMappingSigmoid(trgb);
			} else {
				plainRICWMapping(trgb);
			}
		}

		// When the table has fewer output bits than inBits+1, outputs are shifted up: bitsStored
		// 10 with inBits 11 gives a shift of 2.
		int shi = modalityLut.getBitsStored() - (inBits + 1);
		log.debug("TRGB output range is " + trgb.length + " shi:" +shi);
		log.debug("window is " + getRsDef());
		short[] mlut = modalityLut.getData();
		log.debug("SHI:" + shi);
		if (shi>=0) {
			for (int i=0; i <rgb.length; ++i ) {
				rgb[i] = trgb[mlut[i]&0XFFFF];
			}
		} else {
			shi = -shi;
			for (int i=0; i <rgb.length; ++i ) {
				rgb[i] = trgb[(mlut[i]&0XFFFF) << shi];
			}
		}
	}

	/**
	 * Writes only the first inRange entries. Without displayed inversion, or with a presentation
	 * table, VOI outputs pass through that table or keep their top 8 bits; otherwise they are
	 * inverted linearly.
	 */
	private void voiMapping(int[] rgb) {
		int[] corr = null;
		short[] vlut = voiLut.getData();		
		int shi = voiLut.getBitsStored() - 8;
		int maxVal = (1 << voiLut.getBitsStored()) - 1;
		int v2pcs;
		if ( !(isInvertPostVOI()^isMono1()) || presentationLut != null ) {
			v2pcs = 0;
			if(presentationLut != null) {
				corr = new int [rgb.length];
				short[] plut = presentationLut.getData();
				int sh = presentationLut.getBitsStored() - 8;
				// Bits to drop from VOI output to index corr: bitsStored 16 with inBits 11 gives a
				// shift of 4, turning 16-bit output into a 12-bit index.
				v2pcs = voiLut.getBitsStored() - (inBits+1);
				// Scales corr indices onto the presentation table's index width, shifting down
				// when the table has fewer index bits and up when it has more.
				int p2c = inBits + 1 -presentationLut.getBitsOfIndex() ;
				int v;
				if ( p2c>=0 ) {
					for (int j=0; j<corr.length; ++j) {
						v = (plut [j>>p2c] & 0XFFFF)>>sh;
						corr[j] = v | v<<8 | v<<16 | v<<24;
					}
				} else {
					p2c = -p2c;
					for (int j=0; j<corr.length; ++j) {
						v = (plut [j<<p2c] & 0XFFFF)>>sh;
						corr[j] = v | v<<8 | v<<16 | v<<24;
					}
				}
			}
			if (corr != null) {
				for (int i=0; i<inRange; ++i) {
					rgb[i] = v2pcs >= 0 ? corr[(vlut[i]&0XFFFF) >> v2pcs] : corr[(vlut[i]&0XFFFF) << -v2pcs];
				}
				return;
			} 
			for ( int i =0; i< inRange; ++i ) {
				// Keeps the top 8 bits, e.g. 12 stored bits shift right by 4.
				int v = (vlut[i]&0XFFFF)>>shi;
				rgb[i] = v<<24|v<<16|v<<8|v;
			}
		} else {
			for ( int i =0; i< inRange; ++i ) {
				// Example for 12 stored bits: maxVal 4095, output 0 gives 255 and output 4095
				// gives 0.
				int v = (maxVal - (vlut[i]&0XFFFF))*255/maxVal;
				rgb[i] = v<<24|v<<16|v<<8|v;
			}
		}
	}

	/**
	 * Linear window over index space: entries up to the black edge are black, those from the white
	 * edge on are white, and a ramp lies between.
	 */
	private void plainRICWMapping(int[] rgb) {
		// Scale factor from the mapping's length; 1 from getRGBMapping, larger when
		// modalityMapping passes a longer table.
		int sf = rgb.length / inRange; 
		double cv = getRsDef().getDataCenter() + getOffset();
		double wv = getRsDef().getDataWidth();
		double blackval = (cv - wv / 2) * sf;
		double whiteval = (cv + wv / 2) * sf;
		// Example with center 2048, width 1000, unsigned, sf 1: blackval 1548, whiteval 2548, ramp
		// indices 1549 to 2547, divisor 999.
		int firstNonBlackIndex = ((int) Math.round(Math.floor(blackval))) + 1;
		int firstWhiteIndex = (int) Math.round(Math.floor(whiteval));
		int gs = rgb.length;
		int lblackval = Math.min(gs, Math.max(0, firstNonBlackIndex));
		int lwhiteval = Math.min(gs, Math.max(0, firstWhiteIndex));
		double divisor = whiteval - blackval - 1;
		int v;
		if (isInverted()) {
			v = -1;
			Arrays.fill(rgb, 0, lblackval, v);
			int i = lblackval;
			double summand = divisor + blackval;
			for (; i < lwhiteval; i++) {
				// Example: i = 1549 gives round(998 * 255 / 999) = 255, falling to 0 at the white
				// edge; ramp values fill only the low three bytes.
				v = (int) Math.round((summand - i) * 255 / divisor);
				rgb[i] = v | v << 8 | v << 16;
			}
			Arrays.fill(rgb, i, gs, 0);
		} else {
			int[] corr = null;
			//prepare presentationLUT
			if (presentationLut==null) {
				v=0;
			} else {
				// The ramp then indexes corr over 0 to rgb.length-1, and its first and last
				// entries fill the black and white ends.
				corr = getPLUT(rgb.length);
				v = corr[0];
			}
			Arrays.fill(rgb, 0, lblackval, v);
			int i = lblackval;
			if(corr!=null) {
				double pix = rgb.length - 1;
				for (; i < lwhiteval; i++) {
					v = (int) Math.round((i - blackval) * pix / divisor);
					rgb[i] = corr[v];
				}
			} else {
				for (; i < lwhiteval; i++) {
					// Example: i = 1549 gives round(1 * 255 / 999) = 0, and i = 2547 gives 255.
					v = (int) Math.round((i - blackval) * 255 / divisor);
					rgb[i] = v | v << 8 | v << 16;
				}
			}
			if (corr!=null) {
				v = corr[corr.length-1];
			} else {
				v=-1;
			}
			Arrays.fill(rgb, i, gs, v);
		}
	}

	/**
	 * Logistic curve 1 / (1 + exp(-4 (i - cv) / wv)) in index space; at i = cv it gives 255 / 2,
	 * truncated to 127.
	 */
	private void plainRICWMappingSigmoid(int[] rgb) {
		double cv = getRsDef().getDataCenter() + getOffset();
		double wv = getRsDef().getDataWidth();
		int v;
		if (isInverted()) {
			for (int i=0; i<rgb.length; i++) {
				v = (int) (255 - (255 / (1 + Math.exp(-4 * (i - cv) / wv))));
				rgb[i] = v | (v<<8) | (v<<16);
			}
		} else {
			if(presentationLut != null) {
				int[] corr = getPLUT(rgb.length);
				int pix = rgb.length-1;
				for (int i=0; i<rgb.length; i++) {
					v = (int) (pix / (1 + Math.exp(-4 * (i - cv) / wv)));
					rgb[i] = corr[v];
				}
			} else {
				for (int i=0; i<rgb.length; i++) {
					v = (int) (255 / (1 + Math.exp(-4 * (i - cv) / wv)));
					rgb[i] = v | (v<<8) | (v<<16);
				}
			}
		}
	}

	/**
	 * Displayed inversion counts only when there is no presentation table, and a negative rescale
	 * slope flips the result: mono1 false, no user inversion and slope -1 give true.
	 */
	private boolean isInverted() {
		boolean inv = isInvertPostVOI()^isMono1() && presentationLut == null;
		if (getRsDef().getSlope() < 0) {
			inv = !inv;
		}
		return inv;
	}

	/**
	 * Resamples the presentation table to length entries of 8-bit gray in the low three bytes.
	 * Sizes are expected in power-of-two ratios, since the logarithm is truncated.
	 */
	private int[] getPLUT(int length) {
		int[] corr = new int [length];
        short[] plut = presentationLut.getData();
        int sh = presentationLut.getBitsStored() - 8;
        int v;
        if(plut.length>corr.length) {
        	// Longer table: sample every 2^shi-th entry, e.g. 65536 entries onto 4096 gives shi 4.
        	int shi = (int)(Math.log(plut.length/corr.length)/Math.log(2));
        	for (int j=0; j<corr.length; j++) {
        		v = ((int)plut [(j<<shi)] & 0XFFFF) >> sh;
        		corr[j] = v | v<<8 | v<<16;
        	}
        } else {
        	// Shorter or equal table: each entry is repeated 2^shi times, and equal sizes give shi
        	// 0.
        	int shi = (int)(Math.log(corr.length/(1<<presentationLut.getBitsOfIndex()))/Math.log(2));
        	for (int j=0; j<corr.length; j++) {
        		v = ((int)plut [j>>shi] & 0XFFFF)>>sh;
        		corr[j] = v | v<<8 | v<<16;
        	}
        }
        return corr;
	}

	@Override
	public String toString() {
		return "MLUT:"+modalityLut+"\nVOILUT:"+voiLut+"\nPLUT:"+presentationLut+"\n";
	}

	public final void setInvertPostVOI(boolean invertPostVOI) {
		this.invertPostVOI = invertPostVOI;
	}

	public boolean isInvertPostVOI() {
		return invertPostVOI;
	}

	public final void setMono1(boolean mono1) {
		this.mono1 = mono1;
	}

	public boolean isMono1() {
		return mono1;
	}

	private boolean isSigmoid() {
		return voiLutFunction==VOILUTFunction.Sigmoid;
	}

	public final void setRsDef(WindowDef rsDef) {
		this.rsDef = rsDef;
	}

	public WindowDef getRsDef() {
		return rsDef;
	} 
}

/*
 * Deletes one external presentation state of the current image, offered as one submenu entry per
 * deletable state. getPresentationStates filters the inherited list by type and by the two delete
 * permissions. Picking an entry asks for confirmation and removes the state's single DICOM object
 * through DeletionUtils. It then drops the state from the study's provider container and resets
 * any view on the current display that showed it. A failed deletion, or an exception during it,
 * ends in an error dialog.
 */
package com.dordarex.jvision.image;

import com.renvorio.pacs.base.util.DateTimeUtils;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.data.shared.lw.IDataInfoSource;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.listtext.dicomobject.interfaces.ICompositeInformationObject;
import com.renvorio.pacs.listtext.dicomobject.presentationstate.IPresentationStateInfo;
import com.renvorio.pacs.listtext.dicomobject.presentationstate.ImagePresentationStateInfo;
import com.renvorio.pacs.listtext.lta.base.controls.PermissionUtilities;
import com.renvorio.pacs.listtext.lta.deletion.DeletionUtils;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.security.permission.Permissions;
import com.dordarex.base.data.ISeriesData;
import com.dordarex.base.data.IStudyData;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

public class DeletePresentationStateAction extends AbstractPresentationStateAction {

	private static final ALogger LOGGER = ALogger.getLogger(DeletePresentationStateAction.class);

	private static final String ALL_PS_KEY = "DeleteDicomObjects/DeletePresentationStates";
	private static final String OWN_PS_KEY = "DeleteDicomObjects/DeletePresentationStates/DeleteOwnPresentationStates";
	private static final String MANUFACTURER_NAME = "agfa healthcare";

	public DeletePresentationStateAction(PDataScope scope, PDataProvider provider) {
		super(scope, provider);
	}

	@Override
	public String getCaption() {
		return Messages.getString("DeletePresentationStateAction.Caption");
	}

	@Override
	public boolean isAvailable() {
		// Either permission is enough to offer the action; which states may actually be deleted is
		// decided per state in getPresentationStates.
		final boolean allPS = Permissions.getInstance().isAllowed(ALL_PS_KEY);
		final boolean ownPS = Permissions.getInstance().isAllowed(OWN_PS_KEY);

		return allPS || ownPS;
	}

	@Override
	public boolean isUpdatingListeners() {
		return false;
	}

	@Override
	int getMinimumRequiredPresentationStateCount() {
		return 1;
	}

	@Override
	boolean isSubmenuExclusive() {
		return false;
	}

	@Override
	List<PAction> getSubactionsImpl() {
		// Builds one DeletePSAction per state that survives the filter, in the filtered order.
		List<IPresentationStateInfo> presStates = getPresentationStates();
		List<PAction> actions = new ArrayList<PAction>(presStates.size());
		for (IPresentationStateInfo ps : presStates) {
			actions.add(new DeletePSAction(ps));
		}
		return actions;
	}

	@Override
	List<IPresentationStateInfo> getPresentationStates() {
		List<IPresentationStateInfo> result = super.getPresentationStates();
		if (result != null) {
			for (Iterator<IPresentationStateInfo> iter = result.iterator(); iter.hasNext();) {
				IPresentationStateInfo ps = iter.next();
				// Internal or temporary states are never offered for deletion.
				if (!ps.isExternal() || ps.isTemporary()) {
					iter.remove();
				} else {
					final boolean deleteOwnPresentationStates = Permissions.getInstance().isAllowed(OWN_PS_KEY);
					final boolean deleteAllPresentationStates = Permissions.getInstance().isAllowed(ALL_PS_KEY);
					// With both permissions granted every external state stays. With exactly one
					// granted, the state's dataset decides whether it is an own one.
					if (deleteAllPresentationStates != deleteOwnPresentationStates) {

						// only one of the permissions is granted: decide by manufacturer and model whether the
						// presentation state is an own one

						final Attributes attributes = ps.getDataset();
						// A state without a dataset is kept even under the single-permission rule.
						if (attributes != null) {
							final String manufacturer = attributes.getString(Tag.Manufacturer);
							final String model = attributes.getString(Tag.ManufacturerModelName);

							// A state counts as own when its model name equals the product name
							// and its manufacturer equals the product vendor, all ignoring case.
							// The manufacturer test also passes whenever the product vendor
							// contains MANUFACTURER_NAME.
							final boolean isOwnPS = Product.getProductName().equalsIgnoreCase(model)
									&& (Product.getProductVendor().equalsIgnoreCase(manufacturer) || StringUtils
											.containsIgnoreCase(Product.getProductVendor(), MANUFACTURER_NAME));

							// For example, with only OWN_PS_KEY granted, a state from another
							// model is removed and an own one stays; with only ALL_PS_KEY granted,
							// own states are removed.
							if (isOwnPS && !deleteOwnPresentationStates || //
									!isOwnPS && !deleteAllPresentationStates) {
								iter.remove();
							}
						}
					}
				}
			}
		}
		return result;
	}

	private class DeletePSAction extends AbstractAnonymousPSAction {

		public DeletePSAction(IPresentationStateInfo ps) {
			super(ps);
		}

		public boolean perform(Component uiComponent) {
			// Notifies under the data action's ID so listeners see the same ID as for
			// DeletePresentationStateDataAction.
			notifyActionPerformed(DeletePresentationStateDataAction.ID);
			deletePresentationState(uiComponent, ps);
			return true;
		}
	};

	@Override
	String getDataActionID() {
		return DeletePresentationStateDataAction.ID;
	}

	boolean deletePresentationState(Component component, IPresentationStateInfo ps) {
		boolean isDeleted = false;
		// Permissions are checked again when performing, because they may have changed since the
		// menu was built.
		if(!isAvailable()){
			PermissionUtilities.showPermissionDeniedDialog(component, null);
		} else if (askForUserConfirmation(component, ps)) {
			List<ICompositeInformationObject> toDelete = ps.getDicomInformationObjects();
			// Only a state backed by exactly one DICOM object is deleted. Any other count leaves
			// isDeleted false and shows the failure dialog.
			if (toDelete.size() == 1) {
				try {
					isDeleted = deletePresentationState(ps, toDelete.get(0));
				} catch (Exception e) {
					LOGGER.error("Deleting presentation state failed.", e);
					isDeleted = false;
				}
			}

			if (!isDeleted) {
				informUserOfDeletionFailure(component, ps);
			}
		}
		return isDeleted;
	}

	private boolean askForUserConfirmation(Component parent, IPresentationStateInfo ps) {
		return ComponentFactory.instance.showYesNoDialog(
				Messages.getString("DeletePresentationStateAction.UserConfirmation.Title"),
				getUserMessage("UserConfirmation", ps), parent);
	}

	private boolean deletePresentationState(IPresentationStateInfo ps, ICompositeInformationObject io) {
		// The study may not be loaded, in which case it is null and deletion fails below.
		IStudyData study = DataManager.getInstance().getStudyByStudyInstanceUID(
				io.getStudyIdentifier().getStudyInstanceUID());
		IDataInfoSource source = null;

		// The data source is taken from the first referenced series when that series is known to
		// the DataManager. Otherwise it falls back to the study's own source.
		Sequence refSeriesSequence = ps.getDataset().getSequence(Tag.ReferencedSeriesSequence);
		if (refSeriesSequence != null && !refSeriesSequence.isEmpty()) {
			String referencedSeriesInstanceUID = refSeriesSequence.get(0).getString(Tag.SeriesInstanceUID);
			ISeriesData referencedSeries = DataManager.getInstance().getSerie(referencedSeriesInstanceUID);

			if (referencedSeries != null) {
				source = referencedSeries.getQueryObject().getSource();
			}
		}

		if (source == null && study != null) {
			source = ((IStudyInfo) study.getQueryObject()).getSource();
		}

		// Deletes by study, source, series, SOP instance and SOP class UID. Local cleanup below
		// happens only after a successful deletion.
		if (study == null || source == null
				|| !DeletionUtils.deleteInstance(//
						(IStudyInfo) study.getQueryObject(), //
						source, //
						io.getSeriesIdentifier().getSeriesInstanceUID(), //
						io.getSOPInstanceUID(), //
						io.getSOPClassUID())) {
			return false;
		}

		// Removing the state from the container before updating the display keeps the chooser from
		// listing the deleted state again.
		study.getFramePresentationStateProviderContainer().remove(ps);
		updatePresentationStateForCurrentDisplay(ps);

		return true;
	}

	private void updatePresentationStateForCurrentDisplay(IPresentationStateInfo ps) {
		VisDisplay2 display = AbstractPDataAction.getCurrentDisplay();

		// If any view on the current display shows the deleted state, every view on that display
		// reverts to the static default state, and the check stops there.
		for (VisData vd : display.getVis()) {
			View v = vd.getView();
			if (isPresentationStateActive(v, ps)) {
				revertToDefaultPresentationState(display);
				break;
			}
		}

		// Lets an existing presentation-state chooser on the display refresh its selection.
		if (display.hasAction("PS_CHOOSER")) {
			((PSChooserAction) display.getAction("PS_CHOOSER")).selectionChanged();
		}
	}

	private boolean isPresentationStateActive(View v, IPresentationStateInfo ps) {
		// Only ImgView2 views can show a frame presentation state; other views never count as
		// active.
		return v instanceof ImgView2 && ps.contains(((ImgView2) v).getCurrentFramePresentationState().getProviderUID());
	}

	private void revertToDefaultPresentationState(VisDisplay2 display) {
		for (VisData vd : display.getVis()) {
			View v = vd.getView();
			v.applyPresentationState(ImagePresentationStateInfo.staticInstance);
		}
	}

	private void informUserOfDeletionFailure(Component parent, IPresentationStateInfo ps) {
		ComponentFactory.instance
				.showErrorDialog(Messages.getString("DeletePresentationStateAction.DeletionFailure.Title"), //$NON-NLS-1$
						getUserMessage("DeletionFailure", ps), //$NON-NLS-1$
						parent);
	}

	private String getUserMessage(String propertyKeyPart, IPresentationStateInfo ps) {
		StringBuilder desc = new StringBuilder();
		// Builds a description such as 'name' followed by the localized word for "from" and the
		// formatted creation date. The date part is left out when there is no creation date.
		desc.append('\'').append(ps).append('\'');
		Date studyDate = ps.getCreationDateTime();
		if (studyDate != null) {
			desc.append(' ').append(Messages.getString("DeletePresentationStateAction.from")).append(' ')
					.append(DateTimeUtils.date2String(studyDate));
		}
		// propertyKeyPart picks the message, for example "UserConfirmation" gives
		// DeletePresentationStateAction.UserConfirmation.Message with the description as its
		// single argument.
		return MessageFormat.format(Messages.getString("DeletePresentationStateAction." + propertyKeyPart + ".Message"),
				desc.toString());
	}
}

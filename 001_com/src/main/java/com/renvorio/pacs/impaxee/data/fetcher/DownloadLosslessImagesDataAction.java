/*
 * Data action that requests lossless downloads for the images in the current study, display or
 * image. Each scope yields an inner action. getImages maps every covered image to the most urgent
 * fetcher priority it earns, isEnabledImpl uses that map to decide availability, and perform
 * passes each image and its priority to requestDownloadOfLosslessImage.
 */
package com.renvorio.pacs.impaxee.data.fetcher;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.dordarex.base.data.IImageObjectData;
import com.dordarex.base.data.ISeriesData;
import com.dordarex.jvision.vis.VisData;

import java.awt.Component;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DownloadLosslessImagesDataAction extends AbstractPDataAction {
	
	public static final String ID = "LOAD_LOSSLESS_IMAGES"; //$NON-NLS-1$
	
	/**
	 * Package-visible so that the group action can build one child action per scope, in this same
	 * order.
	 */
	static final PDataScope[] AVAILABLE_SCOPES = new PDataScope[] {
		PDataScope.CurrentStudy,
		PDataScope.CurrentDisplay,
		PDataScope.CurrentImage,
	};

	@Override
	public PDataScope[] getAvailableScopes() {
		return AVAILABLE_SCOPES;
	}

	@Override
	public String getID() {
		return ID;
	}

	@Override
	protected PAction createDataAction(final PDataScope scope, final PDataProvider dataProvider) {
		return new DownloadLosslessImagesAction(scope, dataProvider);
	}
	
	private class DownloadLosslessImagesAction extends AbstractInnerPAction {

		DownloadLosslessImagesAction(final PDataScope scope, final PDataProvider provider) {
			super(scope, provider);
		}
		
		@Override
		public String getGroupName() {
			return GENERAL_GROUP;
		}
		
		@Override
		public String getName() {
			StringBuilder name = new StringBuilder();
			name.append(Messages.getString("DownloadLosslessImagesAction.Name")); //$NON-NLS-1$
			// A null scope means the data provider's own vis datas are used, so no scope suffix is
			// added.
			if (scope != null) {
				name.append(" - "); //$NON-NLS-1$
				name.append(scope.getName());
			}
			return name.toString();
		}
		
		@Override
		public String getCaption() {
			if (scope == null) {
				return Messages.getString("DownloadLosslessImagesAction.Caption"); //$NON-NLS-1$
			} else {
				return scope.getName();
			}
		}
		
		@Override
		public String getToolTipText() {
			return null;
		}
		
		@Override
		protected boolean isEnabledImpl() {
			// Enabled only when at least one covered image still has lossy prefetching on; an
			// empty selection disables the action.
			Collection<IImageObjectData> images = getImages().keySet();
			if (images.isEmpty()) {
				return false;
			}
			for (IImageObjectData image : images) {
				if (image.isPrefetchingLossyImageEnabled()) {
					return true;
				}
			}
			return false;
		}
		
		@Override
		public boolean perform(Component uiComponent) {
			// Notification happens before the image map is built, so it takes place even when
			// nothing is requested and false is returned.
			notifyActionPerformed();
			Map<IImageObjectData, Byte> datas = getImages();
			if (datas == null || datas.isEmpty()) {
				return false;

			}
			for (Map.Entry<IImageObjectData, Byte> entry : datas.entrySet()) {
				// Each distinct image is requested exactly once, with the smallest priority byte
				// collected for it.
				entry.getKey().requestDownloadOfLosslessImage(entry.getValue().byteValue());
			}
			return true;
		}
		
		private Map<IImageObjectData, Byte> getImages() {
			Map<IImageObjectData, Byte> result = new HashMap<IImageObjectData, Byte>();
			Collection<VisData> datas;
			if (scope == null) {
				datas = provider.getVisDatas();
			} else {
				datas = getVisDatas(scope);
			}
			for (VisData vd : datas) {
				IImageObjectData image = vd.getFrameData().getMainFrame();
				Byte oldPriority = result.get(image);
				byte newPriority = getPriority(vd);
				// Lower byte values are more urgent in IFetcher, so the smallest value wins. For
				// example, an image visible in one view (0) that also hangs in a display without a
				// last modification (4) keeps 0.
				if (oldPriority == null || oldPriority.byteValue() > newPriority) {
					result.put(image, Byte.valueOf(newPriority));
				}
			}
			// For the study scope, every image of every series two parent levels above the current
			// image's frame is added as well. These images get prioCurrentPatient (5), and only
			// when they are not already mapped to a more urgent value.
			if (scope == PDataScope.CurrentStudy) {
				VisData currentImage = getCurrentImage();
				if (currentImage != null) {
					for (ISeriesData series : currentImage.getFrameData().getParent().getParent().getSeries()) {
						for (IImageObjectData image : series.getObjects()) {
							if (!result.containsKey(image)) {
								result.put(image, Byte.valueOf(IFetcher.prioCurrentPatient));
							}
						}
					}
				}
			}
			return result;
		}
		
		private byte getPriority(VisData vd) {
			byte priority;
			// Visible images get 0; otherwise an image gets 2 when its owning display reports
			// hasLastModified, and 4 when it does not.
			if (vd.isInView()) {
				priority = IFetcher.prioVisible;
			} else {
				if (vd.getParent().getVisDisplay().hasLastModified()) {
					priority = IFetcher.prioActualDisplay;
				} else {
					priority = IFetcher.prioInDisplay;
				}
			}
			return priority;
		}
	}
}

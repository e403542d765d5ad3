/*
 * Shows the DICOM tags of the active view's image in one lazily created dialog, optionally
 * compared with the tags of a pinned view. While the dialog is shown, it listens for active-image
 * events and selection changes. Each event resets the current view on the Swing thread, which
 * rebuilds the table model from that view's attributes. Pinning stores a second view, and init
 * then builds a compare model over the current and pinned attributes, with equal tags shown or
 * hidden by the checkbox. Hiding the dialog removes both listeners and clears the pinned and
 * current views.
 */
package com.renvorio.pacs.impaxee.dcminfo;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.listtext.lta.base.dicominfo.AbstractDicomInfoDialog;
import com.renvorio.pacs.listtext.lta.base.dicominfo.CompareTagsTableModel;
import com.renvorio.pacs.listtext.lta.base.dicominfo.DicomInfoDialogManager;
import com.renvorio.pacs.listtext.lta.base.dicominfo.SimpleTagsTableModel;
import com.renvorio.pacs.listtext.lta.base.dicominfo.TagsTableModel;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.DicomTag;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.Tag;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.TagDictionary;
import com.renvorio.pacs.listtext.swingx.icon.PIcon;
import com.renvorio.pacs.listtext.swingx.icon.PIconFactory;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.gui.dialog.DialogUtils;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.event.TEventDispatch;
import com.dordarex.jvision.event.TEventHandler;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.main.DisplaySetEvaluable;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.jvision.patinfo.ISelectionListener;
import com.dordarex.jvision.vis.VisDisplayData;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.VR;

public class ImpaxEEDicomInfoDialog extends AbstractDicomInfoDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Loaded once by the static block at the end of the class, with size argument 24, and shared
	 * by the single dialog.
	 */
	private static PIcon pinIcon, unpinIcon;

	/**
	 * Both listeners are created anew on every componentShown and removed on componentHidden, so
	 * they are registered only while the dialog is visible.
	 */
	private ActiveImageEventHandler activeImageEventHandler;
	private DataSelectionListener dataSelectionListener;

	private JPanel advancedComparePanel;
	private JButton pinCurrentButton;
	private JButton unpinButton;
	private JCheckBox showSameCheckBox;
	/**
	 * currentView supplies the tags shown; pinnedView, when set and different from it, is compared
	 * against it.
	 */
	private View currentView;
	private View pinnedView;

	/**
	 * Holder idiom: the JVM creates the instance once, on the first call to getInstance, with
	 * class initialization making this thread-safe.
	 */
	private static class LazyHolder {
		private static final ImpaxEEDicomInfoDialog instance = new ImpaxEEDicomInfoDialog();
	}

	private ImpaxEEDicomInfoDialog() {
		super(JVision2.getMainFrame(), ComponentFactory.instance);

		// Registered with the shared manager that showDialog asks whether a DICOM info dialog is
		// already visible.
		DicomInfoDialogManager.getInstance().registerDicomInfoDialog(this);

		this.addComponentListener(new DialogComponentListener());
	}

	public static ImpaxEEDicomInfoDialog getInstance() {
		return LazyHolder.instance;
	}

	public void init(Attributes data) {
		// A pinned view whose display data is gone is dropped first, without a deferred refresh,
		// since this call is already building the table.
		if (pinnedView != null) {
			if (pinnedView.getDisplayData() == null)
				pinView(null, false);
		}
		TagsTableModel tagsTableModel = null;
		if (pinnedView != null && pinnedView != currentView) {
			List<Attributes> twoData = new ArrayList<Attributes>(2);
			twoData.add(data);
			// The current view's attributes come first and the pinned view's second.
			twoData.add(getAttributes(pinnedView));

			// Equal tags are shown when the compare panel has not been built yet; a ticked box
			// passes false and hides them.
			boolean showSameTags = true;
			if (showSameCheckBox != null) {
				// checkbox and compare mode
				showSameTags = !showSameCheckBox.isSelected();
			}
			tagsTableModel = new CompareTagsTableModel(twoData, showSameTags, ComponentFactory.instance);

		} else {
			tagsTableModel = new SimpleTagsTableModel(data, ComponentFactory.instance);
		}
		// showDicom and showDicomPrivate are inherited filter flags, applied before the model is
		// installed.
		tagsTableModel.show(showDicom, showDicomPrivate);
		this.tableTags.setModel(tagsTableModel);
		setTableColumnModelPrefs(tagsTableModel);
	}

	public void showDialog(View view) {

		// Multi-patient compare blocks the dialog with an error, even if the dialog is already
		// open.
		if (DataSelectionManager.getInstance().isMultiPatientCompareActive()) {
			ComponentFactory.instance.showErrorDialog(Messages.getString("ImpaxEEDicomInfoDialog.MPErrorTitle"), //$NON-NLS-1$
					Messages.getString("ImpaxEEDicomInfoDialog.MPErrorMessage"), //$NON-NLS-1$
					null);
		}

		else if (!isVisible()) {
			// If the manager reports a visible dialog, that dialog is raised instead, and this
			// view is not loaded.
			if (!DicomInfoDialogManager.getInstance().isDialogVisible()) {
				setCurrentView(view);
				// The size is set before centering so the window is centered at its final size.
				this.setSize(800, 600);
				DialogUtils.centerSizedWindow(this);
				this.setVisible(true);

			} else
				DicomInfoDialogManager.getInstance().visibleToFront();
		} else
			toFront();
	}

	/**
	 * Every call rebuilds the table and reruns the search; the handlers in this class call it
	 * through invokeLater.
	 */
	public void setCurrentView(View view) {
		this.currentView = view;
		reinitFromCurrentView();
	}

	private void reinitFromCurrentView() {
		init(getAttributes(currentView));
		checkSearch();
	}

	private static Attributes getAttributes(View view) {
		Attributes ds;
		// No view, or no display data, yields an empty dataset, so the table is emptied instead of
		// failing.
		if (view == null || view.getDisplayData() == null) {
			ds = new Attributes();
		} else {
			IFrameObjectData frameData = view.getFrameData();
			// Both branches use the Attributes copy constructor, so the private values added below
			// go into a new dataset.
			if (frameData.isBeingLossyPrefetched()) {
				// display an incomplete list of attributes the same way as we display these tag columns
				ds = new Attributes(frameData.getMainFrame().getMergedDatasetFromQueryObject());
			} else {
				ds = new Attributes(frameData.getDicomObject());
			}
			IDisplaySet dset = view.getDisplayData().getDisplaySet();
			DisplaySetEvaluable eval = new DisplaySetEvaluable(frameData, dset);
			// Each DicomTag in the private dictionary is evaluated against this frame and display
			// set; each non-empty result is stored as LT, replacing any existing value of that
			// tag.
			for (Tag jvTag : TagDictionary.getInstance().getPrivateTagDictionary().allTags()) {
				// is it possible to evaluate this value?
				if (jvTag instanceof DicomTag) {
					int tag = ((DicomTag)jvTag).getNumber();
					String v = eval.resolveString(tag);
					if (v != null && v.length() > 0) {
						ds.setString(tag, VR.LT, v);
					}
				}
			}
		}
		return ds;
	}

	protected JPanel getAdvancedComparePanel() {
		// Built lazily on first request; until then the checkbox is null, which init allows for.
		if (advancedComparePanel == null) {
			advancedComparePanel = new JPanel();
			advancedComparePanel.setBorder(BorderFactory.createEmptyBorder());

			pinCurrentButton = ComponentFactory.instance.createButton(pinIcon);
			pinCurrentButton.setToolTipText(Messages.getString("ImpaxEEDicomInfoDialog.pinCurrentButtonToolTip")); //$NON-NLS-1$
			pinCurrentButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					pinView(currentView, true);
				}
			});
			advancedComparePanel.add(pinCurrentButton);

			unpinButton = ComponentFactory.instance.createButton(unpinIcon);
			unpinButton.setToolTipText(Messages.getString("ImpaxEEDicomInfoDialog.unpinButtonToolTip")); //$NON-NLS-1$
			unpinButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					pinView(null, true);
				}
			});
			// Disabled until a view is pinned; pinView keeps it in step with pinnedView.
			unpinButton.setEnabled(false);
			advancedComparePanel.add(unpinButton);

			showSameCheckBox = ComponentFactory.instance.createCheckBox(Messages
					.getString("ImpaxEEDicomInfoDialog.showSameCheckBoxText")); //$NON-NLS-1$
			showSameCheckBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							reinitFromCurrentView();
						}
					});
				}
			});
			advancedComparePanel.add(showSameCheckBox);
		}
		return advancedComparePanel;
	}

	/**
	 * update is false where the caller already rebuilds or tears down the table, which avoids a
	 * second queued refresh.
	 */
	private void pinView(View view, boolean update) {
		this.pinnedView = view;
		if (view != null)
			unpinButton.setEnabled(true);
		else
			unpinButton.setEnabled(false);

		if (update) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					reinitFromCurrentView();
				}
			});
		}
	}

	private class ActiveImageEventHandler implements TEventHandler {

		/**
		 * Sources other than View are ignored; eventSource is final so the deferred runnable can
		 * use it.
		 */
		public void handleTEvent(TEvent event, final Object eventSource, int id_) {
			// event 53: the active image changed
			if (event.id == TEvent.EVENTID_ACTIVE_IMAGE && eventSource instanceof View) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						setCurrentView((View) eventSource);
					}
				});
			}
		}
	}

	private class DataSelectionListener implements ISelectionListener {

		public void lastModifiedChanged(final int modifyCode, final VisDisplayData dpdItem) {
			// Only a null item clears the view; non-null selection changes are left to the
			// active-image events.
			if (dpdItem == null)
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						setCurrentView(null);
					}
				});
		}
	}

	private class DialogComponentListener implements ComponentListener {

		public void componentResized(ComponentEvent e) {
		}

		public void componentMoved(ComponentEvent e) {
		}

		/**
		 * Listeners are attached on each show, so the dialog follows the active image only while
		 * it is visible.
		 */
		public void componentShown(ComponentEvent e) {
			activeImageEventHandler = new ActiveImageEventHandler();
			TEventDispatch.addListener(activeImageEventHandler);

			dataSelectionListener = new DataSelectionListener();
			DataSelectionManager.getInstance().addSelectionListener(dataSelectionListener);
		}

		public void componentHidden(ComponentEvent e) {
			TEventDispatch.removeListener(activeImageEventHandler);
			DataSelectionManager.getInstance().removeSelectionListener(dataSelectionListener);
			// Clearing both views on hide makes the next show start from the view passed to
			// showDialog.
			pinView(null, false);
			currentView = null;
		}
	}

	static {
		// Runs when the class is initialized, before the holder's constructor call completes, so
		// the icons exist when getAdvancedComparePanel uses them.
		PIconFactory factory = new PIconFactory(ComponentFactory.instance, 24);
		pinIcon = factory.loadIcon(ImpaxEEDicomInfoDialog.class, "pin.svg"); //$NON-NLS-1$

		unpinIcon = factory.loadIcon(ImpaxEEDicomInfoDialog.class, "unpin.svg"); //$NON-NLS-1$
	}
}

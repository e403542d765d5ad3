/*
 * Gives thumbnail lists their drag-and-drop behaviour. A drag exports the selected objects and
 * their per-object frame bits as a DataInfoTransferable, and drops are accepted without reading
 * any data. When an image drag starts, the selected thumbnails are laid out again as they sit in
 * the list's rows and drawn under a dark header with a count. The result goes to
 * ImageDragAndDropManager at 0.7 opacity. startImageDragAndDrop expects a transferable offering
 * DataInfoFlavor, such as the one createTransferable builds.
 */
package com.renvorio.pacs.listtext.lta.thumbnail.plaf;

import com.renvorio.pacs.base.swing.imagednd.AbstractImageDragAndDropTransferHandler;
import com.renvorio.pacs.base.swing.imagednd.ImageDragAndDropManager;
import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.data.shared.dnd.DataInfoFlavor;
import com.renvorio.pacs.data.shared.dnd.DataInfoTransferData;
import com.renvorio.pacs.data.shared.dnd.DataInfoTransferable;
import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.listtext.lta.thumbnail.Messages;
import com.renvorio.pacs.listtext.lta.thumbnail.ThumbnailFrame;
import com.renvorio.pacs.logging.ALogger;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragSource;
import java.awt.image.BufferedImage;
import java.util.BitSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.dcm4che3.data.Tag;

public class ThumbnailTransferHandler extends AbstractImageDragAndDropTransferHandler {

	public ThumbnailTransferHandler() {
		super();
	}

	@Override
	public int getSourceActions(JComponent c) {
		// Dragging out of a thumbnail list is offered as a copy only.
		return COPY;
	}

	@Override
	public boolean canImport(JComponent c, DataFlavor[] transferFlavors) {
		return super.canImport(c, transferFlavors);
	}

	@Override
	public boolean importData(JComponent comp, Transferable t) {
		// Reports every drop as handled without reading the transferable.
		return true;
	}

	@Override
	protected Transferable createTransferable(JComponent c) {
		// Falls back to the superclass when the component is not a ThumbnailList or nothing is
		// selected.
		if (c instanceof ThumbnailList) {
			List<IObjectInfo> selObjects = ((ThumbnailList) c).getSelectedObjects();
			Map<String, BitSet> selection = ThumbnailFrame.getFrameSelection((((ThumbnailList) c).getSelectedThumbnailFrames()));
			if (selObjects != null && !selObjects.isEmpty()) {
				return new DataInfoTransferable(selObjects, selection);
			}
		}
		return super.createTransferable(c);
	}

	protected void startImageDragAndDrop(JComponent component, DragSource source, Point dragOrigin, Transferable transferable) {
		try {
			if (component instanceof ThumbnailList) {
				ThumbnailListModel model = (ThumbnailListModel) ((ThumbnailList) component).getModel();
				// The objects and the frame map both come from the DataInfoFlavor payload; a
				// transferable without that flavor throws and ends in the log below.
				List<? extends IDataInfo> infos = ((DataInfoTransferData) transferable.getTransferData(DataInfoFlavor.FLAVOR)).getDataInfo();
				Map<String, BitSet> frameSelection = ((DataInfoTransferData) transferable.getTransferData(DataInfoFlavor.FLAVOR)).getFrameSelection();
				List<IObjectInfo> objects = DataInfoUtilities.getLevel(infos, IObjectInfo.class);

				// Sizes are scaled through GUI, and the image starts at a 140 by 100 minimum plus
				// gaps, so a single small thumbnail still gets a usable drag image.
				int gap = GUI.getScaledInt(5);
				int bottomGap = GUI.getScaledInt(20);
				int imageWidth = 2 * gap + GUI.getScaledInt(140);
				int imageHeight = 2 * gap + GUI.getScaledInt(100);
				int x = gap;
				int maxRowHeight = 0;
				int minX = Integer.MAX_VALUE;
				int maxX = 0;
				int top = GUI.getScaledInt(14);
				int y = top + gap;
				boolean thumbInRow = false;
				LinkedHashMap<Icon, Point> icons = new LinkedHashMap<Icon, Point>();
				// Walks every model entry, not only selected ones, so x and the row breaks mirror
				// the list's own wrapping; only selected entries record a position.
				for (int i = 0; i < model.getSize(); i++) {
					ThumbnailFrame thumbnailFrame = model.getThumbnailFrameAt(i);
					IObjectInfo object = thumbnailFrame.getObject();
					Icon value = model.getElementAt(i);
					boolean multiframeVisible = true;
					boolean isMultiframe = object.getAttributes().getInt(Tag.NumberOfFrames, 1) > 1;
					// A multiframe object found in the frame map is shown only for frames whose
					// bit is set; without a map entry, all its frames show.
					if (isMultiframe && frameSelection != null) {
						BitSet frames = frameSelection.get(object.getSOPInstanceUID());
						if (frames != null) {
							multiframeVisible = false;
							if (frames.get(thumbnailFrame.getFrameNumber().intValue())) {
								multiframeVisible = true;
							}
						}
					}
					int width = value.getIconWidth();
					int height = value.getIconHeight();
					if (objects.contains(object) && multiframeVisible) {
						icons.put(value, new Point(x, y));
						maxRowHeight = Math.max(maxRowHeight, height);
						minX = Math.min(minX, x);
						maxX = Math.max(maxX, x);
						imageWidth = Math.max(imageWidth, maxX - minX + 2 * gap + width);
						thumbInRow = true;
					}
					// The wrap check adds the current icon's width again as an estimate for the
					// next one. With gap 5, width 140 and a 450-pixel list, x is 425 after the
					// third icon, and 565 exceeds 450, so the row breaks. Rows without a selected
					// thumbnail do not advance y.
					x += width;
					if (x + width > component.getWidth() || i == model.getSize() - 1) {
						if (thumbInRow) {
							y += maxRowHeight + gap;
							imageHeight = Math.max(imageHeight, y);
							thumbInRow = false;
						}
						maxRowHeight = 0;
						x = gap;
					}
				}

				BufferedImage image = new BufferedImage(imageWidth, imageHeight + bottomGap, BufferedImage.TYPE_INT_ARGB);
				Graphics2D graphics = (Graphics2D) image.getGraphics();
				graphics.setColor(new Color(0, 0, 0, 225));
				graphics.fillRect(0, 0, image.getWidth(), top + gap);

				graphics.setFont(graphics.getFont().deriveFont((float) GUI.getScaledInt(12)));
				graphics.setColor(new Color(225, 225, 225));
				graphics.drawString(icons.size() + " " + Messages.getString("ThumbnailsUI.ThumbnailsSelected"), gap, top);

				graphics.setPaint(new GradientPaint(0, top + gap, new Color(0, 0, 0, 215), 0, image.getHeight() - top - gap, new Color(0, 0, 0, 0), false));
				graphics.fillRect(0, top + gap, image.getWidth(), image.getHeight() - top - gap);

				// SrcIn keeps icon pixels in proportion to the alpha already drawn, so thumbnails
				// fade with the gradient toward the bottom.
				graphics.setComposite(AlphaComposite.SrcIn);
				for (Map.Entry<Icon, Point> entry : icons.entrySet()) {
					Point p = entry.getValue();
					// Shifts every icon left by the same amount so the leftmost selected one
					// starts at gap, matching the width computed from maxX - minX.
					if (minX > gap) {
						p.x -= minX - gap;
					}
					entry.getKey().paintIcon(null, graphics, p.x, p.y);
				}

				graphics.dispose();

				ImageDragAndDropManager.getInstance().startImageDragAndDrop(source, image, 0.7f);
			}
		} catch (Exception e) {
			ALogger.getLogger(ThumbnailTransferHandler.class).error("Could not drop", e);
		}
	}
}

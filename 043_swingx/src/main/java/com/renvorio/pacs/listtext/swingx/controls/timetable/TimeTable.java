/*
 * Swing panel that shows a time table for a TimeTableModel. For Days7 and Week models it builds a
 * week table as the scrollable centre content; for other types it builds no content. It registers
 * a listener on the model, so each model change re-initialises the content and the tool panel.
 * Popup requests from the content come back to this panel, which passes them on to whatever
 * handler is set. Background and foreground changes are copied onto the content component.
 */
package com.renvorio.pacs.listtext.swingx.controls.timetable;

import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.listtext.swingx.util.SwingUtilities2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.TableCellRenderer;

public final class TimeTable extends JPanel implements ITimeTablePopupListener {
	private TimeTableModel model;
	private TimeTableToolPanel toolPanel;
	private ITimeTableContent content;
	private ITimeTablePopupListener popupHandler;

	public TimeTable() {
		this(null);
	}

	public TimeTable(TimeTableModel model) {
		super(new BorderLayout());
		// A null model is replaced by a fresh default model, so the model field is never null
		// after construction.
		this.model = model!=null ? model : new TimeTableModel();
		this.model.addListener(new TimeTableModelListener());
		this.toolPanel = new TimeTableToolPanel(this.model);
		// The content is chosen only once, from the type at construction; a later setType on the
		// model never replaces it.
		this.content = createContent(this.model);

		if(content!=null) {
			add(SwingUtilities2.createScrollPane(content.getContentComponent(), ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED, Boolean.TRUE, Boolean.FALSE), BorderLayout.CENTER);
		}
	}
	
	public TimeTableModel getModel() {
		return model;
	}

	public TimeTableToolPanel getToolPanel() {
		return toolPanel;
	}
	
	public TableCellRenderer getItemRenderer() {
		return content!=null ? content.getItemRenderer() : null;
	}
	
	public void setItemRenderer(TableCellRenderer renderer) {
		if(content!=null) {
			content.setItemRenderer(renderer);
		}
	}
	
	public ITimeTablePopupListener getPopupHandler() {
		return popupHandler;
	}
	
	public void setPopupHandler(ITimeTablePopupListener handler) {
		this.popupHandler = handler;
	}
	
	@Override
	public void setBackground(Color c) {
		super.setBackground(c);
		if(content!=null) {
			content.getContentComponent().setBackground(c);
		}
	}
	
	@Override
	public void setForeground(Color c) {
		super.setForeground(c);
		if(content!=null) {
			content.getContentComponent().setForeground(c);
		}
	}

	@Override
	public void handlePopupRequest(MouseEvent mE, ITimeTableItem item) {
		// Without a handler set, the popup request is dropped.
		if(popupHandler!=null) {
			popupHandler.handlePopupRequest(mE, item);
		}
	}
	
	private ITimeTableContent createContent(TimeTableModel model) {
		if(model.getType().equals(TimeTableModel.TimeTableType.Days7) || model.getType().equals(TimeTableModel.TimeTableType.Week)) {
			TimeTableWeekTable t = new TimeTableWeekTable(model);
			// The week table reports popups to this panel, which forwards them to popupHandler.
			t.setPopupListener(this);
			return t;
		}
		return null;
	}

	private class TimeTableModelListener implements TimeTableModel.ITimeTableModelListener {
		@Override
		public void modelChanged() {
			// Both refreshes are wrapped in a Runnable and handed to EventUtil.invoke instead of
			// being called inline.
			EventUtil.invoke(new Runnable() {
				@Override
				public void run() {
					// With a Month model content is null, so only the tool panel is refreshed.
					if(content!=null) {
						content.init(model);
					}
					toolPanel.init(model);
				}
			});
		}
	}
	
	public static interface ITimeTableContent {
		JComponent getContentComponent();
		TableCellRenderer getItemRenderer();
		void setItemRenderer(TableCellRenderer renderer);
		void init(TimeTableModel model);
	}
}

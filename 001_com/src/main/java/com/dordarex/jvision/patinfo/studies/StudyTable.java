/*
 * Shows a compact list of studies as a four-column table: three fixed-width icon columns and one
 * wide text column holding a two-line description. Cell values come from StudyTableModel, and the
 * renderer for each cell is picked by its value type: icon cells use IconCellRenderer and text
 * cells use TextCellRenderer. Clicks on an icon cell start the IconCellEditor, whose button
 * removes the study, opens or closes it, or expands or collapses its key images, based on the
 * column. A mouse listener records the hover row and rollover cell in the shared renderer
 * instances and repaints, and a click on the text column jumps to the study or offers a reorder
 * popup. Outside headless mode, a row can also be dragged out as a link carrying the study's
 * display set.
 */
package com.dordarex.jvision.patinfo.studies;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IStudyContainer;
import com.renvorio.pacs.impaxee.hanging.runtime.UserDefinedHangingProtocolRuntime;
import com.renvorio.pacs.impaxee.icon.IAIconFactory;
import com.renvorio.pacs.impaxee.keyimages.KeyImageStudyExpansion;
import com.renvorio.pacs.listtext.swingx.controls.treetable.AbstractCellEditor;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.gui.workarounds.multimonitor.MultiMonitorTable;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.overlay.demographics.Mapping;
import com.dordarex.jvision.patinfo.DataSelectionManager;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Table with a single-selection row model, no header and no vertical grid lines, fed by a
 * StudyTableModel.
 */
public class StudyTable extends MultiMonitorTable {

    private static final ALogger log = ALogger.getLogger(StudyTable.class);

    /**
     * Receives the study actions fired by the icon editor and by clicks on the text column.
     */
    private StudyTableController controller;

    /**
     * Builds the model and the fixed column layout, installs one shared renderer per value type,
     * and wires up dragging and hover tracking.
     */
    StudyTable(StudyTableController controller) {
        super(new StudyTableModel(), new StudyTableColumnModel());
        this.controller = controller;

        setOpaque(false);
        setBorder(null);
        // Without a header the table shows only its rows, so the columns have no labels or resize
        // handles.
        setTableHeader(null);

        setShowVerticalLines(false);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setAutoscrolls(false);
        // Only the last, text column absorbs width changes, because the three icon columns pin
        // their own widths.
        setAutoResizeMode(AUTO_RESIZE_LAST_COLUMN);

        // The renderer and editor instances set here are shared by every cell of their type, which
        // is why the mouse listener can reset hover state on this single instance.
        setDefaultRenderer(StudyTableData.class, new TextCellRenderer());
        setDefaultRenderer(Icon.class, new IconCellRenderer());
        setDefaultEditor(Icon.class, new IconCellEditor());

        // Drag support is installed only with a display; clearing the drop target lets rows be
        // dragged out while the table itself takes no drops.
        if (!Product.isHeadless()) {
            setTransferHandler(new StudyTableRowTransferHandler());
            setDragEnabled(true);
            setDropTarget(null);
        }

        // custom grid color
        setShowHorizontalLines(true);
        setGridColor(UIManager.getColor("color.primary.2"));

        // One listener instance handles both clicks and motion, so hover tracking and click
        // handling see the same table.
        StudyTableMouseListener mouse = new StudyTableMouseListener(controller);
        addMouseListener(mouse);
        addMouseMotionListener(mouse);

        ComponentFactory.instance.scaleFont(this);
    }

    /**
     * Narrows the return type so callers can use getStudyAt without a cast.
     */
    @Override
    public StudyTableModel getModel() {
        return (StudyTableModel) super.getModel();
    }

    /**
     * Bounds only the axis that runs across the palette: with a horizontal palette the width is a
     * scaled 224 and the height is open; otherwise the height is a scaled 160 and the width is
     * open.
     */
    @Override
    public Dimension getPreferredScrollableViewportSize() {
        if (JVision2.getMainFrame().getPaletteOrientation().isHorizontal()) {
            return new Dimension(GUI.getScaledDiagnosticInt(224), Integer.MAX_VALUE);
        } else {
            return new Dimension(Integer.MAX_VALUE, GUI.getScaledDiagnosticInt(160));
        }
    }

    /**
     * Returning false keeps the table at its own column widths instead of squeezing them to the
     * viewport, so a narrow viewport can scroll the wide text column sideways.
     */
    @Override
    public boolean getScrollableTracksViewportWidth() {
        return false;
    }

    /**
     * Defines four columns by model index: 0, 1 and 2 hold icons and 3 holds the study text.
     */
    private static class StudyTableColumnModel extends DefaultTableColumnModel {

        public StudyTableColumnModel() {
            getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // Icon column width is the scaled icon size plus two pixels; for a scaled size of 20
            // this gives 22, and columns 1 and 2 get (int)(1.2 * 22) = 26.
            int width = GUI.getScaledDiagnosticInt(StudyTableModel.UNSCALED_ICON_SIZE) + 2;

            // Min and max widths both return the current width, so resizing or auto-resize can
            // never change this column.
            addColumn(new TableColumn(0, width) {
                @Override
                public int getMaxWidth() {
                    return this.width;
                }

                @Override
                public int getMinWidth() {
                    return this.width;
                }
            });
            // Same width pinning as the first column, but 1.2 times wider.
            addColumn(new TableColumn(1, (int) (1.2 * width)) {
                @Override
                public int getMaxWidth() {
                    return this.width;
                }

                @Override
                public int getMinWidth() {
                    return this.width;
                }
            });
            addColumn(new TableColumn(2, (int) (1.2 * width)) {
                @Override
                public int getMaxWidth() {
                    return this.width;
                }

                @Override
                public int getMinWidth() {
                    return this.width;
                }
            });
            // Text column starts at 1024 pixels and, unlike the others, has no pinned bounds, so
            // AUTO_RESIZE_LAST_COLUMN can adjust it.
            addColumn(new TableColumn(3, 1024));
        }
    }

    /**
     * Renders a study as two lines of HTML text and highlights the row under the pointer.
     */
    private static class TextCellRenderer implements TableCellRenderer {

        private static final Icon ICON_STUDY_GROUPING = IAIconFactory.createImageAreaIconFactory(16)
                .loadIcon("studyGrouping.svg");

        /**
         * Two prebuilt panels are reused for every cell: one plain, and one with a grouping icon
         * beside the first line for grouped studies.
         */
        private final TextCellRendererPanel standardStudyPanel;
        private final TextCellRendererPanel groupedStudyPanel;
        /**
         * Row currently hovered; -1 means no row is highlighted.
         */
        private int hoverRow = -1;

        public TextCellRenderer() {
            standardStudyPanel = new TextCellRendererPanel(null);
            groupedStudyPanel = new TextCellRendererPanel(createIconLabel());
        }

        /**
         * Gives the icon label its preferred size at a one-pixel vertical offset so it has a size
         * before any layout runs.
         */
        private static JLabel createIconLabel() {
            JLabel iconLabel = ComponentFactory.instance.createLabel(ICON_STUDY_GROUPING);
            iconLabel.setToolTipText(Messages.getString("StudiesPanel.GroupedStudy"));

            Dimension dimension = iconLabel.getPreferredSize();
            iconLabel.setBounds(0, 1, (int) dimension.getWidth(), (int) dimension.getHeight());
            return iconLabel;
        }

        @Override
        public Component getTableCellRendererComponent(
                JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

            // A null value selects the plain panel, and init then clears its text.
            StudyTableData studyTableData = (StudyTableData) value;
            final TextCellRendererPanel panel;

            if (studyTableData != null && studyTableData.isGrouped()) {
                panel = groupedStudyPanel;
            } else {
                panel = standardStudyPanel;
            }

            // Only the row stored by setHoverRow is drawn with highlighted text.
            boolean highlight = (row == hoverRow);

            panel.init(studyTableData, highlight);

            // Row height follows the panel's preferred height; it is only set when it differs,
            // because setRowHeight makes the table revalidate and repaint again.
            int prefHeight = panel.getPreferredSize().height;
            if (table.getRowHeight(row) != prefHeight) {
                table.setRowHeight(row, prefHeight);
            }
            return panel;
        }


        /**
         * Reset the row for highlighted study background.
         */
        private void resetHoverRow() {
            hoverRow = -1;
        }

        /**
         * Sets the row for highlighted study background.
         *
         * @param row the row to highlight
         */
        public void setHoverRow(int row) {
            hoverRow = row;
        }

    }

    /**
     * Panel that lays out the first line (with an optional icon) above a second line holding
     * modalities and date.
     */
    private static class TextCellRendererPanel extends JPanel {

        private final JLabel textFirstLine;
        private final JLabel textSecondLine;

        TextCellRendererPanel(JLabel iconLabel) {
            textFirstLine = ComponentFactory.instance.createLabel((String) null);
            textSecondLine = ComponentFactory.instance.createLabel((String) null);

            // Two columns, one as narrow as its content and one filling the rest, over two rows of
            // preferred height.
            TableLayout tableLayout = new TableLayout(
                    new double[] {TableLayout.MINIMUM, TableLayout.FILL},
                    new double[] {TableLayout.PREFERRED, TableLayout.PREFERRED});
            // Horizontal gap between the icon and the first line, scaled with the display.
            tableLayout.setHGap(GUI.getScaledDiagnosticInt(7));

            setLayout(tableLayout);

            // Without an icon the first line spans both columns; with one, the icon takes the
            // narrow column and the text the wide one.
            if (iconLabel == null) {
                add(textFirstLine, "0,0,1,0");
            } else {
                add(iconLabel, "0,0");
                add(textFirstLine, "1,0");
            }

            // The second line always spans both columns.
            add(textSecondLine, "0,1,1,1");
        }

        /**
         * Fills the labels with the study's HTML text, highlighted when highlight is true, and
         * sets the panel tooltip; a null study clears the text and removes the tooltip.
         */
        void init(StudyTableData studyTableData, boolean highlight) {
            if (studyTableData == null) {
                textFirstLine.setText("");
                textSecondLine.setText("");
                setToolTipText(null);
            } else {
                textFirstLine.setText(studyTableData.getHtmlDescription(highlight));
                textSecondLine.setText(studyTableData.getHtmlModalitiesAndDateTime(highlight));
                setToolTipText(studyTableData.getToolTipText());
            }
        }

        /**
         * Returns the tooltip of the first label that carries an icon and whose contains check
         * accepts the event point, so the grouping icon gets its own text; otherwise the panel
         * tooltip from init is returned.
         */
        @Override
        public String getToolTipText(MouseEvent event) {
            Component[] components = getComponents();
            for (Component component : components) {
                if (component instanceof JLabel
                        && ((JLabel) component).getIcon() != null
                        && component.contains(event.getPoint())) {
                    return ((JLabel) component).getToolTipText();
                }
            }
            return super.getToolTipText();
        }

        /**
         * Joins both text lines and the tooltip, separated by newlines.
         */
        @Override
        public String toString() {
            return textFirstLine.getText() + " \n " + textSecondLine.getText() + " \n " + getToolTipText();
        }
    }

    /**
     * Renders an icon cell with an optional caption beneath it, positioning the icon, tooltip and
     * rollover outline by column.
     */
    private static class IconCellRenderer extends JComponent implements TableCellRenderer {
        /**
         * Plain border for a cell without rollover; it takes the same space as the rollover
         * border, a 2-pixel inset plus a 1-pixel line on each vertical edge, so the icon does not
         * shift on hover.
         */
        private static final Border border = BorderFactory.createEmptyBorder(3, 1, 3, 1);
        private static final CompoundBorder rolloverBorder = BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(2, 0, 2, 0),
                BorderFactory.createLineBorder(UIManager.getColor("Label.foreground")));

        /**
         * The icon label sits in the centre or east of rendererPanel, and the caption label below
         * it.
         */
        private JLabel iconRenderer = null;
        private JLabel textRenderer = null;
        /**
         * Cell under the pointer, set by the mouse listener; -1 means none.
         */
        private int rolloverRow = -1;
        private int rolloverColumn = -1;
        private JPanel rendererPanel;

        public IconCellRenderer() {
            iconRenderer = new JLabel();
            iconRenderer.setHorizontalAlignment(SwingConstants.CENTER);
            iconRenderer.setVerticalAlignment(SwingConstants.CENTER);
            iconRenderer.setOpaque(false);
            iconRenderer.setBorder(border);

            textRenderer = new JLabel();
            textRenderer.setHorizontalAlignment(SwingConstants.CENTER);
            textRenderer.setVerticalAlignment(SwingConstants.CENTER);
            textRenderer.setOpaque(false);

            rendererPanel = new JPanel();
            rendererPanel.setOpaque(false);
            rendererPanel.setLayout(new BorderLayout(0, 0));
            rendererPanel.add(iconRenderer, BorderLayout.CENTER);
            rendererPanel.add(textRenderer, BorderLayout.SOUTH);

            setLayout(new BorderLayout(0, 0));
            // Anchoring the panel at NORTH keeps the icon at the top of a cell that a two-line
            // text row makes taller.
            add(rendererPanel, BorderLayout.NORTH);
        }

        @Override
        public Component getTableCellRendererComponent(
                JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

            // Insets come from whichever border the previous call left on the icon label; both
            // borders give the same insets.
            Insets insets = iconRenderer.getInsets();
            iconRenderer.setText(null);
            iconRenderer.setIcon((Icon) value);

            // The preferred size is set to fit the icon plus insets, and the caption takes the
            // same width with a scaled height of 14; a null icon keeps the sizes from the previous
            // cell.
            if (value != null) {
                int prefWidth = ((Icon) value).getIconWidth() + insets.left + insets.right;
                iconRenderer.setPreferredSize(
                        new Dimension(prefWidth, ((Icon) value).getIconHeight() + insets.top + insets.bottom));

                textRenderer.setPreferredSize(new Dimension(prefWidth, GUI.getScaledInt(14)));
            }

            // The study for this row supplies the open, collapse and prior state used below.
            StudyTableData study = ((StudyTable) table).getModel().getStudyAt(row);

            String tooltip = null;

            // The icon label is taken out and added again so it can move between regions: centred
            // for the remove column, east-aligned for the open and expand columns.
            switch (column) {
                case 0:
                    rendererPanel.remove(iconRenderer);
                    rendererPanel.add(iconRenderer, BorderLayout.CENTER);
                    tooltip = Messages.getString("StudiesPanel.RemoveStudy.ToolTipText");
                    break;
                case 1:
                    rendererPanel.remove(iconRenderer);
                    rendererPanel.add(iconRenderer, BorderLayout.EAST);
                    if (study.isOpen()) {
                        tooltip = Messages.getString("StudiesPanel.StudyOpened.ToolTipText");
                    } else {
                        tooltip = Messages.getString("StudiesPanel.StudyClosed.ToolTipText");
                    }
                    break;
                case 2:
                    rendererPanel.remove(iconRenderer);
                    rendererPanel.add(iconRenderer, BorderLayout.EAST);
                    // The expand column gets a tooltip only when the study can be collapsed;
                    // otherwise it stays null.
                    if (study.isCollapsable()) {
                        if (study.isCollapsed()) {
                            tooltip = Messages.getString("StudiesPanel.StudyCollapsed.ToolTipText");
                        } else {
                            tooltip = Messages.getString("StudiesPanel.StudyExpanded.ToolTipText");
                        }
                    }
                    break;
            }
            setToolTipText(tooltip);

            // The outline is drawn only on the cell under the pointer, and only when the model
            // reports that cell as editable.
            if (rolloverRow == row && rolloverColumn == column && table.isCellEditable(row, column)) {
                iconRenderer.setBorder(rolloverBorder);
            } else {
                iconRenderer.setBorder(border);
            }

            // Show the prior index below the icon of the first column
            int priorIndex = study.getPriorIndex();
            // The caption shows the prior label and index only in column 0 and only when the index
            // is above zero; for index 2 it reads the label text followed by 2.
            textRenderer.setText((priorIndex > 0 && column <= 0)
                    ? Messages.getString("StudyTable.Priors") + Integer.toString(priorIndex)
                    : null);

            // The caption colour follows the colour mapped to the study group's identifier.
            StudyTableData studyData = ((StudyTableModel) table.getModel()).getStudyAt(row);
            Color color = Mapping.getMappingColorByStudyGroupIdentifier(studyData.getStudy().getIdentifier());
            textRenderer.setForeground(color);

            return this;
        }


        /**
         * Sets border information to show Rollover property
         *
         * @param row the row which border needs to be modified
         * @param col the column which border needs to be modified
         */
        private void setRolloverBorder(int row, int col) {
            // these values will later be used in order to check if row corresponds
            rolloverRow = row;
            rolloverColumn = col;
        }

        /**
         * Resets the information about the Rollover property
         */
        private void resetRolloverBorder() {
            rolloverRow = -1;
            rolloverColumn = -1;
        }

        /**
         * Joins the icon, caption and tooltip, each on its own line when present.
         */
        @Override
        public String toString() {
            String result = "";
            Icon icon = iconRenderer.getIcon();
            if (icon != null) {
                result = icon + "\n";
            }
            String text = textRenderer.getText();
            if (text != null) {
                result = result + text;
            }
            String toolTipText = getToolTipText();
            if (toolTipText != null) {
                result = result + "\n" + toolTipText;
            }
            return result;
        }
    }

    /**
     * Non-static so that button actions can use the enclosing table's controller and model.
     */
    private class IconCellEditor extends AbstractCellEditor implements TableCellEditor {

        private static final String TOGGLE_VISIBILITY_ACTION = "TOGGLE_VISIBILITY";
        private static final String TOGGLE_EXPAND_ACTION = "TOGGLE_EXPAND";
        private static final String REMOVE_STUDY_ACTION = "REMOVE_STUDY";
        private static final String STUDY_ROW_KEY = "STUDY_ROW";

        private final CompoundBorder rolloverBorder = BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(2, 0, 2, 0),
                BorderFactory.createLineBorder(UIManager.getColor("Label.foreground")));

        private JPanel panel;
        /**
         * A single button serves every edited cell; its action command and row property are reset
         * on each edit.
         */
        private JButton btn = new JButton();
        private JPanel btnPanel;

        /**
         * Creates an instance of this class. The editor button triggers the action associated with the edited column.
         */
        public IconCellEditor() {
            btn.setHorizontalAlignment(SwingConstants.CENTER);
            btn.setVerticalAlignment(SwingConstants.CENTER);
            // The action command says which column was clicked, and the STUDY_ROW client property
            // says which row.
            btn.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    String cmd = e.getActionCommand();
                    Integer row = (Integer) ((JButton) e.getSource()).getClientProperty(STUDY_ROW_KEY);
                    // A missing or negative row skips the action, but editing is still stopped
                    // below.
                    if (row != null && row.intValue() >= 0) {
                        StudyTableData study = getModel().getStudyAt(row);
                        if (TOGGLE_VISIBILITY_ACTION.equals(cmd)) {
                            // toggle study visibility
                            boolean isOpen = controller.isStudyOpen(study);
                            controller.setStudyOpen(study, !isOpen);
                        } else if (REMOVE_STUDY_ACTION.equals(cmd)) {
                            // remove study
                            controller.removeStudy(study);

                        } else if (TOGGLE_EXPAND_ACTION.equals(cmd)) {
                            KeyImageStudyExpansion.getInstance().toggleExpansionState(study.getStudy());
                        }
                    }

                    // Stopping the edit after every click removes the button, so the cell goes
                    // back to its renderer and shows the new state.
                    stopCellEditing();
                }
            });

            btnPanel = new JPanel();
            btnPanel.setOpaque(false);
            btnPanel.setLayout(new BorderLayout(0, 0));
            btnPanel.add(btn, BorderLayout.CENTER);

            panel = new JPanel();
            panel.setOpaque(false);
            panel.setLayout(new BorderLayout(0, 0));
            panel.add(btnPanel, BorderLayout.NORTH);
        }

        /**
         * Editing always ends successfully, since the button holds no value to check.
         */
        @Override
        public boolean stopCellEditing() {
            fireEditingStopped();
            return true;
        }


        @Override
        public Component getTableCellEditorComponent(
                JTable table, Object value, boolean isSelected, int row, int column) {

            // Mirrors the renderer layout so the button sits where the icon was drawn, and binds
            // the column's action: 0 removes, 1 toggles visibility and 2 toggles expansion.
            switch (column) {
                case 0:
                    btnPanel.remove(btn);
                    btnPanel.add(btn, BorderLayout.CENTER);
                    btn.setActionCommand(REMOVE_STUDY_ACTION);
                    break;
                case 1:
                    btnPanel.remove(btn);
                    btnPanel.add(btn, BorderLayout.EAST);
                    btn.setActionCommand(TOGGLE_VISIBILITY_ACTION);
                    break;
                case 2:
                    btnPanel.remove(btn);
                    btnPanel.add(btn, BorderLayout.EAST);
                    btn.setActionCommand(TOGGLE_EXPAND_ACTION);
                    break;
            }


            // The row is boxed into an Integer here and read back as one in the button's listener.
            btn.putClientProperty(STUDY_ROW_KEY, row);
            btn.setIcon((Icon) value);
            // The button always gets the rollover outline, so an edited cell looks like a hovered
            // one.
            btn.setBorder(rolloverBorder);

            return panel;
        }
    }

    /**
     * Tracks the hover row and rollover cell for the renderers and turns clicks on the text column
     * into study actions.
     */
    private static class StudyTableMouseListener extends MouseAdapter {

        private StudyTableController controller;

        public StudyTableMouseListener(StudyTableController controller) {
            this.controller = controller;
        }

        /**
         * Leaving the table clears the hand cursor and every hover and rollover mark.
         */
        @Override
        public void mouseExited(MouseEvent event) {
            JTable table = (JTable) event.getComponent();
            table.setCursor(Cursor.getDefaultCursor());
            resetAllRolloverBorders(table);
            resetAllStudyHighlights(table);
        }

        @Override
        public void mouseClicked(MouseEvent event) {
            StudyTable table = (StudyTable) event.getComponent();
            int row = table.rowAtPoint(event.getPoint());
            int column = table.columnAtPoint(event.getPoint());
            // Only the text column reacts to clicks; icon columns are handled by the editor.
            if (column == 3 && row >= 0 && row <= table.getRowCount()) {

                StudyTableData data = table.getModel().getStudyAt(row);

                // jump to the study
                if (event.getButton() == MouseEvent.BUTTON1 || event.getButton() == MouseEvent.NOBUTTON) {
                    controller.jumpToStudy(data, true);

                } else if (event.getButton() == MouseEvent.BUTTON3) {

                    // The popup is offered only for priors with index 2 or higher, since index 1
                    // is already the first prior.
                    if (data.getPriorIndex() <= 1) {
                        return;
                    }

                    JPopupMenu menu = new JPopupMenu();
                    menu.add(ComponentFactory.instance.createMenuItem(new Make1stPrior(data)));
                    menu.show(table, event.getX(), event.getY());
                }
            }
        }

        /**
         * Each move clears the previous hover state and then marks the cell under the pointer; the
         * renderers pick the marks up on the following repaint.
         */
        @Override
        public void mouseMoved(MouseEvent event) {
            StudyTable table = (StudyTable) event.getComponent();
            int row = table.rowAtPoint(event.getPoint());
            int column = table.columnAtPoint(event.getPoint());
            resetAllRolloverBorders(table);
            setRolloverBorder(table, row, column);
            resetAllStudyHighlights(table);
            setStudyHighlight(table, row, column);

            // The hand cursor shows only over the text column of a study with a key-object display
            // set; the cursor is left as it is when the pointer is below the last row.
            if (row >= 0) {
                StudyTableData studyData = table.getModel().getStudyAt(row);
                if (column == 3 && studyData != null && studyData.hasKODisplaySet()) {
                    table.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                } else {
                    table.setCursor(Cursor.getDefaultCursor());
                }
            }
        }

        /**
         * A drag is handled like a click, so it can jump to a study in the text column.
         */
        @Override
        public void mouseDragged(MouseEvent event) {
            mouseClicked(event);
        }

        /**
         * Sets the rollover border on the cell.
         *
         * @param table  the {@link JTable}
         * @param row    the row index
         * @param column the column index
         */
        private void setRolloverBorder(JTable table, int row, int column) {
            // Only a cell drawn by the icon renderer gets a rollover mark; other cells are
            // ignored.
            TableCellRenderer renderer = table.getCellRenderer(row, column);
            if (renderer instanceof IconCellRenderer) {
                ((IconCellRenderer) renderer).setRolloverBorder(row, column);
                table.repaint();
            }
        }

        /**
         * Resets the rollover border on all instances of {@link IconCellRenderer} in the passed table.
         *
         * @param table the {@link JTable} to reset all rollover borders
         */
        private void resetAllRolloverBorders(JTable table) {
            // Resets the shared default icon renderer, which clears the rollover mark for every
            // icon cell at once.
            TableCellRenderer renderer = table.getDefaultRenderer(Icon.class);
            if (renderer instanceof IconCellRenderer) {
                ((IconCellRenderer) renderer).resetRolloverBorder();
                table.repaint();
            }
        }

        /**
         * Marks the row as hovered only when the cell under the pointer is drawn by the text
         * renderer.
         */
        private void setStudyHighlight(JTable table, int row, int column) {
            TableCellRenderer renderer = table.getCellRenderer(row, column);
            if (renderer instanceof TextCellRenderer) {
                ((TextCellRenderer) renderer).setHoverRow(row);
                table.repaint();
            }
        }

        /**
         * Resets the shared text renderer, so no row stays highlighted.
         */
        private void resetAllStudyHighlights(JTable table) {
            TableCellRenderer renderer = table.getDefaultRenderer(StudyTableData.class);
            if (renderer instanceof TextCellRenderer) {
                ((TextCellRenderer) renderer).resetHoverRow();
                table.repaint();
            }
        }

    }

    /**
     * Popup action that moves the study's group to the front of the active hanging protocol's
     * study order.
     */
    private static class Make1stPrior extends AbstractAction {

        private StudyTableData study;

        public Make1stPrior(StudyTableData study) {
            super(Messages.getString("Make1stPrior"));
            this.study = study;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // get active hanging protocol, returns null if no hanging protocol activated
            IHanging hp = DataSelectionManager.getInstance().getActiveHanging();

            // Nothing happens unless an active protocol exists and is user-defined.
            if (hp == null) {
                return;
            } else {
                // only user defined hanging protocols support reordering
                if (!(hp instanceof UserDefinedHangingProtocolRuntime)) {
                    return;
                }
            }

            // A protocol without a study container has nothing to reorder.
            IStudyContainer studyContainer = hp.getStudyContainer();
            if (studyContainer == null) {
                return;
            }

            // Position 0 makes this study group the first prior; the protocol is then refreshed so
            // the display follows the new order.
            studyContainer.reorderStudyGroup(study.getStudy().getIdentifier(), 0);
            SwitchPriorsGroupAction.updateHPAfterPriorReorder(hp);
        }
    }

    /**
     * Starts link drags of a study row, carrying the study's display set.
     */
    private static class StudyTableRowTransferHandler extends TransferHandler {

        @Override
        public int getSourceActions(JComponent c) {
            // Only LINK is offered, so a drop refers to the study rather than moving or copying
            // the row.
            return LINK;
        }

        @Override
        protected Transferable createTransferable(JComponent c) {
            // The row is taken from the pointer position converted to table coordinates, because
            // the drag may start on a row other than the selected one.
            int row = -1;
            try {
                Point p = MouseInfo.getPointerInfo().getLocation();
                SwingUtilities.convertPointFromScreen(p, c);
                row = ((StudyTable) c).rowAtPoint(p);
            } catch (Exception e) {
                log.warn(null, e);
            }
            // rowAtPoint returns -1 outside any row, and a failed pointer lookup leaves -1 too;
            // both fall back to the selected row.
            if (row < 0) {
                // fall back to the selected row
                row = ((StudyTable) c).getSelectedRow();
            }

            if (row >= 0) {
                try {
                    StudyTableTransferable trans = new StudyTableTransferable(
                            ((StudyTable) c).getModel().getStudyAt(row));

                    // A study with no display set gives a null transferable, so no drag starts.
                    if (trans.getTransferData(IDisplaySet.dataFlavor) == null) {
                        return null;
                    }

                    return trans;
                } catch (Exception e) {
                    log.warn(null, e);
                }
            }

            return null;
        }
    }

}

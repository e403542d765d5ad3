/*
 * Shows one patient as a clickable label that underlines its text while hovered and switches to
 * selection colors when selected. A left press on the already current patient activates the owning
 * panel's display set tab; otherwise it makes this patient current. In both cases the click and
 * its modifier state then go to the selection manager's patientClicked. A right press opens a
 * popup for this label at the click point.
 */
package com.dordarex.jvision.patinfo;

import com.renvorio.pacs.base.swing.util.ModifierKeys;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.dordarex.jvision.main.Colors;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

public class PatLabel extends JLabel {

    final IPatientRepresentation patientRepresentation;
    private final DisplaySetPanel displaySetPanel;

    /**
     * isMouseOver is set by the mouse listener and read by paint to draw the underline.
     */
    private boolean isSelected, isMouseOver;

    PatLabel(DisplaySetPanel displaySetPanel, IPatientRepresentation patientRepresentation) {
        super();
        this.displaySetPanel = displaySetPanel;
        this.patientRepresentation = patientRepresentation;
        setCursor(new Cursor(Cursor.HAND_CURSOR));
        setForeground(Color.white);
        addMouseListener(new RepaintingPopupmenuMouseListener());
        ComponentFactory.instance.scaleFont(this);
    }

    /*
     * (non-Javadoc)
     * @see java.awt.Component#paint(java.awt.Graphics)
     */
    @Override
    public void paint(Graphics g) {
        super.paint(g);
        // Assumes the text starts at the left edge and is vertically centered. For example, with
        // height 20, ascent 12 and descent 3, sh is 9 and the line is drawn at y 10+4+2=16, from x
        // 0 to the text width minus one.
        if (isMouseOver) {
            // underline the text while the mouse is over the label
            int h = getBounds().height;
            g.setColor(getForeground());
            FontMetrics fm = g.getFontMetrics();
            int sw = fm.stringWidth(getText());
            int sh = fm.getAscent() - fm.getDescent();
            int ly = h / 2 + sh / 2 + 2;
            g.drawLine(0, ly, sw - 1, ly);
        }
    }

    @Override
    public void setText(String s) {
        super.setText(s);
    }

    public IPatientRepresentation getPatient() {
        return patientRepresentation;
    }

    /**
     * Deselecting restores the white text and makes the label transparent, so the selection
     * background stops showing without being reset.
     */
    public void setSelected(boolean b) {
        isSelected = b;
        if (isSelected) {
            setBackground(Colors.patLabelColorSelectBack);
            setForeground(Colors.patLabelColorSelectFront);
            setOpaque(true);
        } else {
            setForeground(Color.white);
            setOpaque(false);
        }
    }

    private class RepaintingPopupmenuMouseListener extends MouseAdapter {

        /*
         * (non-Javadoc)
         * @see java.awt.event.MouseAdapter#mouseEntered(java.awt.event.MouseEvent)
         */
        @Override
        public void mouseEntered(MouseEvent e) {
            isMouseOver = true;
            repaint();
        }

        /*
         * (non-Javadoc)
         * @see java.awt.event.MouseAdapter#mouseExited(java.awt.event.MouseEvent)
         */
        @Override
        public void mouseExited(MouseEvent e) {
            isMouseOver = false;
            repaint();
        }

        @Override
        public void mousePressed(MouseEvent e) {
            if (ModifierKeys.isLMB(e)) {
                // The current patient is compared by identity with this label's patient.
                if (DataSelectionManager.getInstance().getCurrentPatient() == patientRepresentation) {
                    displaySetPanel.activateDisplaySetTab();
                }
                else {
                    DataSelectionManager.getInstance().setCurrentPatient(patientRepresentation);
                }
                // This runs after any patient change above, so it sees this patient as current.
                DataSelectionManager.getInstance().patientClicked(patientRepresentation,
                    e.getModifiersEx());
            }
            else if (ModifierKeys.isRMB(e)) {
                new PatLabelPopup(PatLabel.this).show(PatLabel.this, e.getX(), e.getY());
            }
        }
    }

}

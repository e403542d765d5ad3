/*
 * Shows one shortcut per line, lets a ShortcutListener rewrite the line being edited, and lets the
 * regular mouse listener highlight a line for deletion. Lines are re-read from the text by
 * splitting on newlines, and setLine replaces or appends at currentlyEditedLineNumber before
 * joining them back. During editing setKeyAndMouseListener swaps the regular listener out for the
 * ShortcutListener, and resetAfterEdit swaps it back. The highlight index is cleared on every
 * setText and is drawn by paint as a framed row.
 */
package com.dordarex.jvision.keypress.gui;

import com.renvorio.pacs.impaxee.Messages;
import com.dordarex.util.message.Message;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JTextArea;

public class ShortcutTextArea extends JTextArea {

	/**
	 * Index of the line setLine writes; a value equal to the line count appends a new line, and a
	 * larger one makes List.set throw.
	 */
	private int currentlyEditedLineNumber = 0;
	private int lineHighlighted = -1;
	private ShortcutTextAreaMouseListener regularMouseListener;
	private boolean rectangleDrawn = false;
	private static final long serialVersionUID = 8367997168331818898L;

	public ShortcutTextArea() {
		super();
		this.regularMouseListener = new ShortcutTextAreaMouseListener();
		this.addMouseListener(regularMouseListener);
		this.addMouseMotionListener(regularMouseListener);
		// With no highlighter Swing paints no text selection; the row highlight comes from paint
		// instead.
		this.setHighlighter(null);
	}

	/**
	 * Example: lines A and B with index 2 and text C give A, B, C; with index 0 they give C, B.
	 */
	public void setLine(String newText) {
		List<String> strings = getIndividualStrings();
		if (currentlyEditedLineNumber == strings.size()) {
			strings.add(newText);
		} else {
			strings.set(currentlyEditedLineNumber, newText);
		}
		StringBuilder result = new StringBuilder();
		Iterator<String> it = strings.iterator();
		while (it.hasNext()) {
			result.append(it.next());
			if (it.hasNext())
				result.append("\n");
		}
		this.setText(result.toString());
		this.resetHighlight();
	}

	public void newLine() {
		currentlyEditedLineNumber = getIndividualStrings().size();
		resetHighlight();
	}

	/**
	 * A single line is returned without a highlight; with several, a highlighted line is required,
	 * otherwise the user is told to pick one and null is returned.
	 */
	public String getShortcutSelectedForDeletion() {
		List<String> strings = getIndividualStrings();
		if (strings.isEmpty())
			return null;
		int selectedIndex = 0;
		if (strings.size() > 1) {
			if (lineHighlighted == -1) {
				Message.info(Messages.getString("ShortcutTextArea.ChooseShortcutToDelete"));
				return null;
			}
			selectedIndex = lineHighlighted;
		}
		resetHighlight();
		return strings.get(selectedIndex);
	}

	@Override
	public void setText(String text) {
		super.setText(text);
		resetHighlight();
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		final int xOffset = 3;
		final int yOffset = 5;
		int lineHeight = this.getFontMetrics(this.getFont()).getHeight();
		if (lineHighlighted > -1) {
			int yStart = lineHeight*lineHighlighted + yOffset;
			Rectangle r = this.getBounds();
			g.setColor(Color.GRAY);
			g.drawRect(xOffset, yStart, r.width-2*xOffset-2, lineHeight);
			g.setColor(Color.BLACK);
			g.drawRect(xOffset+1, yStart+1, r.width-2*xOffset-4, lineHeight-2);
			g.setColor(Color.GRAY);
			g.drawRect(xOffset+2, yStart+2, r.width-2*xOffset-6, lineHeight-4);
			rectangleDrawn = true;
		}
		else if (rectangleDrawn) {
			// One extra repaint after the highlight is cleared wipes the old frame; rectangleDrawn
			// is false by then, so it does not loop.
			rectangleDrawn = false;
			this.invalidate();
			this.repaint();
		}
	}

	public void setKeyAndMouseListener(ShortcutListener li) {
		removeAllMouseListeners();
		this.addMouseListener(li);
		this.addMouseMotionListener(li);
		this.addKeyListener(li);
	}

	/**
	 * Without keeping, the edited line is blanked, which drops it on the next read because empty
	 * tokens are skipped, and the index steps back by one.
	 */
	public void resetAfterEdit(KeyListener li, boolean keepCurrentlyEdited) {
		removeAllMouseListeners();
		this.addMouseListener(regularMouseListener);
		this.addMouseMotionListener(regularMouseListener);
		removeKeyListener(li);
		if (keepCurrentlyEdited) {
			// do nothing
		} else {
			setLine("");
			currentlyEditedLineNumber--;
		}
	}

	private void removeAllMouseListeners() {
		MouseListener mouseListeners[] = getMouseListeners();
		for (MouseListener l : mouseListeners) {
			this.removeMouseListener(l);
		}
		MouseMotionListener mouseMotionListeners[] = getMouseMotionListeners();
		for (MouseMotionListener l : mouseMotionListeners) {
			this.removeMouseMotionListener(l);
		}
	}

	private void resetHighlight() {
		lineHighlighted = -1;
	}

	private void mouseClickAt(Point p, boolean fullClick) {
		final int offset = 5;
		int yUsed = Math.max(0,p.y - 5);
		int lineNumber = yUsed / this.getFontMetrics(this.getFont()).getHeight();
		List<String> strings = getIndividualStrings();
		if (fullClick) {
			int newHighlighted = Math.min(lineNumber, strings.size()-1); 

			// A click on the line already highlighted clears it; a drag always sets it.
			if (lineHighlighted == newHighlighted) {
				lineHighlighted = -1;
			} else {
				lineHighlighted = Math.min(lineNumber, strings.size()-1);      	
			}

		} else {
			lineHighlighted = Math.min(lineNumber, strings.size()-1);
		}
		this.repaint();    	
	}

	private List<String> getIndividualStrings() {
		String allLines = getText();
		// StringTokenizer skips empty tokens, so blank lines and a trailing newline never appear
		// in the list.
		StringTokenizer tokenizer = new StringTokenizer(allLines, "\n");
		List<String> strings = new ArrayList<String>(tokenizer.countTokens());
		while (tokenizer.hasMoreTokens()) {
			strings.add(tokenizer.nextToken());
		}
		return strings;
	}

	private class ShortcutTextAreaMouseListener implements MouseListener, MouseMotionListener {

		public void mouseClicked(MouseEvent e) {
			mouseClickAt(e.getPoint(), true);

		}

		public void mouseEntered(MouseEvent e) {
			// do nothing    		
		}

		public void mouseExited(MouseEvent e) {
			// do nothing    		
		}

		public void mousePressed(MouseEvent e) {
			// do nothing    		
		}

		public void mouseReleased(MouseEvent e) {
			// do nothing    		
		}

		public void mouseDragged(MouseEvent e) {
			mouseClickAt(e.getPoint(), false);
		}

		public void mouseMoved(MouseEvent e) {
			// do nothing    		
		}        	
	}		
}

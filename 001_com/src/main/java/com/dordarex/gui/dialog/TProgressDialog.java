package com.dordarex.gui.dialog;

import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.progress.ProgressInterface;
import com.dordarex.gui.controls.basic.TProgressBar;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPanel;

/**
 * easy to use dialog for monitoring progress.
 * It will display the current progress in a progress bar,
 * optionally on a logarithmic scale.
 *
 * note: It is expected to use this class only in the dispatch thread!
 *
 */

public class TProgressDialog
	extends StandardDialog
	implements
	ProgressInterface
{

	//////////////////////////////////////////
	// Status Codes
	//////////////////////////////////////////

	/** the progressbar is running and has not
	 * aborted
	 */
	public final static int PROGRESSBAR_RUNNING = 1;

	/** the progressbar has been aborted
	 */
	public final static int PROGRESSBAR_ABORTED = 2;

	//////////////////////////////////////////
	// Fields
	//////////////////////////////////////////

	/** Status Code */
	private int status = PROGRESSBAR_RUNNING;

	/** The progress bar in this dialog.
	 */
	protected TProgressBar prog;

	/**
	 * Maps a raw value minus lookupOffset to the value shown on the bar. This is how the log scale
	 * is applied.
	 */
	private int[] lookupTable;
	private int lookupOffset;
	private int oldVal;

	/**
	 * Creates the dialog.
	 *
	 * @param mf dialog parent
	 * @param min progress bar minvalue
	 * @param max progress bar maxvalue
	 * @param text dialog title
	 * @param exitButton provide an exit button?
	 * 
	 */

	public TProgressDialog(Frame mf, int min, int max, String text, boolean exitButton) {
		this(mf, min, max, text, exitButton, false);
	}

	public TProgressDialog(Frame mf, int min, int max, String text, boolean exitButton, boolean useLogScale) {
		super(mf, text);

		if (exitButton) {
			this.addCancelButton(new AbstractAction() {

				public void actionPerformed(ActionEvent e) {
					status = PROGRESSBAR_ABORTED;
					setVisible(false);
				}
			});
		}

		prog = new TProgressBar();
		this.initProgressBar(min, max, useLogScale);
		this.setContent(this.createMainPanel());

		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// pack must run before initLocation, because centering uses the packed size.
		this.pack();
		this.initLocation();
	}

	@Override
	public void dispose() {
		// Closing the window also counts as aborted, so getStatus reports abort for any close.
		status = PROGRESSBAR_ABORTED;
		super.dispose();
	}

	/////////////////////////////////////////
	// Methods
	/////////////////////////////////////////

	public void initProgressBar(int min, int max, boolean useLogScale) {
		prog.setMaximum(max);
		prog.setMinimum(min);
		prog.setShowProgressText(true);

		lookupOffset = min;
		// Inclusive range: min 0 and max 99 give 100 entries.
		int size = max - min + 1;
		lookupTable = new int[size];

		if (useLogScale) {
			for (int i = 0; i < size; i++) {
				// Log scale: early progress moves the bar quickly. Example with min 0 and size
				// 100: i=9 shows about 49, and i=99 shows 99.
				lookupTable[i] = lookupOffset + (int) (((double) size) * (Math.log((double) i + 1) / Math
						.log((double) size + 1)));
			}
		} else {
			for (int i = 0; i < size; i++) {
				lookupTable[i] = lookupOffset + i;
			}
		}

		// Below any valid value until the setValue call just after overwrites it.
		oldVal = min - 1;
		this.setValue(min);
	}

	protected JPanel createMainPanel() {
		JPanel p = new JPanel(new BorderLayout());
		p.setBorder(ComponentFactory.instance.createEmptyBorder(5));

		prog.setPreferredSize(new Dimension(300, 20));
		p.add(prog, BorderLayout.CENTER);

		return p;
	}

	/**
	 * Set the progressbar value
	 */
	public void setValue(int v) {
		oldVal = v;

		// Out-of-range values leave the bar where it is, but are still reported by getValue.
		// Values of 0 or less are skipped, even when min is 0.
		if ((v > 0) && ((v - lookupOffset) >= 0) && ((v - lookupOffset) < lookupTable.length)) {
			prog.setVal(lookupTable[v - lookupOffset]);
		}
		prog.repaint();
	}

	/**
	 * Returns the actual position of the progress bar.
	 * 
	 * @return the current value
	 */
	public int getValue() {
		return oldVal;
	}

	///////////////////////////////////////////
	// ProgressInterface
	///////////////////////////////////////////

	public int getStatus() {
		return status;
	}

}

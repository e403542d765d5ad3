package com.dordarex.jvision.image;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.Pattern;
import com.dordarex.gui.dialog.StandardDialog;
import com.dordarex.jvision.image.fithandler.SpacingDef;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.overlay.PresentationObject;
import com.dordarex.util.message.Message;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * A calibration dialog to change the pixel size from the data set with a
 * calibration value determined by a {@link ICalibrationData} instance. 
 * <p>
 * The calibration dialog provides a text field to enter the calibrated length of the current
 * calibration value. If this length is provided, the pixel size is adapted in the view so that the
 * reference length matches the calibrated length.
 * <p>
 * To create an instance use one of the following calls:
 * <pre>
 * ImgView2 view;
 * ICalibrationData calibrationData;
 * PixelSizeCalibrationDialog.show(view, calibrationData);
 * </pre>
 * To set the calibrated length use the {@code show()} method:
 * <pre>
 * double calibrated = PixelSizeCalibrationDialog.show(view, calibrationData, 42.0);
 * </pre>
 */
public class PixelSizeCalibrationDialog extends StandardDialog implements KeyListener {

	/**
	 * In automated test runs this system property supplies the calibrated length instead of user
	 * input.
	 */
	public static final String AUTOMATED_TESTING_CALIBRATION_VALUE_PROPERTY_KEY = "test.calibration.value";

	private static final boolean IS_AUTOMATED_TESTING = Product.isRunningAutoTests();

	private JTextField calTF;
	
	private final ICalibrationData refPO;
	private final ImgView2 view;

	/**
	 * A value of -1 means no valid calibration; it stays -1 when the dialog is cancelled.
	 */
	private double result = -1.0;
	
	//-----------------------------------------------------------------------------------------------------------------
	// Constructors and initialization
	//-----------------------------------------------------------------------------------------------------------------

	private PixelSizeCalibrationDialog(ImgView2 view, ICalibrationData refPO, double defaultCalibratedLength)
	{
		super(JVision2.getMainFrame(), Messages.getString("VISPOPUP_IMAGE_CALIBRATION_DLG_TITLE"));
		this.view = view;
		this.refPO = refPO;
		addOKButton(new OKAction(Messages.getString("VISPOPUP_IMAGE_CALIBRATION_DLG_APPLY"))); //$NON-NLS-1$
		addCancelButton(new CancelAction(Messages.getString("VISPOPUP_IMAGE_CALIBRATION_DLG_CANCEL"))); //$NON-NLS-1$
		setContent(createMainPanel(defaultCalibratedLength));
		pack();
		initLocation();
	}

	//-----------------------------------------------------------------------------------------------------------------
	// Public static methods
	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * Shows the calibration dialog.
	 */
	public static void show(ImgView2 view, ICalibrationData calibrationOverlay)
	{
		show(view, calibrationOverlay, -1.0);
	}

	/**
	 * Shows the calibration dialog.
	 *
	 * @param defaultCalibratedLength The default calibrated length to be shown in the text field
	 *
	 * @return the calibrated length. If the value is not greater than zero, there was an error or the
	 *         calibration was canceled by the user.
	 */
	public static double show(ImgView2 view, ICalibrationData calibrationOverlay, double defaultCalibratedLength)
	{
		// The dialog is always built, even in automated tests where it is never shown.
		PixelSizeCalibrationDialog dialog = new PixelSizeCalibrationDialog(view, calibrationOverlay, 
				defaultCalibratedLength);

		if (IS_AUTOMATED_TESTING)
		{
			double result = defaultCalibratedLength;
			String value = System.getProperty(AUTOMATED_TESTING_CALIBRATION_VALUE_PROPERTY_KEY);
			if (value != null)
			{
				try
				{
					result = Double.parseDouble(value);
				}
				catch (Exception e)
				{
					ALogger.getLogger(PixelSizeCalibrationDialog.class).warn("Parsing calibration value failed: " + value, e); //$NON-NLS-1$
				}
				finally
				{
					// The property is cleared even when parsing fails, so each value is used for
					// only one calibration.
					System.clearProperty(AUTOMATED_TESTING_CALIBRATION_VALUE_PROPERTY_KEY);
				}
			}
			// In tests, an unparseable or missing value falls back to the default length; a value
			// of zero or less shows the error message instead of calibrating.
			dialog.performCalibration(result);
		}
		else
		{
			// Blocks until the dialog is hidden, assuming StandardDialog is modal, so result is
			// read only after the user finishes.
			dialog.setVisible(true);
		}
		return dialog.result;
	}

	//-----------------------------------------------------------------------------------------------------------------
	// Private methods executing functionality
	//-----------------------------------------------------------------------------------------------------------------

	private JPanel createMainPanel(double defaultCalibratedLength)
	{
		// Prepare main panel
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		panel.setBorder(ComponentFactory.instance.createEmptyBorder(5));
		GridBagConstraints c = new GridBagConstraints();
		c.ipadx = 2;
		c.ipady = 2;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(5, 5, 5, 5);

		// Add reference label
		c.gridx = 0;
		c.gridy = 0;
		panel.add(ComponentFactory.instance.createLabel(Messages.getString("VISPOPUP_IMAGE_CALIBRATION_DLG_REFERENCE")), c); //$NON-NLS-1$

		// Add reference length label
		c.gridx = 1;
		c.gridy = 0;
		JLabel refTF = ComponentFactory.instance.createLabel(PresentationObject.formatValue(refPO.getOriginalLength()));
		refTF.setHorizontalAlignment(SwingConstants.RIGHT);
		Dimension referencePreferredSize = refTF.getPreferredSize();
		refTF.setPreferredSize(new Dimension(
				Math.max(GUI.getScaledDiagnosticInt(50), referencePreferredSize.width),
				referencePreferredSize.height));
		panel.add(refTF, c);

		// Add reference unit label
		c.gridx = 2;
		c.gridy = 0;
		JLabel unit1 = ComponentFactory.instance.createLabel(refPO.getOriginalUnit());
		panel.add(unit1, c);

		// Add calibrated label
		c.gridx = 0;
		c.gridy = 1;
		panel.add(ComponentFactory.instance.createLabel(Messages.getString("VISPOPUP_IMAGE_CALIBRATION_DLG_CALIBRATED")), c); //$NON-NLS-1$

		// Add calibrated length text field
		c.gridx = 1;
		c.gridy = 1;
		calTF = ComponentFactory.instance.createTextField();
		calTF.setHorizontalAlignment(SwingConstants.RIGHT);
		// Pressing Enter in the field applies the value the same way as the OK button.
		calTF.addActionListener(this::setResult);
		// Zero or a negative default leaves the field empty.
		if (defaultCalibratedLength > 0.0)
			calTF.setText(PresentationObject.formatValue(defaultCalibratedLength));
		panel.add(calTF, c);

		// Add result unit label
		c.gridx = 2;
		c.gridy = 1;
		JLabel unit2 = ComponentFactory.instance.createLabel(SpacingDef.Unit.mm_man.toString());
		panel.add(unit2, c);

		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e)
			{
				calTF.requestFocus();
			}
		});
		// Add a key listener that closes the dialog on escape
		calTF.addKeyListener(this);

		return panel;
	}

	void setResult(ActionEvent actionEvent)
	{
		double calibratedLength;
		try {
			// A comma decimal separator is accepted, e.g. "12,5" is read as 12.5.
			calibratedLength = Double.parseDouble(Pattern.COMMA.matcher(calTF.getText()).replaceAll("."));
		} catch (NumberFormatException ex) {
			// Number conversion failed
			calibratedLength = -1.0;
		}
		performCalibration(calibratedLength);
	}
	
	/**
	 * The dialog closes and the view is recalibrated only for positive lengths; otherwise it stays
	 * open and shows an error, while result still holds the rejected value.
	 */
	void performCalibration(double calibratedLength) {
		result = calibratedLength;
		if (result > 0.0)
		{
			setVisible(false);
			view.setCalibration(result, refPO);
		}
		else
		{
			Message.info(Messages.getString("VISPOPUP_IMAGE_CALIBRATION_ERR_MESSAGE")); //$NON-NLS-1$
		}
	}
	
	//-----------------------------------------------------------------------------------------------------------------
	// Actions
	//-----------------------------------------------------------------------------------------------------------------

	private class OKAction extends AbstractAction {

		public OKAction(String tooltip)
		{
			putValue(SHORT_DESCRIPTION, tooltip);
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			setResult(e);
		}
	}

	//-----------------------------------------------------------------------------------------------------------------

	private class CancelAction extends AbstractAction {

		public CancelAction(String tooltip)
		{
			putValue(SHORT_DESCRIPTION, tooltip);
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			setVisible(false);
		}
	}

	//-----------------------------------------------------------------------------------------------------------------

	@Override
	public void keyPressed(KeyEvent e)
	{
		// Escape closes the dialog without changing result, just like Cancel.
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			setVisible(false);
		}
	}

	@Override
	public void keyReleased(KeyEvent e)
	{
		// Nothing to do
	}

	@Override
	public void keyTyped(KeyEvent e)
	{
		// Nothing to do
	}
}

/*
 * Paints a patient's name, birthdate and optional gender icon, centred in a bordered panel. When a
 * name is present and Product.isCDViewer() is false, it also draws a small "HIST." marker in the
 * lower right. setPatientInfo stores the values and paints at once, and paint draws this text
 * before letting super paint the border and children. Font changes rebuild the derived fonts and
 * metrics, and reshape recomputes the text padding. The marker's position, recorded during paint,
 * drives the tooltip in mouseMoved, while a release anywhere sends an audit-log event.
 */
package com.renvorio.pacs.impaxee.actions.ui;

import com.renvorio.pacs.base.swing.util.EventConst;
import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.event.EventEngineFactory;
import com.renvorio.pacs.event.IEvent;
import com.renvorio.pacs.event.IEventEngine;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.login.ILoginData;
import com.renvorio.pacs.login.URLProviderFactory;
import com.dordarex.gui.workarounds.multimonitor.MultiMonitorPanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class PatientInfoComponent extends MultiMonitorPanel implements MouseListener, MouseMotionListener {

	/**
	 * MARGIN sets the empty border above and below and the minimum bottom padding; PADDING sets
	 * the side insets and the gap next to the icon.
	 */
	private static final int		MARGIN				= GUI.getScaledDiagnosticInt(1);
	private static final int		PADDING				= GUI.getScaledDiagnosticInt(2);
	private static final String		COMPONENT_NAME		= "patientInfoComponent";									//$NON-NLS-1$

	/**
	 * Read once when the class loads; gives the credentials used when audit is set to use the
	 * current user.
	 */
	private static final ILoginData	LOGIN_DATA							= URLProviderFactory.getProvider().getLoginInformation();
	private static final String		HIST								= "HIST.";
	private static final String		SHOW_LOADING_PROTOCOL				= Messages.getString("PatientInfoComponent.ShowLoadingProtocol");
	private static final Color		HIST_TEXT_COLOR						= new Color(167, 176, 193);
	
	/**
	 * Top-left of the marker's hit box from the last paint; stays 0 until the marker is first
	 * drawn, which mouseMoved treats as having no marker.
	 */
	private int				xHistStart;
	private int				yHistStart;
	/**
	 * width is refreshed on each paint and height on each reshape; mouseMoved uses both as the hit
	 * box's right and bottom edges.
	 */
	private int				width;
	private int				height;
	/**
	 * Tooltip set from outside, saved so it can be restored after the marker's own tooltip.
	 */
	private String			originalToolTip		= null;
	
	/**
	 * Empty rather than null, so patientInfoDisplayed stays false until a name is set.
	 */
	private String			name				= getSafeString(null);
	private String			birthdate			= getSafeString(null);
	private Icon			icon;

	// the following fonts are derived from the component font
	private Font			nameFont;
	private Font			dateFont;
	private Font			auditLogFont;

	private FontMetrics		nameFM;
	private FontMetrics		dateFM;
	private FontMetrics		auditLogFM;
	
	private int				textPadding;



	public PatientInfoComponent() {
		super(true);
		// Outside the CD viewer only, so that product gets neither the tooltip switch nor the
		// audit-log click.
		if( ! Product.isCDViewer() ) {
			addMouseListener(this);
			addMouseMotionListener(this);
		}
		setOpaque(true);
		initComponent();
	}
	
	
	private static String getSafeString(String s) {
		return s==null ? "" : s; //$NON-NLS-1$
	}
	
	
	private void initComponent() {
		setOpaque(false);
		setName(COMPONENT_NAME);
		setForeground(UIManager.getColor("Label.foreground")); //$NON-NLS-1$
		setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createEmptyBorder(MARGIN, 0, MARGIN, 0),
			BorderFactory.createLineBorder(UIManager.getColor("color.primary.2"))));
		initInternalFonts();
		initTextPadding();
	}
	
	
	public void setPatientInfo(String name, String birthdate, Icon icon) {
		this.name      = getSafeString(name);
		this.birthdate = getSafeString(birthdate);
		this.icon      = icon;
		// Paints synchronously instead of queuing a repaint, so it must be called on the event
		// dispatch thread.
		paintImmediately(0, 0, getWidth(), getHeight());		// enforces immediate painting
	}
	
	
	// (re)initializes all font derivatives
	@Override
	public void setFont(Font font) {
		super.setFont(font);
		initInternalFonts();
	}
	
	

	private void initInternalFonts() {
		final Font origFont = getFont();

		//         name: orig font, bold    -   100% size
		//     birthday: normal             -    90%
		//     hist log: normal             -    80%
		this.nameFont      = origFont.deriveFont(Font.BOLD);
		// The name keeps full size in bold; a 10 pt font gives a 9 pt date and an 8 pt log font.
		this.dateFont      = origFont.deriveFont(origFont.getSize() * 0.9f);
		this.auditLogFont  = origFont.deriveFont(origFont.getSize() * 0.8f);

		this.nameFM        = getFontMetrics(nameFont);
		this.dateFM        = getFontMetrics(dateFont);
		this.auditLogFM    = getFontMetrics(auditLogFont);
	}

	
	/**
	 * Overridden because setBounds and setSize both route through reshape, so every size change
	 * recomputes the padding.
	 */
	@Deprecated
	@Override
	public void reshape(int x, int y, int w, int h) {
		super.reshape(x, y, w, h);
		initTextPadding();
	}
	
	private void initTextPadding() {
		height = getHeight();
		// Before the first layout the height is 0, and textPadding keeps its previous value.
		if (height == 0) {
			return;
		}
		// With MARGIN 1, PADDING 2, height 40 and sizes 10+9=19: equal padding is (40-19-2)/3=6,
		// the minimum bottom is 3, so bottom is 6; textPadding is (40-19-6)/2=7, capped at 6.
		int textHeight       = nameFont.getSize() + dateFont.getSize();
		int equalPadding     = (height - textHeight - PADDING) / 3;						// 3 = top + between + bottom
		int minBottomPadding = 2 * MARGIN + 1;
		int bottomPadding    = Math.max(equalPadding, minBottomPadding);
		textPadding = Math.max((height - textHeight - bottomPadding)/2, 0);				// text padding is the space between lines of text
		textPadding = Math.min(textPadding, bottomPadding);
	}
	
	

	private void renderImage(Graphics g) {
		// Saves any externally set tooltip on each paint, but never the marker's own text.
		if (!SHOW_LOADING_PROTOCOL.equals(getToolTipText())) {
			originalToolTip = getToolTipText();
		}
		width = getWidth();
		// height here is the value stored at the last reshape, not a fresh getHeight.
		if (width == 0 || height == 0) {
			return;
		}
		// lay out text
		int iconWidth;
		int iconHeight;
		int iconGap;
		if(icon==null) {
			iconWidth = iconHeight = iconGap = 0;
		} else {
			iconWidth  = icon.getIconWidth();
			iconHeight = icon.getIconHeight();
			iconGap    = 2 * PADDING; 
		}
		int textWidth  = width - 2 * PADDING - iconWidth - iconGap;
		// Half the height left after three paddings; used only as the clip box for shortening.
		int textHeight = (height - 3 * PADDING) / 2;
		// layoutCompoundLabel returns the text clipped with an ellipsis when it is wider than the
		// available width.
		String patName = getShortenedString(name     , nameFM, textWidth, textHeight);
		String patDate = getShortenedString(birthdate, dateFM, textWidth, textHeight);
		
		// Narrowed to the real text width so the icon and text block is centred by its actual
		// size.
		textWidth      = Math.max(nameFM.stringWidth(patName), dateFM.stringWidth(patDate));
		int totalWidth = iconWidth + iconGap + textWidth;
		
		// draw text
		int x = (width - totalWidth) / 2;
		if (icon != null) {
			icon.paintIcon(this, g, x, (height - iconHeight) / 2);
			x += iconWidth + iconGap;
		}
		
		// Baselines: the name sits textPadding plus its size from the top, and the date a further
		// textPadding plus its own size below.
		int y = textPadding + nameFont.getSize();
		g.setFont(nameFont);
		g.drawString(patName, x, y);
		
		y += textPadding + dateFont.getSize();
		g.setFont(dateFont);
		g.drawString(patDate, x, y);
		
		// draw edit log / audit trail info text
		if( patientInfoDisplayed() && ! Product.isCDViewer() ) {
			int delta          = GUI.getScaledInt(3);
			int auditLogFontWidth = auditLogFM.stringWidth(HIST);
			// Right-aligned 3 scaled px from the edge with its baseline 6 scaled px above the
			// bottom; the hit box top is that baseline minus the font height.
			int xTextPos = width - auditLogFontWidth - delta;
			int yTextPos = height - delta * 2;
			xHistStart = xTextPos;
			yHistStart = yTextPos - auditLogFM.getHeight();
			// Restores the color so super.paint draws the border in the original color.
			Color origCol = g.getColor();
			g.setFont(auditLogFont);
			g.setColor(HIST_TEXT_COLOR);
			g.drawString(HIST, xTextPos, yTextPos);
			g.setColor(origCol);
		}
	}
	
	
	private boolean patientInfoDisplayed() {
		return name!=null && !name.isEmpty();
	}
	
	
	
	/**
	 * Only the returned clipped string is used; the icon and text rectangles are discarded.
	 */
	private String getShortenedString(String text, FontMetrics fm, int maxWidth, int maxHeight) {
		return SwingUtilities.layoutCompoundLabel(this, fm, text, null, 0, 0, 0, 0,
												  new Rectangle(0, 0, maxWidth, maxHeight),
												  new Rectangle(0, 0, 0, 0), new Rectangle(0, 0, 0, 0), 0);
	}
	

	@Override
	public void paint(Graphics g) {
		// Runs before super.paint so the border and any children are painted over the text.
		renderImage(g);
		super.paint(g);
	}


	@Override public void mouseClicked(MouseEvent e) {}
	@Override public void mousePressed(MouseEvent e) {}
	@Override public void mouseDragged(MouseEvent e) {}

	@Override
	public void mouseEntered(MouseEvent e) {
	}
	
	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// Passed unchanged in the payload as the event IDs for the dialog.
		final int[] eventIDs = {110103};
		if (patientInfoDisplayed()  &&  ! Product.isCDViewer()) {
			String username = null;
			String password = null;
			// A config flag chooses between the logged-in user's credentials and the configured
			// default audit account.
			if( Config.impaxee.jvision.MAIN.Audit.UseCurrentUser.get() ) {
				username = LOGIN_DATA.getUserID();
				password = LOGIN_DATA.getPassword();
			} else {
				username = Config.impaxee.jvision.MAIN.Audit.DefaultUser.get();
				password = Config.impaxee.jvision.MAIN.Audit.DefaultPassword.get();
			}
			IEventEngine eventEngine = EventEngineFactory.getInstance();
			IEvent event = eventEngine.createEvent(EventConst.OPEN_AUDIT_LOG_DIALOG_EVENT_ID);
			event.setPayload( new EventConst.OpenAuditLogPayload(username, password, true, eventIDs) );
			// A release anywhere on the component sends this event, not only a release over the
			// marker, as long as a name is shown.
			event.setDestination(null, "lta.listarea.auditlog.open");
			eventEngine.sendEvent(event);
		}
		
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		if (!patientInfoDisplayed()) {
			setToolTipText(null);
		} else {
			// Hit test against the box recorded during the last paint; xHistStart>0 means the
			// marker has been drawn at least once.
			if( xHistStart>0 && e.getX()>xHistStart && e.getX()<width && e.getY()>yHistStart && e.getY()<height ) {
				setToolTipText(SHOW_LOADING_PROTOCOL);		// = mouse over "HIST"
			} else if( originalToolTip!=null && !originalToolTip.isEmpty() ){
				setToolTipText(originalToolTip);
			}
		}
	}
	
	public static String getComponentName() {
		return COMPONENT_NAME;
	}
}

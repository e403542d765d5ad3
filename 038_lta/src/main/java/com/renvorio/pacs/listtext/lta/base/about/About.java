/*
 * Backs the About dialog. The constructor builds an AboutModel right away and keeps a component
 * factory, falling back to LTAComponentFactory.instance when none is given. showHelpDialog then
 * creates the UI delegate through initUI and shows it modally. The delegate class is chosen from
 * the look-and-feel keys registered in registerUIClassPaths.
 */
package com.renvorio.pacs.listtext.lta.base.about;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.listtext.lta.base.LTAComponentFactory;
import com.renvorio.pacs.listtext.lta.base.Messages;
import com.renvorio.pacs.listtext.lta.base.about.plaf.AboutUI;
import com.renvorio.pacs.listtext.swingx.controls.AbstractComponent;

import java.awt.Component;
import java.util.Map;

public class About extends AbstractComponent {
    private static final long serialVersionUID = 3557368482139863036L;

    private AboutModel model = null;
    
    private AboutUI aboutUI = null;
    
    private IComponentFactory factory = null;
    
    public About(IComponentFactory factory) {
        this.model = new AboutModel();
        // A null factory, as passed by the no-argument constructor, selects the shared default
        // factory.
        if( factory == null ) {
        	this.factory = LTAComponentFactory.instance;
        } else {
        	this.factory = factory;
        }
    }

    public About() {
        this(null);
    }

    public static void showDialog(Component parent, IComponentFactory factory) {
    	About dlg = new About(factory);
        dlg.showHelpDialog(parent);
    }

    @Override
    public Class<?> getComponentUIClass() {
        return AboutUI.class;
    }
    
    @Override
    public String getUIClassID() {
    	return "AboutUI"; //$NON-NLS-1$
    }
    
    @Override
    public void registerUIClassPaths(Map<String, String> uiClassPaths) {
    	// Keys are look-and-feel names. "Metal" is mapped to the same delegate class as the entry
    	// above it.
    	uiClassPaths.put("Basic", "com.renvorio.pacs.listtext.lta.base.about.plaf.basic.BasicAboutUI"); //$NON-NLS-1$ //$NON-NLS-2$
    	uiClassPaths.put("Agfa", "com.renvorio.pacs.listtext.lta.base.about.plaf.agfa.AgfaAboutUI"); //$NON-NLS-1$ //$NON-NLS-2$
    	uiClassPaths.put("Metal", "com.renvorio.pacs.listtext.lta.base.about.plaf.agfa.AgfaAboutUI"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public static String getTitle() {
        return Messages.getString("About.Title") + " " + Product.getProductName();
    }
    
    public void showHelpDialog(Component parent) {
        // A fresh delegate is created on every call, so aboutUI holds the most recently shown one.
        this.aboutUI = (AboutUI) initUI();
        aboutUI.showModalAboutDialog(parent);
    }
    
    public IComponentFactory getComponentFactory() {
		return factory;
	}
    
    public AboutModel getModel() {
        return model;
    }
}

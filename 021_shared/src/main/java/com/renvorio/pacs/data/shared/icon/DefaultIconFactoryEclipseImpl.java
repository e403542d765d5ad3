/*
 * Builds the map from SOP class UID to default icon once, in the constructor, from the Eclipse
 * extension registry. Each configuration element names an image resource in its contributing
 * bundle and the UIDs that image stands for. The image is loaded and wrapped as a default
 * ImageIconInfo, and that one object is shared by all of those UIDs.
 */
package com.renvorio.pacs.data.shared.icon;

import com.renvorio.pacs.data.shared.dicom.UIDType;
import com.renvorio.pacs.data.shared.dicom.UIDUtilities;
import com.renvorio.pacs.data.shared.icon.impl.ImageIconInfo;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * This {@link DefaultIconFactory} implementation creates the default icons that
 * are provided by the Eclipse plug-in extension point
 * {@value #EXT_PT}.
 * 
 * 
 */
public class DefaultIconFactoryEclipseImpl extends DefaultIconFactory {

	public static final String EXT_PT = "com.renvorio.pacs.data.shared.DefaultIconProvider"; //$NON-NLS-1$

	private Map<String, IIconInfo> defaultIcons;

	public DefaultIconFactoryEclipseImpl() {
		defaultIcons = new HashMap<>();
		IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint(EXT_PT);
		IExtension[] exs = extp.getExtensions();
		if (null != exs) {
			for (IExtension ex : exs) {
				IConfigurationElement[] ces = ex.getConfigurationElements();
				for (IConfigurationElement ce : ces) {
					// The resource path is resolved inside the bundle that contributed this
					// extension, not inside this plug-in.
					Bundle b = Platform.getBundle(ex.getNamespaceIdentifier());
					URL url = b.getResource(ce.getAttribute("resource"));
					Image image = Toolkit.getDefaultToolkit().createImage(url);
					IIconInfo ii = new ImageIconInfo(image, true);

					String sopClassUID = ce.getAttribute("sopClassUID");
					UIDType ut = UIDType.get(sopClassUID);
					// A value that UIDType recognizes expands to every SOP class UID of that type.
					// Otherwise the value is split on commas without trimming, so "a,b" gives two
					// keys sharing one icon, while "a, b" gives "a" and " b".
					String[] classUIDs = ut == null ? sopClassUID.split(",")
							: UIDUtilities.getSOPClassUIDs(ut).toArray(new String[0]);
					for (String classUID : classUIDs) {
						// A UID listed by several elements keeps the icon of the last element
						// processed.
						defaultIcons.put(classUID, ii);
					}
				}
			}
		}
	}

	@Override
	protected Map<String, IIconInfo> getDefaultIconsInt() {
		return defaultIcons;
	}
}

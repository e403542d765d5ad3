/*
 * Builds permissions for an administrative session by fetching the user configuration from the
 * server and laying its permission entries over a wrapped IPermissions. initializeAndCheck fills
 * the override map. isAllowed then checks that map for the path and its parents before falling
 * back to the wrapped object. Lookups of all permissions, names and permission objects pass
 * through to the wrapped object. The role-based checks answer false, and permission edits throw.
 */
package com.renvorio.pacs.login.serviceTools;

import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.login.ILogin;
import com.renvorio.pacs.login.ISession;
import com.renvorio.pacs.login.LoginFactory;
import com.renvorio.pacs.login.URLProviderFactory;
import com.renvorio.pacs.security.permission.AuditingPermissions;
import com.renvorio.pacs.security.permission.IPermission;
import com.renvorio.pacs.security.permission.IPermissions;
import com.renvorio.pacs.security.role.IRole;
import com.renvorio.pacs.security.role.RoleManagerFactory;
import com.renvorio.pacs.services.IHTTPClientService;
import com.renvorio.pacs.tools.URLEncodeUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IAdaptable;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class AdminPermissions extends AuditingPermissions {

	/**
	 * Keys are permission paths as read from the server response, and setPermission is the only
	 * writer.
	 */
	private Map<String, Boolean> overridenPermission = new HashMap<String, Boolean>();

	private IPermissions original = null;

	/**
	 * When true, initializeAndCheck succeeds only if the impersonate permission is granted after
	 * the overrides load.
	 */
	private boolean checkImpersonatePermission;

	public AdminPermissions(IPermissions original) {
		this(original, true);
	}

	public AdminPermissions(IPermissions original, boolean checkImpersonatePermission) {
		super();
		this.original = original;
		this.checkImpersonatePermission = checkImpersonatePermission;
	}

	/**
	 * @param original the original permissions
	 */
	public void setOriginalPermission(IPermissions original) {
		this.original = original;
	}

	public boolean initializeAndCheck(ISession session) {
		
		try {
			StringBuilder url = new StringBuilder(128);
			url.append("Agility/userconfiguration"); //$NON-NLS-1$

			// Only the first login factory is used, and an empty list throws into the outer catch,
			// which returns false.
			ILogin login = LoginFactory.getInstance().getLoginFactories().get(0);
			List<IRole> roles = login.retrieveRoles(URLProviderFactory.getProvider());
			if (roles == null) {
				return false;
			}
			
			// A single role sends no preferredRole parameter; with several roles the user picks
			// one, and cancelling returns false.
			if ( roles.size() > 1) {
				IRole role = RoleManagerFactory.showRoleChooserDialog(roles,true);
				if (role == null) {
					return false;
				}
				url.append("?preferredRole=");
				url.append(URLEncodeUtil.encode( role.getFullPath()));
			}
			

			try (InputStream inp = IHTTPClientService.FACTORY.getInstance().performGET(  url.toString(), session);) {
			
				if (inp == null) {
					return false;
				}
			
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); 
				factory.setValidating(false); // Don't validate
				// no external entities or DTDs from the server response
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				factory.setExpandEntityReferences(false);
				DocumentBuilder parser = factory.newDocumentBuilder(); 
				InputSource source = new InputSource(new InputStreamReader(inp, "UTF-8")); 
				Document doc = parser.parse(source);
				
				
				NodeList list = doc.getElementsByTagName("item");
				for (int i = 0; i < list.getLength(); ++i) {
					// Only names splitting at '|' into exactly two parts with the permissions
					// prefix count. For example,
					// "x|.listtext.permissions.Configuration/Security/Impersonate" with text
					// "true" stores true for "Configuration/Security/Impersonate". A missing name
					// attribute throws outside the inner try, so the method returns false.
					String name = list.item(i).getAttributes().getNamedItem("name").getNodeValue();
					final String[] parts = name.split("\\|");
					if ( parts.length == 2) {
						if ( parts[1].startsWith(".listtext.permissions")) {
							try {
								final String permissionName = parts[1].replace(".listtext.permissions.", "");	
								final String permissionvalue = list.item(i).getTextContent();	
								// parseBoolean yields true only for a case-insensitive "true", so
								// any other text denies.
								setPermission(permissionName, Boolean.parseBoolean(permissionvalue));
							} catch (RuntimeException e) {
								
							}
						}
						
						
					}
					
				}
			}
			
		} catch (Exception e) {
			ALogger.getLogger(AdminPermissions.class).warn("Admin login failed", e);
			return false;
		}
		if( checkImpersonatePermission) {
			return isAllowed("Configuration/Security/Impersonate");
		} else {
			return true;
		}
	}
	
	
	@Override
	public Set<String> getAllPermissions() {
		return original.getAllPermissions();
	}

	@Override
	public String getLocalizedName(String name) {
		return original.getLocalizedName(name);
	}

	@Override
	public IPermission getPermission(String path) {
		return original.getPermission(path);
	}
	



	@Override
	public boolean isAllowed(String path, List<IAdaptable> dataInfos) {
		
		return false;
	}

	@Override
	public boolean isAllowed(String path) {
		
		
		String oPath = path;
		// Climbs from the full path to its parents, and the first override found wins. For
		// example, "Configuration/Security/Impersonate/Sub" is tried, then
		// "Configuration/Security/Impersonate". The climb stops after "Configuration/Security" or
		// after a segment with no inner slash, so "Configuration" is never consulted from paths
		// under it.
		while (oPath.length() > 0 ) {
			if (overridenPermission.containsKey(oPath)) {
				return overridenPermission.get(oPath);
			}
			
			int idx = oPath.lastIndexOf('/');
		
			if ( oPath.equalsIgnoreCase("Configuration/Security") ||  idx <= 0) {
				break;
			}
			oPath = oPath.substring(0, idx);

		}
		
		// Without wrapped permissions, any path that has no override is denied.
		if (original == null) {
			return false;
		}
		
		// The fallback gets the caller's full path, not the shortened one.
		return original.isAllowed(path);
	}

	public void setPermission(String key, boolean allowed) {
		overridenPermission.put(key, allowed);
	}
	
	@Override
	public boolean isAllowedForRole(String path, String role) {
		
		return false;
	}

	@Override
	public Boolean isAllowedForRoleNoCollection(String path, String role) {
		
		return false;
	}

	@Override
	public void modifyPermissionImpl(String role, String path, boolean newValue) {
		throw new UnsupportedOperationException("Not allowed");
	}

	@Override
	public void removePermissionSettingImpl(String role, String path) {
		throw new UnsupportedOperationException("Not allowed");
	}
	
	

}

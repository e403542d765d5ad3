/*
 * Reads license parameters by scanning the limitations from getLicenseInfo for one whose limitOn
 * equals a key, then returning the value of the first parameter with the wanted name, or null if
 * there is none. The public lookup always asks for the parameter named MAX. The node count and
 * numeric lookups parse that string as an Integer and yield null for a missing or unparsable
 * value.
 */
package com.renvorio.pacs.base.lic;

abstract class AbstractLicense implements ILicense {

	@Override
	public String getParameter(String key) {
		for (ILicenseLimitation limit : getLicenseInfo().getLimitation()) {
			if (limit.getLimitOn().equals(key)) {
				for (ILicenseParameter param : limit.getParameters()) {
					if (param.getName().equals("MAX")) {
						return param.getValue();
					}
				}
			}
		}
		return null;
	}

	private String getParameter(String limit, String param) {
		for (ILicenseLimitation limitation : getLicenseInfo().getLimitation()) {
			if (limitation.getLimitOn().equals(limit)) {
				for (ILicenseParameter parameter : limitation.getParameters()) {
					if (parameter.getName().equals(param)) {
						return parameter.getValue();
					}
				}
			}
		}
		return null;
	}

	@Override
	public Integer getNodeCount() {
		// number of nodes parameter
		String value = getParameter("NODES");
		if (value != null) {
			try {
				return Integer.valueOf(value);
			} catch (Exception ex) {
				return null;
			}
		}
		// alternative number of nodes parameter
		value = getParameter("NODE", "NODE");
		if (value != null) {
			try {
				return Integer.valueOf(value);
			} catch (Exception ex) {
				return null;
			}
		}
		return null;
	}

	@Override
	public Integer getNumericParameter(String key) {
		String value = getParameter(key);
		Integer valueInt = null;
		if (value != null) {
			try {
				valueInt = Integer.valueOf(value);
			} catch (Exception ignore) {
			}
		}
		return valueInt;
	}
}

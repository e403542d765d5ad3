/*
 * Adapts a license element and its issuing customer from the license XML to the ILicense
 * interfaces, wrapping limitations and parameters in small adapter classes that are rebuilt on
 * each call. A license built from a ticket also keeps the parsed source document, its raw text and
 * the ticket string. checkLicense uses these to confirm that the issuer and a matching license
 * appear in the source and that its signature verifies. The customer-and-license constructor
 * leaves those fields null.
 */
package com.renvorio.pacs.base.lic;

import com.renvorio.pacs.base.lic.impl.LicenseCheckException;
import com.renvorio.pacs.base.lic.impl.LicenseChecker;
import com.renvorio.pacs.base.lic.xml.Customer;
import com.renvorio.pacs.base.lic.xml.License;
import com.renvorio.pacs.base.lic.xml.LicenseFileType;
import com.renvorio.pacs.base.lic.xml.LicenseTicket;
import com.renvorio.pacs.base.lic.xml.Limitation;
import com.renvorio.pacs.base.lic.xml.Parameter;
import com.renvorio.pacs.logging.ALogger;

import java.io.UnsupportedEncodingException;
import java.security.SignatureException;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * ILicense implementation for a license originating from the Agility Services.
 */
public class AgilityServicesLicense extends AbstractLicense {

	private static final ALogger log = ALogger.getLogger(AgilityServicesLicense.class);

	private Customer customer;
	private License license;
	private LicenseFileType source;
	private String sourceString;
	private String ticket;

	public static class AgilityServicesLicenseCustomer implements ILicenseCustomer {

		private Customer customer;

		public AgilityServicesLicenseCustomer(Customer customer) {
			this.customer = customer;
		}

		@Override
		public String getName() {
			return customer.getName();
		}

		@Override
		public String getLocation() {
			return customer.getLocation();
		}

		@Override
		public String getCountry() {
			return customer.getCountry();
		}
	}

	public static class AgilityServicesLicenseLimitation implements
			ILicenseLimitation {

		private Limitation limitation;

		public AgilityServicesLicenseLimitation(Limitation limitation) {
			this.limitation = limitation;
		}

		@Override
		public String getLimitOn() {
			return limitation.getLimitOn();
		}

		/**
		 * Builds new parameter wrappers on each call; a null list becomes an empty list, so a
		 * lookup in AbstractLicense finds nothing and returns null.
		 */
		@Override
		public List<ILicenseParameter> getParameters() {
			List<Parameter> parameters = limitation.getParameter();
			if (parameters != null) {
				return parameters.stream().map(AgilityServicesLicenseParameter::new).collect(Collectors.toList());
			}
			return Collections.emptyList();
		}
	}

	public static class AgilityServicesLicenseInfo implements ILicenseInfo {

		private License license;

		public AgilityServicesLicenseInfo(License license) {
			this.license = license;
		}

		@Override
		public String getId() {
			return license.getId();
		}

		@Override
		public List<ILicenseLimitation> getLimitation() {
			// A null limitation list becomes an empty list, so parameter lookups for this license
			// return null.
			List<Limitation> limitations = license.getLimitation();
			if (limitations != null) {
				return license.getLimitation().stream().map(AgilityServicesLicenseLimitation::new).collect(Collectors.toList());
			}
			return Collections.emptyList();
		}
	}

	public static class AgilityServicesLicenseParameter implements
			ILicenseParameter {

		private Parameter parameter;

		public AgilityServicesLicenseParameter(Parameter parameter) {
			this.parameter = parameter;
		}

		@Override
		public String getName() {
			return parameter.getName();
		}

		@Override
		public String getValue() {

			return parameter.getValue();
		}
	}

	/**
	 * Takes the issuer, license, parsed source, raw source text and ticket string from the ticket
	 * as they are at this moment.
	 */
	public AgilityServicesLicense(LicenseTicket ticket) {
		this.customer = ticket.getIssuer();
		this.license = ticket.getLicense();
		this.source = ticket.getSource();
		this.sourceString = ticket.getSourceString();
		this.ticket = ticket.getTicket();
	}

	/**
	 * Used for licenses read from a local file; source, sourceString and ticket stay null here.
	 */
	public AgilityServicesLicense(Customer customer, License license) {
		this.customer = customer;
		this.license = license;
	}

	@Override
	public ILicenseCustomer getLicenseCustomer() {
		// Returns a new wrapper on each call around the same customer object.
		return new AgilityServicesLicenseCustomer(customer);
	}

	@Override
	public ILicenseInfo getLicenseInfo() {
		return new AgilityServicesLicenseInfo(license);
	}

	@Override
	public String getID() {
		return license.getId();
	}

	@Override
	public String getTicket() {
		return ticket;
	}

	@Override
	public boolean checkLicense() {
		if (!issuerEquals(customer, source.getLicenses().getIssuer())) {
			return false;
		}
		boolean found = false;
		for (License lic : source.getLicenses().getLicense()) {
			if (licenseEquals(lic, license)) {
				found = true;
				break;
			}
		}
		if (!found) {
			return false;
		}

		try {
			String content = LicenseChecker.getDataForSignature(sourceString);
			return LicenseChecker.checkLicense(content, source);
		} catch (SignatureException e) {
			log.error("Signature error", e);
		} catch (LicenseCheckException e1) {
		    log.error("Signature error", e1);
		} catch (UnsupportedEncodingException ignore) {
		}
		return false;
	}

	/**
	 * Objects.equals lets two null names, locations or countries count as equal.
	 */
	private static boolean issuerEquals(Customer first, Customer second) {
		if (!Objects.equals(first.getName(), second.getName())) {
			return false;
		}
		if (!Objects.equals(first.getLocation(), second.getLocation())) {
			return false;
		}
		if (!Objects.equals(first.getCountry(), second.getCountry())) {
			return false;
		}
		return true;
	}

	/**
	 * Compares only ID and number of limitations; for example, two licenses with ID XDSI and two
	 * limitations each are equal even if their MAX values differ.
	 */
	private boolean licenseEquals(License first, License second) {
		if (!first.getId().equals(second.getId())) {
			return false;
		}
		if (first.getLimitation().size() != second.getLimitation().size()) {
			return false;
		}
		return true;
	}
}

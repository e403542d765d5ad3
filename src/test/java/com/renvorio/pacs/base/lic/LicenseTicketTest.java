package com.renvorio.pacs.base.lic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.renvorio.pacs.base.lic.xml.LicenseTicket;
import com.renvorio.pacs.base.lic.xml.ParseException;

import org.junit.jupiter.api.Test;

/**
 * The licence server's answer (legacy protocol): the ticket XML is read strictly, and a ticket is
 * accepted only if its issuer and licence stand in the signed source and the signature verifies.
 */
class LicenseTicketTest {

	private static String issuer(String name) {
		return "<issuer name=\"" + name + "\"><country>DE</country><location>Bonn</location></issuer>";
	}

	private static String license(String id) {
		return "<license id=\"" + id + "\"><description>" + id + "</description>"
				+ "<limitation limitOn=\"COUNT\"><parameter name=\"MAX\">2</parameter></limitation></license>";
	}

	/**
	 * The outer issuer and licence are what the ticket claims. The source's list, always issued by
	 * Hospital with serial number 42, is what the signature covers.
	 */
	private static String ticket(String ticketIssuer, String ticketLicense, String signedLicense, String signature) {
		return "<LicenseTicket><ticket>T-1</ticket>" + issuer(ticketIssuer) + license(ticketLicense)
				+ "<source><signature>" + signature + "</signature><licenses>" + issuer("Hospital")
				+ "<serialNumber>42</serialNumber>" + license(signedLicense)
				+ "<serverIdentification> 00-11-22-33-44-55 </serverIdentification></licenses></source></LicenseTicket>";
	}

	private static AgilityServicesLicense read(String xml) throws ParseException {
		LicenseTicket ticket = new LicenseTicket();
		// Parses at once and throws ParseException on bad input.
		ticket.setSourceString(xml);
		return new AgilityServicesLicense(ticket);
	}

	@Test
	void refusesTicketsThatTheSignedSourceDoesNotCover() throws Exception {
		// issuer and licence match the signed list, but the signature is not the issuer's
		AgilityServicesLicense forged = read(ticket("Hospital", "MULTI_MONITOR", "MULTI_MONITOR", "AAAA"));
		assertEquals("MULTI_MONITOR", forged.getID());
		assertEquals("T-1", forged.getTicket());
		// "AAAA" is no valid signature, so the check fails even though issuer and licence match.
		assertFalse(forged.checkLicense());

		// another issuer than the one of the signed list
		assertFalse(read(ticket("Somebody", "MULTI_MONITOR", "MULTI_MONITOR", "AAAA")).checkLicense());

		// a licence the signed list does not hold
		assertFalse(read(ticket("Hospital", "CLONE_VIEW", "MULTI_MONITOR", "AAAA")).checkLicense());
	}

	@Test
	void readsTicketsStrictly() throws Exception {
		LicenseTicket ticket = new LicenseTicket();
		ticket.setSourceString(ticket("Hospital", "MULTI_MONITOR", "MULTI_MONITOR", "AAAA"));
		assertEquals("Bonn", ticket.getIssuer().getLocation());
		// The serial number is read as a long.
		assertEquals(42L, ticket.getSource().getLicenses().getSerialNumber());
		// server identifications are trimmed, parameter values are kept as written
		assertEquals("00-11-22-33-44-55", ticket.getSource().getLicenses().getServerIdentification().get(0));
		assertEquals("2", ticket.getLicense().getLimitation().get(0).getParameter().get(0).getValue());
		// optional elements stay null
		assertNull(ticket.getLicense().getDueDate());
		// isServer gives a Boolean, and null when the element is absent.
		assertNull(ticket.getLicense().isServer());

		// a missing required element, a doubled single element, a missing attribute, a bad number
		assertThrows(ParseException.class, () -> new LicenseTicket().setSourceString(
				"<LicenseTicket><ticket>T</ticket>" + issuer("H") + license("X") + "</LicenseTicket>"));
		// A second ticket element.
		assertThrows(ParseException.class, () -> new LicenseTicket().setSourceString(
				ticket("H", "X", "X", "A").replace("<ticket>T-1</ticket>", "<ticket>T-1</ticket><ticket>T-2</ticket>")));
		// The licence without its id attribute.
		assertThrows(ParseException.class, () -> new LicenseTicket().setSourceString(
				ticket("H", "X", "X", "A").replace("<license id=\"X\">", "<license>")));
		// "4x2" is not a number.
		assertThrows(ParseException.class, () -> new LicenseTicket().setSourceString(
				ticket("H", "X", "X", "A").replace("<serialNumber>42", "<serialNumber>4x2")));
		// Input that is not XML also gives ParseException, not another exception type.
		assertThrows(ParseException.class, () -> new LicenseTicket().setSourceString("not xml"));
	}
}

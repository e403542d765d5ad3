/*
 * Tests the font mapping model on one XML word group: reading it with XmlLoader, writing it with
 * XmlSaver and reading it again into equal objects, copying a word group, sharing AWT fonts
 * through AwtFontFactory, and looking up FontStyle by name and number.
 */
package com.dordarex.config.mappingfonts.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordarex.config.mappingfonts.model.enums.FontStyle;
import com.dordarex.config.xml.minijaxb.XmlLoader;
import com.dordarex.config.xml.minijaxb.XmlSaver;

import org.junit.jupiter.api.Test;

/**
 * The demographics mapping model: a word group with its font and substitute evaluation, read from
 * and written to XML, and turned into an AWT font.
 */
class MappingFontModelTest {

	/**
	 * Every attribute of the font and both named arguments carry a value, so each part of the
	 * model is read and compared.
	 */
	private static final String WORDGROUP = "<wordgroup prefix=\"Age \" postfix=\" y\">"
			+ "<font name=\"Dialog\" size=\"14\" style=\"bold-italic\" color=\"FF8000\"/>"
			+ "<substituteEvaluation>"
			+ "<namedArgument name=\"slope\" value=\"2\"/><namedArgument name=\"intercept\" value=\"-1\"/>"
			+ "</substituteEvaluation></wordgroup>";

	@Test
	void wordGroupIsReadWrittenAndReadAgain() throws Exception {
		Wordgroup wg = (Wordgroup) new XmlLoader().load(WORDGROUP, Wordgroup.class);
		assertEquals("Age ", wg.getPrefix());
		Font font = wg.getFont();
		assertEquals("Dialog", font.getName());
		assertEquals(Integer.valueOf(14), font.getSize());
		assertSame(FontStyle.BOLD_ITALIC, font.getStyle());
		assertEquals("FF8000", font.getColor());
		SubstituteEvaluation evaluation = wg.getSubstituteEvaluation();
		assertEquals(2, evaluation.arguments().size());
		// Arguments keep their XML order, index 1 being the second, and compare by name and value.
		assertEquals(new NamedArgument("intercept", "-1"), evaluation.getNamedArgument(1));

		String xml = new XmlSaver(wg).toXmlString();
		// The saver writes attributes in single quotes and the style by its hyphenated name; the
		// XML is the failure message.
		assertTrue(xml.contains("style='bold-italic'"), xml);
		Wordgroup again = (Wordgroup) new XmlLoader().load(xml, Wordgroup.class);
		assertEquals(font, again.getFont());
		assertEquals(evaluation, again.getSubstituteEvaluation());
	}

	@Test
	void copyOfWordGroupOwnsItsFont() throws Exception {
		Wordgroup wg = (Wordgroup) new XmlLoader().load(WORDGROUP, Wordgroup.class);
		Wordgroup copy = new Wordgroup(wg);
		assertEquals(wg.getFont(), copy.getFont());
		// The copy must hold its own font object, equal but not the same, so changing it leaves
		// the original's size of 14.
		assertNotSame(wg.getFont(), copy.getFont());
		copy.getFont().setSize(20);
		assertEquals(Integer.valueOf(14), wg.getFont().getSize());
	}

	@Test
	void equalFontSpecsShareOneAwtFont() {
		Font spec = new Font();
		spec.setName("Dialog");
		spec.setSize(12);
		spec.setStyle(FontStyle.BOLD);
		java.awt.Font awt = AwtFontFactory.getFont(spec);
		assertEquals(java.awt.Font.BOLD, awt.getStyle());
		assertEquals(12, awt.getSize());
		// Equal name, style and size give the very same AWT font, whether asked for by spec, by
		// plain values or by a copied spec.
		assertSame(awt, AwtFontFactory.getFont("Dialog", java.awt.Font.BOLD, 12));
		assertSame(awt, AwtFontFactory.getFont(new Font(spec)));
		// A spec without a style maps to PLAIN, and a null spec gives no font.
		spec.setStyle(null);
		assertEquals(java.awt.Font.PLAIN, AwtFontFactory.getFont(spec).getStyle());
		assertNull(AwtFontFactory.getFont((Font) null));
	}

	@Test
	void unknownStyleNameIsRejected() {
		assertSame(FontStyle.ITALIC, FontStyle.valueOf("italic"));
		// A number without a style gives null, while an unknown name throws instead.
		assertSame(FontStyle.BOLD, FontStyle.valueOf(1L));
		assertNull(FontStyle.valueOf(7L));
		assertThrows(IllegalArgumentException.class, () -> FontStyle.valueOf("heavy"));
	}
}

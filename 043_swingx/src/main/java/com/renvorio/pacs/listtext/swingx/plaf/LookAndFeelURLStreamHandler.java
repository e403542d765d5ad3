/*
 * Serves Synth XML look-and-feel resources through a custom URL scheme so that font sizes and some
 * tree metrics can be scaled before Swing parses them. createURL builds a URL bound to a handler
 * that carries the scaling factor. openConnection resolves the path as a classpath resource. For
 * .xml files with a non-default factor, it returns a connection whose text was already read and
 * rewritten by each FontScalingPattern in turn; otherwise the resource's own connection is used.
 */
package com.renvorio.pacs.listtext.swingx.plaf;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.tools.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Used to apply font scaling to the Swing Synth XML look&feel files.
 * 
 */
class LookAndFeelURLStreamHandler extends URLStreamHandler {

	private static final String PROTOCOL = "impaxee-laf";
	private static final String TRANSFORMED_EXTENSION = ".xml";

	private final double scalingFactor;

	private LookAndFeelURLStreamHandler(double scalingFactor) {
		this.scalingFactor = scalingFactor;
	}

	static URL createURL(String resourceName, double scalingFactor) throws MalformedURLException {
		return new URL(null, PROTOCOL + "://" + resourceName, new LookAndFeelURLStreamHandler(scalingFactor));
	}

	@Override
	protected URLConnection openConnection(URL url) throws IOException {
		URL delegateURL;
		if (PROTOCOL.equals(url.getProtocol())) {
			String path = url.getPath();
			delegateURL = getClass().getResource(path);
			// Only XML resources are rewritten, and only when GUI reports the factor as
			// non-default; in every other case the resource is streamed unchanged.
			if (StringUtils.endsWith(path, TRANSFORMED_EXTENSION) && GUI.isNonDefaultScalingFactor(scalingFactor)) {
				return new FontScalingURLConnection(delegateURL, scalingFactor);
			}
		} else {
			delegateURL = new URL(url.toExternalForm());
		}
		return delegateURL.openConnection();
	}

	private static class FontScalingURLConnection extends URLConnection {

		/**
		 * The first pattern accepts any font id and name, while the others match only the three
		 * named Tree integer properties; in all of them the third, numeric attribute is the one
		 * scaled.
		 */
		private static final FontScalingPattern[] PATTERNS = {
				// Font size attribute in SynthXML
				new FontScalingPattern("<font id=\"{0}\" name=\"{1}\" size=\"{2}\" />", "[^\"]+", "[^\"]+"),
				// UI properties defined in SynthXML
				new FontScalingPattern("<property key=\"{0}\" type=\"{1}\" value=\"{2}\" />", "Tree\\.rowHeight",
						"integer"),
				new FontScalingPattern("<property key=\"{0}\" type=\"{1}\" value=\"{2}\" />", "Tree\\.leftChildIndent",
						"integer"),
				new FontScalingPattern("<property key=\"{0}\" type=\"{1}\" value=\"{2}\" />", "Tree\\.rightChildIndent",
						"integer") };

		private final String content;

		FontScalingURLConnection(URL url, double scalingFactor) throws IOException {
			super(url);
			// The document is read and transformed here, so connect has nothing left to do and
			// each getInputStream call returns a new stream over the same text.
			content = readContent(url, scalingFactor);
		}

		private static String readContent(URL url, double scalingFactor) throws IOException {
			String content;
			try (InputStreamReader input = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
				content = StreamUtil.readStream(input);
			}
			// Patterns run in array order, and each works on the previous one's output.
			for (FontScalingPattern pattern : PATTERNS) {
				content = pattern.replaceAll(content, scalingFactor);
			}
			return content;
		}

		@Override
		public void connect() throws IOException {
			// Already connected
		}

		@Override
		public InputStream getInputStream() throws IOException {
			return new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static class FontScalingPattern {
		private final String format;
		private final Pattern pattern;

		FontScalingPattern(String format, String firstAttributePattern, String secondAttributePattern) {
			this.format = format;
			pattern = createPattern(format, firstAttributePattern, secondAttributePattern);
		}

		/**
		 * The two attribute patterns become capture groups 1 and 2, and the number becomes group
		 * 3.
		 */
		private static Pattern createPattern(String format, String firstAttributePattern, String secondAttributePattern) {
			String pattern = MessageFormat.format(format, wrapInParentheses(firstAttributePattern),
					wrapInParentheses(secondAttributePattern), "([0-9]+)");
			// Lets one or more spaces stand wherever the format has one.
			pattern = pattern.replaceAll(" ", " +");
			pattern = pattern.replaceAll(" \\+/>", " */>");
			return Pattern.compile(pattern);
		}

		private static String wrapInParentheses(String argument) {
			return "(" + argument + ")";
		}

		String replaceAll(String originalContent, double scalingFactor) {
			StringBuilder transformedContent = new StringBuilder(originalContent.length());

			Matcher fontMatcher = pattern.matcher(originalContent);
			while (fontMatcher.find()) {
				// Rebuilds the element with single spaces and the number scaled and rounded half
				// up: size 12 at 1.25 gives (int)(15.0+0.5) = 15, and 11 gives (int)(13.75+0.5) =
				// 14.
				fontMatcher.appendReplacement(transformedContent,
						MessageFormat.format(format, fontMatcher.group(1), fontMatcher.group(2),
								Integer.toString((int) (Integer.parseInt(fontMatcher.group(3)) * scalingFactor + 0.5))));
			}

			// Copies the text after the last match; without this the rest of the file would be
			// dropped.
			fontMatcher.appendTail(transformedContent);
			return transformedContent.toString();
		}
	}
}

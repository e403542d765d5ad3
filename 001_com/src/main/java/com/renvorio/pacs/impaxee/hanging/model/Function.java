/*
 * Holds one textual function expression read from XML and applies arrays of them, in order, to a
 * value by reflection. Each expression names a method on the current value or a static method on a
 * class, with arguments parsed from the text between parentheses. Every step's return value is
 * turned into a String, so from the second step on, methods run on a String. Failed invocations
 * are logged and leave the previous value in place. The public overloads adapt int, double and
 * String inputs to one shared private pipeline.
 */
package com.renvorio.pacs.impaxee.hanging.model;

import com.renvorio.pacs.logging.ALogger;
import com.dordarex.config.xml.minijaxb.AbstractXmlElement;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class Function extends AbstractXmlElement {

	private static final String xmlName = classBaseName(Function.class);
	public static ALogger log = ALogger.getLogger(Function.class);

	private String function;

	public String getFunction() {
		return this.function;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	@Override
	public String toString() {
		return this.function;
	}

	public static int processFunctions(Function[] fn, int functionInput) throws Exception {
		final Object retVal = processFunctions(fn, new Double(functionInput));

		// A null result maps to 0; otherwise the string form is parsed and truncated, so "7.9"
		// becomes 7.
		return (retVal == null) ? 0 : (int) Double.parseDouble(retVal.toString());
	}

	public static double processFunctions(Function[] fn, double functionInput) throws Exception {
		final Object retVal = processFunctions(fn, new Double(functionInput));

		return (retVal == null) ? 0 : Double.parseDouble(retVal.toString());
	}

	public static String processFunctions(Function[] fn, String functionInput) throws Exception {
		final Object retVal = processFunctions(fn, (Object) functionInput);

		return (retVal == null) ? null : retVal.toString();
	}

	private static Object processFunctions(Function[] fns, Object functionInput) throws Exception {

		// A null input or a null or empty function array returns the input unchanged, without
		// string conversion.
		if ((functionInput != null) && (fns != null) && (fns.length > 0)) {

			Object result = functionInput;
			Class clazz = null;
			for (Function currentFunction : fns) {

				String functionString = currentFunction.getFunction();
				// The "to" prefix is matched case-sensitively, the rest not; any suffix, arguments
				// included, is dropped, so "toUpper()" becomes "toUpperCase".
				if (functionString.startsWith("to")) {
					if (functionString.toLowerCase().startsWith("tolower")) {
						functionString = "toLowerCase";
					} else if (functionString.toLowerCase().startsWith("toupper")) {
						functionString = "toUpperCase";
					}
				}
				String mainToken = functionString.trim();
				List<Object> arguments = new ArrayList<>();
				int pos = functionString.indexOf("(");
				if (pos > 0) {
					mainToken = functionString.substring(0, pos).trim();
					// For "substring(0, 2)" this gives mainToken "substring" and arguments [0, 2]
					// as Integers.
					arguments = scanArguments(functionString.substring(pos + 1, functionString.lastIndexOf(")")));
				}


				clazz = null;
				int sep = mainToken.lastIndexOf(".");
				if (sep > 0) {
					// qualified name: static method called with the current value as its only argument
					String className = mainToken.substring(0, sep);
					mainToken = mainToken.substring(sep + 1);

					// An unqualified class is looked up in java.lang, so "Integer.parseInt"
					// applied to "42" calls Integer.parseInt("42") and yields "42".
					if (className.indexOf(".") < 0) {
						className = "java.lang." + className;
					}
					clazz = Class.forName(className);
					if (arguments.size() > 0) {
						throw new IllegalArgumentException("Do not know where to insert value as argument: " + className + "." + mainToken);
					}
					arguments.add(0, result);
				}
				// Integer and Double arguments are matched as int and double parameters so
				// getMethod finds signatures like substring(int, int); other arguments are matched
				// by their own class.
				Class[] types = new Class[arguments.size()];
				for (int j = 0; j < arguments.size(); j++) {
					Class type = arguments.get(j).getClass();
					if (Integer.class.isAssignableFrom(type)) {
						type = Integer.TYPE;
					} else if (Double.class.isAssignableFrom(type)) {
						type = Double.TYPE;
					}
					types[j] = type;
				}

				Class methodClass = (clazz == null) ? result.getClass() : clazz;
				Object target = (clazz == null) ? result : null;
				// getMethod sits outside the try, so an unknown method or signature throws to the
				// caller.
				Method m = methodClass.getMethod(mainToken, types);

				try {
					Object ret = m.invoke(target, arguments.toArray());
					// Trace: "abc" with ["toUpper", "substring(0, 2)"] becomes "ABC" and then
					// "AB".
					result = (ret == null) ? null : ret.toString();
				} catch (Exception e) {
					if (e instanceof StringIndexOutOfBoundsException && mainToken.equalsIgnoreCase("substring")) {
						// out of range substring keeps the previous value without a warning
					} else {
						StringBuilder sb = new StringBuilder();
						if (arguments != null) {
							for (Object ao : arguments) {
								if (sb.length() > 0) {
									sb.append(", ");
								}
								sb.append(ao);
							}
						}
						// The warning reports the previous value as the result, and the loop
						// carries on with the next function.
						log.warn("Error invoking " + mainToken + "(" + sb.toString() + ") during processFunctions" +
								" on value '" + functionInput + "'. Using '" + result + "' as result value.");
						log.debug("Call stack: ", e);
					}
				}

			}
			return result;

		} else {
			return functionInput;
		}
	}

	private static List<Object> scanArguments(String arguments) {

		List<Object> list = new ArrayList<>();
		// Commas, spaces and tabs all split tokens, so a quoted string cannot contain any of them.
		StringTokenizer st = new StringTokenizer(arguments, ", \t");
		while (st.hasMoreTokens()) {
			Object argument = null;
			String item = st.nextToken().trim();
			if (item.length() <= 0 && arguments.indexOf(",") < 0) {
				continue;
			}
			argument = item;
			// Double-quoted tokens become Strings, single-quoted ones a Character of exactly one
			// char, and tokens starting with a digit an Integer or, with a dot, a Double; anything
			// else, such as "-1", stays a String.
			if (item.startsWith("\"")) {
				item = item.substring(1, item.length() - (item.endsWith("\"") ? 1 : 0));
				argument = item;
			} else if (item.startsWith("'")) {
				item = item.substring(1, item.length() - (item.endsWith("'") ? 1 : 0));
				if (item.length() != 1) {
					throw new RuntimeException("Escape sequences not yet implemented: " + item);
				}
				argument = item.charAt(0);
			} else if (item.length() > 0 && Character.isDigit(item.charAt(0))) {
				if (item.indexOf(".") >= 0) {
					argument = Double.parseDouble(item);
				} else {
					argument = Integer.parseInt(item);
				}
			}

			list.add(argument);
		}

		return list;
	}

	public String tagName() {

		return xmlName;
	}

}

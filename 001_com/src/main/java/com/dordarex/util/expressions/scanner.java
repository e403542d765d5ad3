/*
 * Tokenizes one expression string into java_cup Symbols and attaches constant or tag nodes as the
 * values of NUMBER and STRING tokens. All state is static: line holds the input upper-cased with a
 * ';' appended, shadow holds the same text in its original case, and pos is the read position.
 * Callers must call setInput, then init, then next_token repeatedly, then cleanUp, so only one
 * expression can be scanned at a time. Bare words may resolve to standard or private DICOM tags.
 */
package com.dordarex.util.expressions;

import com.renvorio.pacs.listtext.lta.base.tagdictionary.PrivateTag;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.TagDictionary;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.util.expressions.impl.NumberConstantNode;
import com.dordarex.util.expressions.impl.NumberPACSiNode;
import com.dordarex.util.expressions.impl.StringConstantNode;
import com.dordarex.util.expressions.impl.StringPACSByNameNode;
import com.dordarex.util.expressions.impl.StringPACSiNode;

import java.lang.reflect.Field;

import java_cup.runtime.Symbol;

import org.dcm4che3.data.ElementDictionary;
import org.dcm4che3.data.VR;

public class scanner {
    private static final ALogger log = ALogger.getLogger(scanner.class);

    protected static String line = null;

    /**
     * Original-case copy of the input; bare words are cut from it at the same indices for the
     * dictionary lookups.
     */
    protected static String shadow = null;

    protected static int pos = 0;

    public static void setInput(String s) {
        // The appended ';' is returned as TERM and also acts as a sentinel: for input ending in
        // "AN", the AND test compares charAt(pos+2), the ';', with 'D' and stops there without
        // indexing past the end.
        line = s + ";";
    }

    public static void cleanUp() {
        line = null;
        shadow = null;
    }

    static public void init() {
        // Must run after setInput because it reads line. shadow is copied before upper-casing,
        // which is what makes the word operators match case-insensitively.
        shadow = line;
        line = line.toUpperCase();
        pos = 0;
    }

    static public Symbol next_token() {
        try {
            int ep = pos;
            char c = ' ';
            while (pos < line.length() && ((c = line.charAt(pos)) <= ' '))
                pos++;

            // Only whitespace remained after the ';' was consumed as TERM, so end of input is
            // signalled by null rather than by an EOF symbol.
            if (pos >= line.length()) { // no string
                return null;
            }
            if ((c >= '0' && c <= '9') || c == '.' || c == '-' || c == '+') { // number
                ep = pos;
                // The scan stops at the first character outside 0-9 . + - E, or at the closing
                // ';'. For example, in "12.5 AND X;" ep moves from 1 to 4 and stops at the space,
                // giving v = "12.5" and pos = 4.
                do {
                    ep++;
                    c = line.charAt(ep);
                } while (ep < line.length() - 1
                        && (((c >= '0' && c <= '9') || c == '.' || c == '-'
                                || c == '+' || c == 'e' || c == 'E')));
                String v = line.substring(pos, ep);
                pos = ep;
                return new Symbol(sym.NUMBER, new NumberConstantNode(Double
                        .valueOf(v).doubleValue()));
            }
            else if (c == ';') {
                pos++;
                return new Symbol(sym.TERM);
            }
            else if (c == '(') {
                pos++;
                return new Symbol(sym.LPAREN);
            }
            else if (c == ')') {
                pos++;
                return new Symbol(sym.RPAREN);
            }
            else if (c == 'A' && line.charAt(pos + 1) == 'N'
                    && line.charAt(pos + 2) == 'D'
                    && !Character.isLetterOrDigit(line.charAt(pos + 3))) {
                pos += 3;
                return new Symbol(sym.AND);
            }
            else if (c == 'X' && line.charAt(pos + 1) == 'O'
                    && line.charAt(pos + 2) == 'R'
                    && !Character.isLetterOrDigit(line.charAt(pos + 3))) {
                pos += 3;
                return new Symbol(sym.XOR);
            }
            else if (c == 'O' && line.charAt(pos + 1) == 'R'
                    && !Character.isLetterOrDigit(line.charAt(pos + 2))) {
                pos += 2;
                return new Symbol(sym.OR);
            }
            else if (c == 'N' && line.charAt(pos + 1) == 'O'
                    && line.charAt(pos + 2) == 'T'
                    && !Character.isLetterOrDigit(line.charAt(pos + 3))) {
                pos += 3;
                return new Symbol(sym.NOT);
            }

            // Comparator symbols are tried in this order and the first match wins. scanString
            // compares against the upper-cased line, so any letters in these symbols must be
            // upper-case to ever match.
            int skip;
            if ((skip = scanString(c, pos, new String[] { ComparatorSymbols.EQUAL2,
                    ComparatorSymbols.EQUAL1 })) > 0) {
                pos += skip;
                return new Symbol(sym.EQUAL);
            }
            if ((skip = scanString(c, pos, new String[] { ComparatorSymbols.NOT_EQUAL1,
                    ComparatorSymbols.NOT_EQUAL2 })) > 0) {
                pos += skip;
                return new Symbol(sym.NEQUAL);
            }
            if ((skip = scanString(c, pos, ComparatorSymbols.CONTAINS)) > 0) {
                pos += skip;
                return new Symbol(sym.CONTAINS);
            }
            if ((skip = scanString(c, pos, ComparatorSymbols.DOESNOTCONTAIN)) > 0) {
                pos += skip;
                return new Symbol(sym.DOESNOTCONTAIN);
            }
            if ((skip = scanString(c, pos, ComparatorSymbols.IS_ONE_OF)) > 0) {
                pos += skip;
                return new Symbol(sym.ISONEOF);
            }
            if ((skip = scanString(c, pos, ComparatorSymbols.IS_NONE_OF)) > 0) {
                pos += skip;
                return new Symbol(sym.ISNONEOF);
            }
            if ((skip = scanString(c, pos, ComparatorSymbols.STARTSWITH)) > 0) {
                pos += skip;
                return new Symbol(sym.STARTSWITH);
            }
            if ((skip = scanString(c, pos, ComparatorSymbols.ENDSWITH)) > 0) {
                pos += skip;
                return new Symbol(sym.ENDSWITH);
            }
            if ((skip = scanString(c, pos, ComparatorSymbols.INCLUDESONEOF)) > 0) {
                pos += skip;
                return new Symbol(sym.INCLUDESONEOF);
            }
            if ((skip = scanString(c, pos, ComparatorSymbols.ISMAXIN)) > 0) {
                pos += skip;
                return new Symbol(sym.ISMAXIN);
            }
            if ((skip = scanString(c, pos, ComparatorSymbols.ISMININ)) > 0) {
                pos += skip;
                return new Symbol(sym.ISMININ);
            }
            if ((skip = scanString(c, pos, ComparatorSymbols.HASPOSITIONFROMMAX)) > 0) {
                pos += skip;
                return new Symbol(sym.HASPOSITIONFROMMAX);
            }
            if ((skip = scanString(c, pos, ComparatorSymbols.HASPOSITIONFROMMIN)) > 0) {
                pos += skip;
                return new Symbol(sym.HASPOSITIONFROMMIN);
            }
            // LESS_EQUAL is tried before LESS and GREATER_EQUAL before GREATER, so if the shorter
            // symbol is a prefix of the longer one, the longer one still wins.
            if ((skip = scanString(c, pos, ComparatorSymbols.LESS_EQUAL)) > 0) {
                pos += skip;
                return new Symbol(sym.LESSEQUAL);
            }
            if ((skip = scanString(c, pos, ComparatorSymbols.LESS)) > 0) {
                pos += skip;
                return new Symbol(sym.LESS);
            }
            if ((skip = scanString(c, pos, ComparatorSymbols.GREATER_EQUAL)) > 0) {
                pos += skip;
                return new Symbol(sym.GREATEREQUAL);
            }
            if ((skip = scanString(c, pos, ComparatorSymbols.GREATER)) > 0) {
                pos += skip;
                return new Symbol(sym.GREATER);
            }

            String v, sv;
            ep = pos;
            // Quoted text runs to the next occurrence of the same quote character and may contain
            // spaces or operator characters. Without a closing quote the scan passes the ';',
            // charAt throws, and the catch returns null.
            if (c == '\"' || c == '\'') {
                char del = c;
                ep++;
                while (line.charAt(ep) != del)
                    ep++;
                v = line.substring(pos + 1, ep);
                pos = ep + 1;
            }
            else {
                // A bare word ends at whitespace, ';', '!', '<', '>', '(', ')' or '=', so in X=5
                // the word X ends before '=' without needing spaces.
                do {
                    ep++;
                    c = line.charAt(ep);
                } while (ep < line.length() - 1 && c > ' ' && c != ';'
                        && c != '!' && c != '>' && c != '<' && c != '('
                        && c != ')' && c != '=');
                v = line.substring(pos, ep);
                sv = shadow.substring(pos, ep);
                pos = ep;

                if (v.startsWith("#")) {
                    // "#" introduces a hexadecimal tag number: #00100010 parses to 0x00100010 =
                    // 1048592, and a non-hex suffix throws into the catch.
                    int tagNumber = Integer.parseInt(v.substring(1), 16);
                    return new Symbol(sym.STRING, new StringPACSiNode(tagNumber));
                }
                else if (v.indexOf('.') >= 0) {
                    String prefix = v.substring(0, v.indexOf('.'));
                    if (prefix.equalsIgnoreCase("VISUAL")) {
                        return new Symbol(sym.STRING, new StringPACSByNameNode(v));
                    }
                }

                // Standard keywords resolve through dcm4che's ElementDictionary using the
                // original-case word; a word it does not know yields a non-positive tag and moves
                // on to the private-tag check.
                int tag = ElementDictionary.tagForKeyword(sv, null);
                if (tag > 0) {
                    VR vr = ElementDictionary.vrOf(tag, null);
                    // validate if this tag should be treated as a number during evaluation.
                    if (ConditionUtil.requiresNumberValue(vr)) {
                        return new Symbol(sym.NUMBER, new NumberPACSiNode(tag));
                    }
                    else {
                        return new Symbol(sym.STRING, new StringPACSiNode(tag));
                    }
                }
                else if (TagDictionary.getInstance().isPrivatTag(sv)) {
                    return createPrivateTagSymbol(sv);
                }

            }
            return new Symbol(sym.STRING, new StringConstantNode(v));
        } catch (Exception e) {
            // Any exception raised while scanning, including index overruns and parse errors, is
            // logged and reported as null, the same value used for end of input.
            log.error("scanner", e);
            return null;
        }
    }

    /**
     * Builds a NUMBER or STRING symbol for a named private tag from its dictionary entry's number
     * and VR; an unknown name throws, and next_token's catch turns that into null.
     */
    private static Symbol createPrivateTagSymbol(String tagName) {
        // a private tag named: tagName was found in the expression. We need to create a symbol for that private tag.
        PrivateTag pt = TagDictionary.getInstance().getPrivateTagForName(tagName);
        if (pt == null) {
            throw new IllegalArgumentException("Unknown tag: " + tagName);
        }

        VR vr = null;
        try {
            // VR constants are public static fields of dcm4che's VR enum, so a VR name such as
            // "LO" is looked up reflectively; a name with no such field leaves vr null.
            Field field = VR.class.getField(pt.getVr());
            Object obj = field.get(null);
            if (obj instanceof VR) {
                vr = (VR) obj;
            }
        } catch (Exception e) {
            // unknown VR name
            log.warn("Cannot find VR object for: " + pt.getVr(), e);
        }

        if (ConditionUtil.requiresNumberValue(vr)) {
            return new Symbol(sym.NUMBER, new NumberPACSiNode(pt.getNumber().intValue()));
        }
        else {
            return new Symbol(sym.STRING, new StringPACSiNode(pt.getNumber().intValue()));
        }
    }

    /**
     * Returns the length of toScan when it occurs at currentPosition, else 0. firstChar must equal
     * line.charAt(currentPosition). The comparison stops at the first mismatch, so it never reads
     * past the terminating ';'.
     */
    private static int scanString(char firstChar, int currentPosition,
                                  String toScan) {
        if (firstChar == toScan.charAt(0)) {
            boolean matched = true;
            int length = toScan.length();
            for (int i = 1; i < length; i++) {
                if (line.charAt(currentPosition + i) != toScan.charAt(i)) {
                    matched = false;
                    break;
                }
            }
            if (matched)
                return length;
        }
        return 0;
    }

    private static int scanString(char firstChar, int currentPosition,
                                  String[] toScan) {
        for (int i = 0; i < toScan.length; i++) {
            int result = scanString(firstChar, currentPosition, toScan[i]);
            if (result > 0)
                return result;
        }
        return 0;
    }

}

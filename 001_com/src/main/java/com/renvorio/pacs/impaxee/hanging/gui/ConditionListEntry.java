/*
 * Renders a Condition as one line of label text: a readable tag name, a localized operator phrase
 * split into a leading and a trailing part, and the compared value. The static maps are filled
 * once and hold, for each operator string, the text placed before and after the tag or value.
 * formString, getPlainString and formStringWithoutHTMLTag all use these maps and getTagString, and
 * differ only in markup. Unary operators wrap the quoted tag in the phrase and show no value.
 * Other operators show the bold tag, the start of the phrase, the quoted value and the end of the
 * phrase. Each constructor builds the HTML text once and then lets a component factory scale the
 * label.
 */
package com.renvorio.pacs.impaxee.hanging.gui;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.hanging.model.xml.Condition;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.DicomTagUtil;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.TagDictionary;
import com.dordarex.util.expressions.OperatorEnum;

import java.awt.Color;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class ConditionListEntry extends JLabel {
    /**
     * Maps an operator string to the localized text placed before the operand; ISENHANCED maps to
     * an empty string, so its wording comes only from its ending in ops2.
     */
    private static Map<String, String> ops = new HashMap<>();
    /**
     * Maps an operator string to the localized text placed after the value or tag; it uses the
     * same keys as ops, so the form methods look up both with one key.
     */
    private static Map<String, String> ops2;
    /**
     * Maps a regex pattern to its HTML entity; encodeForHtml applies these to the condition value
     * so that a '<' or '>' in it shows as text instead of being read as markup by the label's HTML
     * rendering.
     */
    private static final Map<Pattern, String> htmlEncodings;

    static {
        ConditionListEntry.ops.put(OperatorEnum.EQUAL.getOperator(), Messages.getString("ConditionListEntry.EqualPart1")); //$NON-NLS-1$
        ConditionListEntry.ops.put(OperatorEnum.LESS_THAN.getOperator(),
            Messages.getString("ConditionListEntry.LessPart1")); //$NON-NLS-1$
        ConditionListEntry.ops.put(OperatorEnum.LESS_EQUAL.getOperator(),
            Messages.getString("ConditionListEntry.EqualOrEqualPart1")); //$NON-NLS-1$
        ConditionListEntry.ops.put(OperatorEnum.GREATER_THAN.getOperator(),
            Messages.getString("ConditionListEntry.GreaterPart1")); //$NON-NLS-1$
        ConditionListEntry.ops.put(OperatorEnum.GREATER_EQUAL.getOperator(),
            Messages.getString("ConditionListEntry.GreaterEqualPart1")); //$NON-NLS-1$
        ConditionListEntry.ops.put(OperatorEnum.NOT_EQUAL.getOperator(),
            Messages.getString("ConditionListEntry.NotEqualPart1")); //$NON-NLS-1$
        ConditionListEntry.ops.put(OperatorEnum.CONTAINS.getOperator(),
            Messages.getString("ConditionListEntry.ContainslPart1")); //$NON-NLS-1$
        ConditionListEntry.ops.put(OperatorEnum.DOESNOTCONTAIN.getOperator(),
            Messages.getString("ConditionListEntry.DoesNotContainPart1")); //$NON-NLS-1$
        ConditionListEntry.ops.put(OperatorEnum.STARTSWITH.getOperator(),
            Messages.getString("ConditionListEntry.StartsWithPart1")); //$NON-NLS-1$
        ConditionListEntry.ops.put(OperatorEnum.ENDSWITH.getOperator(),
            Messages.getString("ConditionListEntry.EndsWithPart1")); //$NON-NLS-1$
        ConditionListEntry.ops.put(OperatorEnum.ISONEOF.getOperator(),
            Messages.getString("ConditionListEntry.IsOneOfPart1")); //$NON-NLS-1$
        ConditionListEntry.ops.put(OperatorEnum.ISNONEOF.getOperator(),
            Messages.getString("ConditionListEntry.IsNoneOfPart1")); //$NON-NLS-1$
        ConditionListEntry.ops.put(OperatorEnum.INCLUDESONEOF.getOperator(),
            Messages.getString("ConditionListEntry.IncludesOneOfPart1")); //$NON-NLS-1$
        ConditionListEntry.ops.put(OperatorEnum.HASPOSITIONFROMMAX.getOperator(),
            Messages.getString("ConditionListEntry.HasPositionFromMaxPart1")); //$NON-NLS-1$
        ConditionListEntry.ops.put(OperatorEnum.HASPOSITIONFROMMIN.getOperator(),
            Messages.getString("ConditionListEntry.HasPositionFromMinPart1")); //$NON-NLS-1$
        ConditionListEntry.ops.put(OperatorEnum.ISMAXIN.getOperator(),
            Messages.getString("ConditionListEntry.IsMaxInPart1")); //$NON-NLS-1$
        ConditionListEntry.ops.put(OperatorEnum.ISMININ.getOperator(),
            Messages.getString("ConditionListEntry.IsMinInPart1")); //$NON-NLS-1$
        ConditionListEntry.ops.put(OperatorEnum.ISENHANCED.getOperator(), ""); //$NON-NLS-1$

        // create the map of endings for each operator
        ConditionListEntry.ops2 = new HashMap<>();
        ConditionListEntry.ops2.put(OperatorEnum.EQUAL.getOperator(),
            Messages.getString("ConditionListEntry.EqualPart2")); //$NON-NLS-1$
        ConditionListEntry.ops2.put(OperatorEnum.LESS_THAN.getOperator(),
            Messages.getString("ConditionListEntry.LessPart2")); //$NON-NLS-1$
        ConditionListEntry.ops2.put(OperatorEnum.LESS_EQUAL.getOperator(),
            Messages.getString("ConditionListEntry.LessEqualPart2")); //$NON-NLS-1$
        ConditionListEntry.ops2.put(OperatorEnum.GREATER_THAN.getOperator(),
            Messages.getString("ConditionListEntry.GreaterPart2")); //$NON-NLS-1$
        ConditionListEntry.ops2.put(OperatorEnum.GREATER_EQUAL.getOperator(),
            Messages.getString("ConditionListEntry.GreaterEqualPart2")); //$NON-NLS-1$
        ConditionListEntry.ops2.put(OperatorEnum.NOT_EQUAL.getOperator(),
            Messages.getString("ConditionListEntry.NotEqualPart2")); //$NON-NLS-1$
        ConditionListEntry.ops2.put(OperatorEnum.CONTAINS.getOperator(),
            Messages.getString("ConditionListEntry.ContainsPart2")); //$NON-NLS-1$
        ConditionListEntry.ops2.put(OperatorEnum.DOESNOTCONTAIN.getOperator(),
            Messages.getString("ConditionListEntry.DoesNotContainPart2")); //$NON-NLS-1$
        ConditionListEntry.ops2.put(OperatorEnum.STARTSWITH.getOperator(),
            Messages.getString("ConditionListEntry.StartsWithPart2")); //$NON-NLS-1$
        ConditionListEntry.ops2.put(OperatorEnum.ENDSWITH.getOperator(),
            Messages.getString("ConditionListEntry.EndsWithPart2")); //$NON-NLS-1$
        ConditionListEntry.ops2.put(OperatorEnum.ISONEOF.getOperator(),
            Messages.getString("ConditionListEntry.IsOneOfPart2")); //$NON-NLS-1$
        ConditionListEntry.ops2.put(OperatorEnum.ISNONEOF.getOperator(),
            Messages.getString("ConditionListEntry.IsNoneOfPart2")); //$NON-NLS-1$
        ConditionListEntry.ops2.put(OperatorEnum.INCLUDESONEOF.getOperator(),
            Messages.getString("ConditionListEntry.IncludesOneOfPart2")); //$NON-NLS-1$
        ConditionListEntry.ops2.put(OperatorEnum.HASPOSITIONFROMMAX.getOperator(),
            Messages.getString("ConditionListEntry.HasPositionFromMaxPart2")); //$NON-NLS-1$
        ConditionListEntry.ops2.put(OperatorEnum.HASPOSITIONFROMMIN.getOperator(),
            Messages.getString("ConditionListEntry.HasPositionFromMinPart2")); //$NON-NLS-1$
        ConditionListEntry.ops2.put(OperatorEnum.ISMAXIN.getOperator(),
            Messages.getString("ConditionListEntry.IsMaxInPart2")); //$NON-NLS-1$
        ConditionListEntry.ops2.put(OperatorEnum.ISMININ.getOperator(),
            Messages.getString("ConditionListEntry.IsMinInPart2")); //$NON-NLS-1$
        ConditionListEntry.ops2.put(OperatorEnum.ISENHANCED.getOperator(),
            Messages.getString("ConditionListEntry.IsEnhanced2")); //$NON-NLS-1$
        htmlEncodings = new HashMap<>();
        htmlEncodings.put(Pattern.compile("\\<"), "&lt;"); //$NON-NLS-1$ //$NON-NLS-2$
        htmlEncodings.put(Pattern.compile("\\>"), "&gt;"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Scales with the shared ComponentFactory.instance, which gives the same result as passing
     * null to the two-argument constructor.
     */
    public ConditionListEntry(Condition condition) {
        this(condition, ComponentFactory.instance);
    }

    public ConditionListEntry(Condition condition, IComponentFactory componentFactory) {
        super();
        // Opaque, so the label paints its own background instead of letting its container show
        // through.
        setOpaque(true);
        // The text is computed only here, so later changes to the condition do not show until a
        // new entry is built.
        setText(formString(condition));

        // A null factory falls back to the shared instance, so the label is scaled in every case.
        if (componentFactory != null) {
            componentFactory.scaleLabel(this);
        } else {
            ComponentFactory.instance.scaleLabel(this);
        }
    }

    public ConditionListEntry(Condition condition, Icon icon, IComponentFactory componentFactory) {
        // The label contents are aligned to the left edge.
        super(icon, SwingConstants.LEFT);
        setOpaque(true);
        setText(formString(condition));

        if (componentFactory != null) {
            componentFactory.scaleLabel(this);
        } else {
            ComponentFactory.instance.scaleLabel(this);
        }

    }

    public ConditionListEntry(Condition condition, Icon icon) {
        // Passes a null factory, which the delegate replaces with ComponentFactory.instance.
        this(condition, icon, null);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Reads the normal or disabled label color from UIManager on each call, so the look and
        // feel's current colors are used.
        setForeground(enabled ? (Color) UIManager.get("Label.foreground") : (Color) UIManager.get("Label.disabledForeground")); //$NON-NLS-1$//$NON-NLS-2$
    }

    /**
     * Builds the HTML label text. For a binary operator with tag name D, value a<b and phrase
     * parts P1 and P2 from ops and ops2, the result is <html><b>D</b> P1 "<b>a&lt;b</b>"
     * P2</html>. For a unary operator the quoted tag sits between P1 and P2, and the value is not
     * read. A null condition or operator throws a NullPointerException.
     */
    public static String formString(Condition condition) {
        OperatorEnum operator = condition.getOperator();
        // Both map lookups use the operator string upper-cased with the English locale, so the key
        // does not depend on the default locale's casing rules.
        String operatorName = operator.getOperator().toUpperCase(Locale.ENGLISH);
        if (operator.isUnary()) {
            return "<html>" + ConditionListEntry.ops.get(operatorName) + " \"<b>" + getTagString(condition) + "</b>\" " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
                + ConditionListEntry.ops2.get(operatorName) + "</html>"; //$NON-NLS-1$
        } else {
            return "<html><b>" + getTagString(condition) + "</b> " + ConditionListEntry.ops.get(operatorName) + " \"<b>" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$  //$NON-NLS-5$ //$NON-NLS-6$
                + encodeForHtml(condition.getValue()) + "</b>\" " + ConditionListEntry.ops2.get(operatorName) //$NON-NLS-1$
                + "</html>"; //$NON-NLS-1$
        }
    }

    /**
     * Uses the same layout as formString but with no markup or quotes, and inserts the value
     * unencoded, for example "D P1 v P2" for a binary operator.
     */
    public static String getPlainString(Condition condition) {
        OperatorEnum operator = condition.getOperator();
        String operatorName = operator.getOperator().toUpperCase(Locale.ENGLISH);
        if (operator.isUnary()) {
            return ConditionListEntry.ops.get(operatorName) + " " + getTagString(condition) + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                + ConditionListEntry.ops2.get(operatorName);
        } else {
            return getTagString(condition) + " " + ConditionListEntry.ops.get(operatorName) + " " + condition.getValue() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                + " " + ConditionListEntry.ops2.get(operatorName); //$NON-NLS-1$
        }
    }

    /**
     * Returns an empty string for null; otherwise it keeps the bold tags and value encoding of
     * formString but has no leading <html>.
     */
    public static String formStringWithoutHTMLTag(Condition condition) {
        if (condition == null) {
            return ""; //$NON-NLS-1$
        }

        OperatorEnum operator = condition.getOperator();
        String operatorName = operator.getOperator().toUpperCase(Locale.ENGLISH);
        if (operator.isUnary()) {
            return ConditionListEntry.ops.get(operatorName) + " \"<b>" + getTagString(condition) + "</b>\" " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                + ConditionListEntry.ops2.get(operatorName) + "</html>"; //$NON-NLS-1$
        } else {
            return "<b>" + getTagString(condition) + "</b> " + ConditionListEntry.ops.get(operatorName) + " \"<b>" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                + encodeForHtml(condition.getValue()) + "</b>\" " + ConditionListEntry.ops2.get(operatorName); //$NON-NLS-1$
        }
    }

    /**
     * Resolves the condition's tag to a readable name. A null tag gives the NoTagNumber message.
     * Any other tag is looked up in the standard or private dictionary, and an unknown tag falls
     * back to the localized unknown-tag text followed by (group,element) in hex.
     */
    private static String getTagString(Condition condition) {
        String tagString;

        if (condition.getTag() == null) {
            tagString = Messages.getString("ConditionListEntry.NoTagNumber"); //$NON-NLS-1$
        } else {
            String dicomGroup = DicomTagUtil.getDicomGroupAsHex(condition.getTag());
            String dicomElement = DicomTagUtil.getDicomElementAsHex(condition.getTag());

            // Odd group numbers mark private DICOM tags; the hex group is parsed in base 16, so
            // "0010" gives 16 (even, standard dictionary) and "0029" gives 41 (odd, private
            // dictionary).
            if (Integer.valueOf(dicomGroup, 16) % 2 == 0) {
                // standard tag
                String tagDescription = TagDictionary.getInstance().descriptionForTag(condition.getTag());

                if (tagDescription != null) {
                    tagString = tagDescription;
                } else {
                    tagString = Messages.getString("ConditionListEntry.UnknownTag") + " (" + dicomGroup + "," //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                        + dicomElement + ")"; //$NON-NLS-1$
                }
            } else {
                // private tag
                String tagDescription = TagDictionary.getInstance().getPrivateTagDictionary()
                    .descriptionForTag(condition.getTag());

                if (tagDescription != null) {
                    tagString = tagDescription;
                } else {
                    tagString = Messages.getString("ConditionListEntry.UnknownPrivateTag") //$NON-NLS-1$
                        + " (" + dicomGroup + "," + dicomElement + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                }
            }
        }
        return tagString;
    }

    /**
     * Applies each pattern in turn. Neither replacement produces the other's character, so the
     * unordered HashMap iteration gives the same result either way; for example "x<5>" becomes
     * "x&lt;5&gt;".
     */
    private static String encodeForHtml(String text) {
        String result = text;

        for (Map.Entry<Pattern, String> entry : htmlEncodings.entrySet()) {
            result = entry.getKey().matcher(result).replaceAll(entry.getValue());
        }

        return result;
    }
}

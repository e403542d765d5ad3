/*
 * Models one tag test made of a tag, an operator and a value, and evaluates it against a context.
 * evaluate first tries a direct path that reads a few known DICOM attributes from the context's
 * data object and compares strings ignoring case. When that path does not apply, it falls back to
 * a BooleanNode built by OperatorEnum and kept in a cache shared by all instances. Each setter
 * drops this condition's cache entry first.
 */
package com.renvorio.pacs.impaxee.hanging.model.xml;

import com.renvorio.pacs.impaxee.hanging.gui.ConditionListEntry;
import com.renvorio.pacs.impaxee.hanging.model.AbstractTag;
import com.dordarex.base.data.IDataObject;
import com.dordarex.base.data.ISeriesData;
import com.dordarex.jvision.main.DisplaySetEvaluable;
import com.dordarex.util.expressions.BooleanNode;
import com.dordarex.util.expressions.DataEvaluationContext;
import com.dordarex.util.expressions.IEvaluationContext;
import com.dordarex.util.expressions.OperatorEnum;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

public final class Condition extends AbstractTag {

	private static final String xmlName = classBaseName(Condition.class);

	/**
	 * Capacity 256, load factor 0.75, concurrency level 4; entries are removed only by the
	 * setters, so a node stays cached until its condition changes.
	 */
	private static final Map<Condition, BooleanNode> conditionCache = new ConcurrentHashMap<>(256, 0.75f, 4);

	private OperatorEnum operator = OperatorEnum.EQUAL;

	private String value = "";

	public Condition() {
		super();
	}

	public Condition(final Integer tag, final OperatorEnum operator, final String value) {
		super();
		setTag(tag);
		setOperator(operator);
		setValue(value);
	}

	@Override
	public final void setTag(Integer tag) {
		// Removing before the change looks the entry up while the key is still in the state it was
		// cached under.
		conditionCache.remove(this);
		super.setTag(tag);
	}

	public OperatorEnum getOperator() {
		return operator;
	}

	public void setOperator(final OperatorEnum operator) {
		conditionCache.remove(this);
		this.operator = operator;
	}

	public String getValue() {
		return value;
	}

	public void setValue(final String value) {
		conditionCache.remove(this);
		// Null is kept as an empty string, so the comparisons in evaluate never see null.
		if (value == null) {
			this.value = "";//$NON-NLS-1$
		} else {
			this.value = value;
		}
	}

	private static String getTag(IDataObject data, int tag) {
		if (tag == 0x00080060) { // Modality
			return data.getModality();
		}
		if (tag == 0x0008103E) { // Series Description
			return data.getSeriesDescription();
		}
		if (tag == 0x00081030) { // Study Description
			return data.getDicomObject().getString(0x00081030);
		}
		if (tag == 0x00080008) { // Image Type
			if (data instanceof ISeriesData) {
				data = ((ISeriesData) data).getFirstObject();
			}
			// Values are joined by Arrays.toString, so two values ORIGINAL and PRIMARY give
			// "[ORIGINAL, PRIMARY]", and EQUAL must match that bracketed form.
			return Arrays.toString(data.getDicomObject().getStrings(tag));
		}
		if (tag == 0x00080016) { // SOP Class UID
			if (data instanceof ISeriesData) {
				data = ((ISeriesData) data).getFirstObject();
			}
			return data.getDicomObject().getString(tag);
		}
		// Null marks a tag not handled here and sends evaluate to the generic path.
		return null;
	}

	public static boolean evaluate(final Condition configuredCondition, final IEvaluationContext context) {

		// try the simplified way.
		IDataObject data = null;
		// Any other context type skips the direct path.
		if (context instanceof DataEvaluationContext) {
			data = ((DataEvaluationContext) context).getDataObject();
		} else if (context instanceof DisplaySetEvaluable) {
			data = ((DisplaySetEvaluable) context).getSeries();
		}
		if (data != null) {
			OperatorEnum op = configuredCondition.getOperator();
			if (op == OperatorEnum.EQUAL) {
				String value = getTag(data, configuredCondition.getTag().intValue());
				// Null falls through to the generic path instead of returning false; for example,
				// EQUAL with value "ct" against modality "CT" returns true.
				if (value != null) {
					return value.equalsIgnoreCase(configuredCondition.value);
				}
			} else if (op == OperatorEnum.CONTAINS) {
				String value = getTag(data, configuredCondition.getTag().intValue());
				if (value != null) {
					return StringUtils.containsIgnoreCase(value, configuredCondition.value);
				}
			} else if (op == OperatorEnum.DOESNOTCONTAIN) {
				String value = getTag(data, configuredCondition.getTag().intValue());
				if (value != null) {
					return !StringUtils.containsIgnoreCase(value, configuredCondition.value);
				}
			}
		}

		// if the simplified method did not work, fallback to the more generic method.
		BooleanNode node = conditionCache.get(configuredCondition);
		if (node == null) {
			node = OperatorEnum.createBooleanNode(configuredCondition.getTag(), configuredCondition.getOperator(),
					configuredCondition.getValue());
			// A null node is not cached, so creation is retried on each call.
			if (node != null) {
				conditionCache.put(configuredCondition, node);
			} else {
				// no node could be created for the configured tag
				return false;
			}
		}
		return node.evaluate(context);
	}

	@Override
	public Condition clone() {
		Condition clone = new Condition();
		clone.operator = this.operator;
		clone.value = this.value;
		clone.setTag(this.getTag());
		return clone;
	}

	public String generatedDescription() {
		return ConditionListEntry.getPlainString(this);
	}

	@Override
	public String toString() {
		return generatedDescription();
	}

	public String tagName() {
		return xmlName;
	}

}

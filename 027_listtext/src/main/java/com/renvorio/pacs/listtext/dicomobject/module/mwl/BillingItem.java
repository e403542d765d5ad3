/*
 * Models one supply or device entry: a coded item plus a quantity, each taken from its own nested
 * sequence inside one dataset item and written back under the same tags. The static factories turn
 * a dataset, a nested sequence or every item of a sequence into instances, and skip items that are
 * absent.
 */
package com.renvorio.pacs.listtext.dicomobject.module.mwl;

import com.renvorio.pacs.data.shared.code.Code;
import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

public class BillingItem extends AbstractDatasetSource {

	private Code billingItem;
	private Quantity quantity;

	public BillingItem() {
	}

	/**
	 * Only this one dataset is read, so the caller decides which sequence item it is. Each field
	 * comes from its own sequence tag inside that item.
	 */
	private BillingItem(Attributes ds) {
		billingItem = Code.create(ds, Tag.BillingItemSequence);
		quantity = Quantity.create(ds, Tag.QuantitySequence);
	}

	@Override
	public Attributes toDataset() {
		// Both nested sequences are written with Type.MandatoryOrEmpty, while the module that
		// holds these items writes its sequences as Optional.
		Attributes ds = new Attributes();
		set(billingItem, ds, Tag.BillingItemSequence, Type.MandatoryOrEmpty);
		set(quantity, ds, Tag.QuantitySequence, Type.MandatoryOrEmpty);
		return ds;
	}

	public static BillingItem create(Attributes ds) {
		if (ds == null) {
			return null;
		}
		return new BillingItem(ds);
	}

	/**
	 * Any exception, such as a NullPointerException when ds is null, turns into null instead of
	 * propagating. getNestedDataset yields the first item of the sequence or null, and create maps
	 * null to null.
	 */
	public static BillingItem create(Attributes ds, int tag) {
		try {
			return create(ds.getNestedDataset(tag));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * ds must not be null, because nothing here catches the failure, unlike the overload above. A
	 * missing sequence gives an empty list. A sequence of three items gives three BillingItems in
	 * item order.
	 */
	public static List<BillingItem> createList(Attributes ds, int tag) {
		List<BillingItem> l = new ArrayList<>();
		Sequence de = ds.getSequence(tag);
		if (de == null) {
			return l;
		}
		for (int i = 0; i < de.size(); i++) {
			BillingItem e = BillingItem.create(de.get(i));
			if (e != null) {
				l.add(e);
			}
		}
		return l;
	}

	public Code getBillingItem() {
		return billingItem;
	}

	public void setBillingItem(Code billingItem) {
		this.billingItem = billingItem;
	}

	public Quantity getQuantity() {
		return quantity;
	}

	public void setQuantity(Quantity quantity) {
		this.quantity = quantity;
	}

}

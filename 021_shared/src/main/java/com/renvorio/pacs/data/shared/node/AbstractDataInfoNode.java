package com.renvorio.pacs.data.shared.node;

import com.renvorio.pacs.data.shared.icon.IIconProvider;
import com.renvorio.pacs.data.shared.icon.impl.DefaultIconProvider;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.IRootInfo;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;

import java.net.URL;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

public abstract class AbstractDataInfoNode implements IDataInfoNode {
	private String name;
	private int orderId;
	private boolean userSearchable;
	private boolean servicesSearchable;
	protected IIconProvider iconProvider;

	public AbstractDataInfoNode(String name) {
		this.userSearchable = this.servicesSearchable = true;
		this.name = name;
		// Unordered nodes get the largest order id, so they sort after every node with an explicit
		// id.
		this.orderId = Integer.MAX_VALUE;
		this.iconProvider = new DefaultIconProvider(); 
	}

	@Override
	public IDataInfoNode getInstance() {
		return this;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getOrderId() {
		return orderId;
	}

	@Override
	public boolean isUserSearchable() {
		return userSearchable;
	}

	@Override
	public void setUserSearchable(boolean searchable) {
		this.userSearchable = searchable;
	}

	/**
	 * Returns whether the node is searchable by services instead of the user.
	 *
	 * @return servicesSearchable
	 */
	@Override
	public boolean isServicesSearchable() {
		return servicesSearchable;
	}

	/**
	 * Configures whether the node is searchable by services instead of the user.
	 *
	 * @param servicesSearchable
	 */
	@Override
	public void setServicesSearchable(boolean servicesSearchable) {
		this.servicesSearchable = servicesSearchable;
	}

	@Override
	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	@Override
	public String toString() {
		// Falls back to the default identity string when no name was given.
		return name == null ? super.toString() : name;
	}

	@Override
	public IIconProvider getIconProvider() {
		return iconProvider;
	}

	public boolean supportORQueries(){
		return false;
	}

	public boolean supportsORMatches() {
		return false;
	}

	@Override
	public boolean waitForFullHeader() {
		return true;
	}

	@Override
	public void addURL( URL url ) {
		// Plain nodes cannot take URLs; subclasses that can must override this.
		throw new UnsupportedOperationException();
	}

	/**
	 * Sums up the numbers of series, instances, etc. on higher levels by summing up the numbers given on the lower
	 * levels.
	 *
	 * @param di
	 *            the a DataInfo object which has at least ImageSeriesInfo children (or children of children), and proper
	 *            (i.e. initialized or inferred from lower levels) datasets as attributes at all levels
	 */
	public static void updateCountFields(IDataInfo di) {
		Attributes diAttributes = di.getAttributes();
		if (di instanceof ISeriesInfo) {
			if (!diAttributes.containsValue(Tag.NumberOfSeriesRelatedInstances)) { // some results already contain the numbers.
				diAttributes.setInt(Tag.NumberOfSeriesRelatedInstances, VR.IS, new int[] { di.children().size() });
			}
		}
		if (di instanceof IStudyInfo) {
			int numberOfStudyRelatedInstances = 0;
			for(IDataInfo cdi : di.children()) {
				// The child is updated first so its totals exist before they are summed.
				updateCountFields(cdi);
				numberOfStudyRelatedInstances += cdi.getAttributes().getInt(Tag.NumberOfSeriesRelatedInstances,0);
			}
			diAttributes.setInt(Tag.NumberOfStudyRelatedSeries, VR.IS, new int[] { di.children().size() });
			diAttributes.setInt(Tag.NumberOfStudyRelatedInstances, VR.IS, new int[] { numberOfStudyRelatedInstances });
		}
		if (di instanceof IPatientInfo) {
			int numberOfPatientRelatedInstances = 0;
			int numberOfPatientRelatedSeries = 0;
			for(IDataInfo cdi : di.children()) {
				updateCountFields(cdi);
				Attributes cdiAttributes = cdi.getAttributes();
				numberOfPatientRelatedInstances += cdiAttributes.getInt(Tag.NumberOfStudyRelatedInstances, 0);
				numberOfPatientRelatedSeries += cdiAttributes.getInt(Tag.NumberOfStudyRelatedSeries, 0);
			}
			diAttributes.setInt(Tag.NumberOfPatientRelatedStudies, VR.IS, new int[] { di.children().size() });
			diAttributes.setInt(Tag.NumberOfPatientRelatedSeries, VR.IS, new int[] { numberOfPatientRelatedSeries });
			diAttributes.setInt(Tag.NumberOfPatientRelatedInstances, VR.IS, new int[] { numberOfPatientRelatedInstances });
		}
		// A root holds no counts of its own and only passes the update down to its children.
		if (di instanceof IRootInfo) {
			for(IDataInfo cdi : di.children()) {
				updateCountFields(cdi);
			}
		}
	}
}

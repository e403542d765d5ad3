/*
 * Series attributes beyond the series UID: an Integer series number, a modality string and the
 * referenced performed procedure step, each with a getter and a setter.
 */
package com.renvorio.pacs.listtext.dicomobject.interfaces;

import com.renvorio.pacs.listtext.dicomobject.general.ReferencedSOP;

public interface ISeriesIdentifier extends ISeriesRef {

	public Integer getSeriesNumber();

	public String getModality();

	public ReferencedSOP getReferencedPerformedProcedureStep();

	public void setSeriesNumber(Integer num);

	public void setModality(String m);

	public void setReferencedPerformedProcedureStep(ReferencedSOP sop);

}

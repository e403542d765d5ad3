/*
 * Command message naming a script with two optional parameters and a study UID, which also serves
 * as that script's context. Nearly every context query gives a fixed answer: nothing selected, and
 * no series, node or data, and not an image area. Only the study query uses the stored UID.
 */
package com.renvorio.pacs.listtext.base;

import com.renvorio.integration.ObjectID;
import com.renvorio.integration.messages.AbstractCommandMessage;
import com.renvorio.pacs.base.script.IScriptContext;
import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.data.shared.lw.IDataInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StartScript extends AbstractCommandMessage implements IScriptContext
{

	public final String script;
	public final String param1;
	public final String param2;
	public final String studyUID;

	public StartScript(String script, String param1, String param2, String studyUID)
	{
		this.script = script;
		this.param1 = param1;
		this.param2 = param2;
		this.studyUID = studyUID;
	}

	/* (non-Javadoc)
	 * @see com.renvorio.pacs.base.script.IScriptContext#setText(java.lang.String)
	 */
	@Override
	public void setText(String text)
	{
		// nothing needed
	}

	/* (non-Javadoc)
	 * @see com.renvorio.pacs.base.script.IScriptContext#setSelected(boolean)
	 */
	@Override
	public void setSelected(boolean isSelected)
	{
		// nothing needed

	}

	/* (non-Javadoc)
	 * @see com.renvorio.pacs.base.script.IScriptContext#isSelected()
	 */
	@Override
	public boolean isSelected()
	{
		// setSelected ignores its argument, so this stays false.
		return false;
	}

	@Override
	public ObjectID getSelectedStudy() {
		// A missing UID yields null rather than an ObjectID.
		if (studyUID != null)
			return ObjectID.forStudyUID(studyUID);
		else
			return null;
	}

	@Override
	public String getSelectedSeries() {
		return null;
	}

	@Override
	public IDicomNode getNodeOfSelectedData() {
		return null;
	}

	@Override
	public boolean isImageArea()
	{
		return false;
	}

	@Override
	public List<IDataInfo> getSelectedData() {
		return null;
	}

	@Override
	public Map<String, Object> getContext() {
		// A fresh map is built on each call.
		Map<String, Object> context = new HashMap<String, Object>();
		// "Context" maps to this message itself, so the script can call the query methods above.
		context.put("Context", this);

		// Parameters are added only when set, so a script finds the key absent rather than mapped
		// to null.
		if (param1 != null)
			context.put("param1", param1);

		if (param2 != null)
			context.put("param2", param2);

		return context;
	}

}

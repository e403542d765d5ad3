/*
 * Command message carrying data entries to add to a list and the option saying how to add them.
 * Both are stored exactly as passed, with no copy or check.
 */
package com.renvorio.pacs.listtext.base;

import com.renvorio.integration.IDesktopIntegrationListener;
import com.renvorio.integration.messages.AbstractCommandMessage;
import com.renvorio.pacs.data.shared.lw.IDataInfo;

import java.util.List;

/**
 * Message to add new entries to the list
 *
 *
 */
public class AddDataInfoToList extends AbstractCommandMessage
{

	public final List<? extends IDataInfo> datas;
	public final IDesktopIntegrationListener.AddOption option;

	public AddDataInfoToList(List<? extends IDataInfo> datas, IDesktopIntegrationListener.AddOption option)
	{
		this.datas = datas;
		this.option = option;
	}

}

package com.renvorio.pacs.impaxee.glue.datainfo;

import com.renvorio.pacs.data.shared.lw.IDataInfo;

/**
 * marker interface
 */
public interface ImpaxEEDataInfo<U extends IDataInfo> extends IDataInfo
{
}

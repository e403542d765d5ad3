/*
 * Joins the DatasetAccessor helpers with the toDataset contract that subclasses implement.
 */
package com.renvorio.pacs.data.shared.data;

public abstract class AbstractDatasetSource extends DatasetAccessor implements
        DatasetSource
{

}

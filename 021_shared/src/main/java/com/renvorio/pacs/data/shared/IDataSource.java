package com.renvorio.pacs.data.shared;

/**
 * Marks a class that produces data for the export pipeline.
 */
public interface IDataSource {

}

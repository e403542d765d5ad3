package com.renvorio.pacs.listtext.print.mapper;

/**
 * Settings of one print management for a image box (e.g. the DICOM attributes of the image box); a
 * image box carries one configuration per kind, looked up by class.
 */
public interface IMapperImageBoxConfiguration {

}

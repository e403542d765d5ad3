package com.renvorio.pacs.listtext.print.mapper;

/**
 * Settings of one print management for a film box (e.g. the DICOM attributes of the film box); a
 * film box carries one configuration per kind, looked up by class.
 */
public interface IMapperFilmBoxConfiguration {

}

package com.renvorio.pacs.listtext.print.mapper;

/**
 * Settings of one print management for a film session (e.g. the DICOM attributes of the film session); a
 * film session carries one configuration per kind, looked up by class.
 */
public interface IMapperFilmSessionConfiguration {

}

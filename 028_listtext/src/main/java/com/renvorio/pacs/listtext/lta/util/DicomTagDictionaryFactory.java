package com.renvorio.pacs.listtext.lta.util;

/**
 * A factory for accessing the {@link DicomTagDictionary}
 *
 */
public class DicomTagDictionaryFactory
{
	/**
	 * Created eagerly at class load. It must come before localeDictionary, whose constructor calls
	 * getDictionary(); reversed, it would see null.
	 */
	private static DicomTagDictionary dictionary = new DicomTagDictionary();
	private static LocaleDicomTagDictionary localeDictionary = new LocaleDicomTagDictionary();

	/**
	 * @return the only instance of {@link DicomTagDictionary}
	 */
	synchronized static public DicomTagDictionary getDictionary()
	{
		return dictionary;
	}
	
	/**
	 * @return the only instance of {@link LocaleDicomTagDictionary}
	 */
	synchronized static public LocaleDicomTagDictionary getLocaleDictionary()
	{
		return localeDictionary;
	}
}

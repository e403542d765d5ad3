package com.renvorio.pacs.listtext.lta.util;

import com.renvorio.pacs.base.util.Dcm4cheUtils;
import com.renvorio.pacs.listtext.lta.filter.dicom.customfields.DicomCustomField;
import com.renvorio.pacs.listtext.lta.filter.dicom.customfields.DicomCustomFields;
import com.renvorio.pacs.logging.ALogger;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.Set;

import org.dcm4che3.data.Tag;
import org.dcm4che3.util.TagUtils;

/**
 * Maps tag to display name and back. Locale bundle names win, then dcm4che Tag constant names,
 * then custom field names if not already taken.
 */
public class LocaleDicomTagDictionary
{
		private Hashtable<Integer, String> names = new Hashtable<Integer, String>();
		private Hashtable<String, Integer> ids = new Hashtable<String, Integer>();
		private static ALogger log = ALogger.getLogger(LocaleDicomTagDictionary.class);
		
		
		/**
		 * builds the tag to name and name to tag tables for all known tags
		 */
		public LocaleDicomTagDictionary()
		{
			//build dicom tag names
			DicomTagDictionary defaultDic = DicomTagDictionaryFactory.getDictionary();
			Hashtable<Integer, String> defaultNames = new Hashtable<Integer, String>();
			
			//get names from Tag class
			for(Field f : Tag.class.getFields()){
				try{
					// Auto-unboxing of int; non-int or inaccessible fields throw and are skipped.
					Integer tag = f.getInt(null);
					if(tag!=null)
						defaultNames.put(tag, f.getName());
				}catch(Exception e)
				{
					//ignore
				}
			}
			
			//get all tags which could be translated and fill ids and names hashes
			for(Integer tag : defaultDic.getAllTags()){
				String localeName =  getLocaleName(TagUtils.toString(tag));
				
				if(localeName != null){
					names.put(tag, localeName);
					// Two tags with the same localized name leave ids pointing at the last one
					// processed.
					ids.put(localeName, tag);
				}
				else{
					
					log.debug("Not translated dicom tag:"+Integer.toHexString(tag));
					
					//fall back to the name from the Tag class
					String name = defaultNames.get(tag);
					if(name!=null){
						names.put(tag, name);
						ids.put(name, tag);
					}else{
						log.warn("Could not find name for dicom tag");
					}
				}
			}
			
			//add the configurable fields (from optional config file)
			DicomCustomFields fields = DicomCustomFields.getDefaultInstance();
			if (fields != null && fields.getSize() > 0)
			{
				for(DicomCustomField field : fields.getFields()){
					// Custom fields never override a translated or standard name, and a custom
					// name already in ids keeps its existing tag.
					if(!names.containsKey(field.getTag()))
						names.put(field.getTag(), field.getName());
					
					if(!ids.containsKey(field.getName()))
						ids.put(field.getName(), field.getTag());
				}
			}
		}


		/**
		 * Returns the name for a given DICOM tag
		 * @param tag the DICOM tag
		 * @return the name
		 */
		public String getNameForTag(int tag){
			
			// Tags outside the built table are still looked up in the bundle, then by dcm4che
			// standard name, so this rarely returns null.
			String name = names.get(tag);
			if(name==null)
			{
				try
				{
					name = LocaleDicomTagDictionaryAccess.getLocaleDicomName(TagUtils.toString(tag));
				}
				catch (MissingResourceException e)
				{
					//ignore this - we want some output anyway
					log.warn("Not translated tag:"+tag);
					name = null;
				}

				
				if(name==null)
					return Dcm4cheUtils.getStandardNameForTag(tag);
			}
			return name;
		}
		
		/**
		 * Returns the known name for a tag, or the tag as hex string if there is none
		 * 
		 * @param tag
		 */
		public String getNameForTagWithPrefix(int tag)
		{
			String name = names.get(tag);
			if(name==null)
			{
				// Unlike getNameForTag, this skips the bundle and uses unpadded hex, e.g.
				// 0x00080018 becomes "80018".
				return Integer.toHexString(tag);
			}
			return name;
		}

		/**
		 * @param name
		 * @return the tag for the name, or null
		 */
		public Integer getTagForName(String name){
			return (name!=null)?ids.get(name):null;
		}

		/**
		 * @return all names
		 */
		public Set<String> getAllNames(){
			// Live key views of the Hashtables, not copies.
			return ids.keySet();
		}

		/**
		 * @return all tags
		 */
		public Set<Integer> getAllTags(){
			return names.keySet();
		}

		
	
		/**
		 * simple contains method
		 */
		protected boolean contains(int[] tags, int tag)
		{
			for (int el : tags)
			{
				if (tag == el)
					return true;
			}

			return false;
		}

		/**
		 * gets a locale tag name
		 * @param defaultName
		 */
		private String getLocaleName(String defaultName){
			if(defaultName != null)
			{
				try
				{
					return LocaleDicomTagDictionaryAccess.getLocaleDicomName(defaultName);
				}catch(MissingResourceException e){
					//ignore
				}
			}
			return null;
		}

}

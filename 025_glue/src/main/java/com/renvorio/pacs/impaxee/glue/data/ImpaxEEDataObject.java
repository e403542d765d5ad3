/*
 * Base for data objects that carry a typed IDataInfo and answer DICOM tag lookups from the dataset
 * returned by getDicomObject. resolveString and resolveStrings route private wrapper tags through
 * PrivateTagMapper and handle several tag kinds specially before falling back to plain dataset
 * reads. A static flag records whether header data may be kept in the shared DICOM cache.
 */
package com.renvorio.pacs.impaxee.glue.data;

import com.renvorio.pacs.base.util.Dcm4cheUtils;
import com.renvorio.pacs.data.shared.data.cache.DicomCacheFactory;
import com.renvorio.pacs.data.shared.data.cache.IDicomCache;
import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.impaxee.tagdictionary.PrivateTagMapper;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.PrivateTagDictionary;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.TagDictionary;
import com.dordarex.base.data.AbstractDataObject;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.ElementDictionary;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.dcm4che3.util.TagUtils;

public abstract class ImpaxEEDataObject<U extends IDataInfo> extends AbstractDataObject implements IImpaxEEDataObject<U> {

	static final PrivateTagDictionary PRIVATE_TAG_DICTIONARY = TagDictionary.getInstance().getPrivateTagDictionary();
 	protected static final IDicomCache dicomCache = DicomCacheFactory.getInstance().getDicomCache();
	protected static final boolean cacheSupportsMetadata;
	
	static {
		// cache.metadata is consulted only when the cache supports metadata. Any value other than
		// "true", ignoring case, turns caching off, and when the property is absent the cache's
		// own answer stands.
		boolean useDatasetCache = dicomCache.cachesMetadata(); 
		if (useDatasetCache && System.getProperty("cache.metadata") != null) {
			useDatasetCache = Boolean.parseBoolean(System.getProperty("cache.metadata"));
			log.info("Disabled header data caching");
		}
 		cacheSupportsMetadata = useDatasetCache;
 	}
	
	protected U dataInfo;
	
	public ImpaxEEDataObject(final U di) {
		this.dataInfo = di;
	}
	
	@Override
	public U getDataInfo() {
		return dataInfo;
	}

	public IDataInfo getQueryObject() {
		return dataInfo;
	}

	public String getKey() {
		return dataInfo.getKey();
	}

	@Override
	public String resolveString(int tag) {
		Attributes dicomObject = getDicomObject();
		try {
			// Checks run in order: wrapped private tag, private tag stored as UN, standard
			// sequence tag, source-archive pseudo tag, then a plain string read.
			if (PRIVATE_TAG_DICTIONARY.isWrappingPrivateTag(tag)) {
				return PrivateTagMapper.getInstance().getString(dicomObject, PRIVATE_TAG_DICTIONARY.convertToPublicTag(tag));
			} else if (TagUtils.isPrivateGroup(tag) && dicomObject.getVR(tag) == VR.UN) {
				return Dcm4cheUtils.getBytesAsString(dicomObject,new int[]{tag});
			} else if (ElementDictionary.vrOf(tag, null) == VR.SQ) { 
				// For a sequence tag, only the code value of its first item is returned.
				Attributes nestedDataset = dicomObject.getNestedDataset(tag);
				if (nestedDataset != null) {
					return nestedDataset.getString(Tag.CodeValue);
				}
				return null;
			} else if (PrivateTagDictionary.SOURCE_ARCHIVE_TAG == tag) {
				// The source name is given only when its identifier is a DICOM node.
				if (dataInfo.getSource() != null && dataInfo.getSource().getIdentifier() instanceof IDicomNode)
					return dataInfo.getSource().getIdentifier().getName();
				return null;
			} 
			return dicomObject.getString(tag);
		} catch (Exception e) {
			// Any failure is logged and reported as null.
			log.error("Resolving error", e);
			return null;
		}
	}

	public Attributes resolveStringEnhanced(int[] tagPath, int tag) {
		// The tag argument is not used, and the result is the dataset at the end of tagPath.
		return Dcm4cheUtils.getNestedDataset(tagPath, getDicomObject(), false);
	}

	private static String[] encapsulateString(String result) {
		return result == null ? null : new String[]{result};
	}

	public String[] resolveStrings(int tag) {
		try {
			//catch non-implemented method by dcm4chee
			if (PrivateTagDictionary.isPrivateTag(tag)) {
				if (PRIVATE_TAG_DICTIONARY.isWrappingPrivateTag(tag)) {
					return PrivateTagMapper.getInstance().getStrings(getDicomObject(), PRIVATE_TAG_DICTIONARY.convertToPublicTag(tag));
				} else {
					// Other private tags are resolved by the parent as a single string, which is
					// wrapped in a one-element array or returned as null.
					return encapsulateString(getParent().resolveString(tag));
				}
			}
			return getDicomObject().getStrings(tag);
		} catch (UnsupportedOperationException e) {
			// Falls back to a one-element array around getString when the dataset does not support
			// multi-valued reads.
			return new String[] {getDicomObject().getString(tag)}; 
		}
	}

	@Override
	public String toString() {
		return dataInfo.toString();
	}

}

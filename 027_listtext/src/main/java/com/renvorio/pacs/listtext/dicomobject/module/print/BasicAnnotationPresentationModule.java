package com.renvorio.pacs.listtext.dicomobject.module.print;

import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;
import com.renvorio.pacs.listtext.dicomobject.module.AbstractModule;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * Displays a simple text annotation within the Basic Annotation Box on a Basic
 * Film Box. It is used in the context of Annotation Box and Text Box displays.
 * 
 */
public class BasicAnnotationPresentationModule extends AbstractModule {

	private Integer annotationPosition;
	private String textString;

	/**
	 * Passes no Level, unlike the patient modules.
	 */
	public BasicAnnotationPresentationModule() {
		super(null);
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public boolean containsModule(Attributes ds) {
		return true;
	}

	@Override
	public void readFrom(Attributes ds) {
		// Reading does not call hasContent, even when TextString is present.
		annotationPosition = getInteger(ds, Tag.AnnotationPosition);
		textString = getString(ds, Tag.TextString);
	}

	@Override
	public void writeTo(Attributes ds) {
		set(annotationPosition, ds, Tag.AnnotationPosition, Type.Optional);
		set(textString, ds, Tag.TextString, Type.Optional);
	}

	public Integer getAnnotationPosition() {
		return annotationPosition;
	}

	public void setAnnotationPosition(Integer annotationPosition) {
		this.annotationPosition = annotationPosition;
	}

	public String getTextString() {
		return textString;
	}

	/**
	 * Only this setter calls hasContent(true), and it does so even for a null text. Setting only
	 * the position does not mark the module.
	 */
	public void setTextString(String textString) {
		this.textString = textString;

		hasContent(true);
	}

}

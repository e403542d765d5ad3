/*
 * Models one content item of a structured report as a family of nested subclasses, one per value
 * type. The base class holds the concept name and value type, and each subclass adds its own typed
 * value. Reading goes through create(Attributes): it picks the subclass from the string under tag
 * 0x0040A040, and that subclass's constructor calls the private base constructor for the shared
 * fields before reading its own tags. create(ValueType) builds an empty instance to be filled
 * through setters. Writing runs the other way: each subclass's toDataset starts from the base
 * dataset and adds its own attributes, under the same tag it reads from.
 */
package com.renvorio.pacs.listtext.dicomobject.sr.content;

import com.renvorio.pacs.data.shared.code.Code;
import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedSOP;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedWaveform;
import com.renvorio.pacs.listtext.dicomobject.type.ContinuityOfContent;
import com.renvorio.pacs.listtext.dicomobject.type.GraphicType;
import com.renvorio.pacs.listtext.dicomobject.type.TemporalRangeType;
import com.renvorio.pacs.listtext.dicomobject.type.ValueType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;

/**
 * Every constructor is private, so only the subclasses nested here can extend it.
 */
public abstract class DocumentContent extends AbstractDatasetSource {

    /**
     * Stays null for items built from the value-type-only constructors and for Composite, Image
     * and Waveform items built from just a reference; toString allows for that.
     */
    private Code conceptName;
    /**
     * Set only by a constructor and never changed, since there is no setter; it decides which
     * subclass a reader gets back.
     */
    private ValueType valueType;

    /**
     * Private, yet callable from the nested subclasses; their no-argument constructors use it,
     * which is how create(ValueType) gets empty instances.
     */
    private DocumentContent( ValueType vt ) {
        this.valueType = vt;
    }

    private DocumentContent( ValueType vt, Code conceptName ) {
        this( vt );
        this.conceptName = conceptName;
    }

    /**
     * The decimal tags equal 0x40A043 and 0x40A040 (4235328 = 0x40A040, plus 3 gives 0x40A043).
     * They are the same tags toDataset writes, and valueType is read from the tag
     * create(Attributes) switches on.
     */
    private DocumentContent( Attributes ds ) {
        conceptName = Code.create( ds, 4235331 );
        valueType = ValueType.get( getString( ds, 4235328 ) );
    }

    /**
     * Returns null for a null dataset, one without tag 0x0040A040, or a value matching none of the
     * fourteen strings. The match is exact and case-sensitive, so "NUM" gives a NumericContent but
     * "num" gives null.
     */
    public static DocumentContent create( Attributes ds ) {
        if (ds == null) {
            return null;
        }

        DocumentContent content = null;

        if (ds.contains( 0x0040A040 )) {
            final String vt = ds.getString( 0x0040A040 );
            if ("TEXT".equals( vt )) {
                content = new TextContent( ds );
            }
            else if ("NUM".equals( vt )) {
                content = new NumericContent( ds );
            }
            else if ("CODE".equals( vt )) {
                content = new CodeContent( ds );
            }
            else if ("DATETIME".equals( vt )) {
                content = new DateTimeContent( ds );
            }
            else if ("DATE".equals( vt )) {
                content = new DateContent( ds );
            }
            else if ("TIME".equals( vt )) {
                content = new TimeContent( ds );
            }
            else if ("UIDREF".equals( vt )) {
                content = new UIDReferenceContent( ds );
            }
            else if ("PNAME".equals( vt )) {
                content = new PersonNameContent( ds );
            }
            else if ("COMPOSITE".equals( vt )) {
                content = new CompositeContent( ds );
            }
            else if ("IMAGE".equals( vt )) {
                content = new ImageContent( ds );
            }
            else if ("WAVEFORM".equals( vt )) {
                content = new WaveformContent( ds );
            }
            else if ("SCOORD".equals( vt )) {
                content = new SpatialCoordContent( ds );
            }
            else if ("TCOORD".equals( vt )) {
                content = new TemporalCoordContent( ds );
            }
            else if ("CONTAINER".equals( vt )) {
                content = new ContainerContent( ds );
            }
        }

        return content;
    }

    /**
     * Builds an instance whose only set field is valueType; callers fill the rest through setters.
     * Constants not listed in the cases reach default and give null.
     */
    public static DocumentContent create( ValueType vt ) {
        switch (vt) {
        case Text:
            return new TextContent();
        case Numeric:
            return new NumericContent();
        case Code:
            return new CodeContent();
        case DateTime:
            return new DateTimeContent();
        case Date:
            return new DateContent();
        case Time:
            return new TimeContent();
        case UIDReference:
            return new UIDReferenceContent();
        case PersonName:
            return new PersonNameContent();
        case Composite:
            return new CompositeContent();
        case Image:
            return new ImageContent();
        case Waveform:
            return new WaveformContent();
        case SpatialCoord:
            return new SpatialCoordContent();
        case TemporalCoord:
            return new TemporalCoordContent();
        case Container:
            return new ContainerContent();
        default:
            return null;
        }
    }

    /**
     * The list is never null: it is empty when the sequence at tag is absent. Items for which
     * create returns null are dropped, so a three-item sequence with one unknown value type yields
     * two elements, kept in sequence order.
     */
    public static List<DocumentContent> createList( Attributes ds, int tag ) {
        List<DocumentContent> list = new ArrayList<DocumentContent>();

        Sequence sequence = ds.getSequence( tag );
        if (sequence != null) {
            for (int i = 0; i < sequence.size(); i++) {
                DocumentContent element = DocumentContent.create( sequence.get( i ) );
                if (element != null) {
                    list.add( element );
                }
            }
        }

        return list;
    }

    public ValueType getValueType() {
        return valueType;
    }

    public Code getConceptName() {
        return conceptName;
    }

    public void setConceptName( Code conceptName ) {
        this.conceptName = conceptName;
    }

    @Override
    public String toString() {
        // With no concept name only the value type is printed; otherwise the concept name's text
        // comes first and the value type follows in parentheses.
        if (conceptName == null) {
            return valueType.toString();
        }
        else {
            return conceptName.toString() + " (" + valueType.toString() + ")";
        }
    }

    /**
     * Returns a new Attributes on every call. Each subclass override calls this first and then
     * adds its own tags, so the concept name and value type appear in every item written.
     */
    public Attributes toDataset() {
        Attributes ds = new Attributes();

        set( conceptName, ds, 0x0040A043, DatasetAccessor.Type.ConditionalMandatory );
        set( valueType, ds, 0x0040A040, DatasetAccessor.Type.Mandatory );

        return ds;
    }

    /**
     * The value is free text, read from and written to 0x40A160.
     */
    public static class TextContent extends DocumentContent {

        private String textValue;

        public TextContent() {
            super( ValueType.Text );
        }

        public TextContent( Code conceptName, String textValue ) {
            super( ValueType.Text, conceptName );
            this.textValue = textValue;
        }

        public TextContent( Attributes ds ) {
            super( ds );
            textValue = getString( ds, 0x40A160 );
        }

        public String getTextValue() {
            return textValue;
        }

        public void setTextValue( String textValue ) {
            this.textValue = textValue;
        }

        @Override
        public Attributes toDataset() {
            Attributes ds = super.toDataset();

            set( textValue, ds, 0x40A160, DatasetAccessor.Type.Mandatory );

            return ds;
        }

    }

    /**
     * Pairs an optional MeasuredValue with an optional qualifier code, both taken from their own
     * tags.
     */
    public static class NumericContent extends DocumentContent {

        private MeasuredValue measuredValue;
        private Code numericValueQualifier;

        public NumericContent() {
            super( ValueType.Numeric );
        }

        public NumericContent( Code conceptName, NumericContent.MeasuredValue measuredValue, Code numericValueQualifier ) {
            super( ValueType.Numeric, conceptName );
            this.measuredValue = measuredValue;
            this.numericValueQualifier = numericValueQualifier;
        }

        public NumericContent( Attributes ds ) {
            super( ds );
            // getNestedDataset returns null when 0x40A300 is absent. MeasuredValue.create turns
            // that, or a nested dataset lacking its value or units tag, into null, which leaves
            // measuredValue null.
            measuredValue = MeasuredValue.create( ds.getNestedDataset( 0x40A300 ) );
            numericValueQualifier = Code.create( ds, 0x40A301 );
        }

        public NumericContent.MeasuredValue getMeasuredValue() {
            return measuredValue;
        }

        public Code getNumericValueQualifier() {
            return numericValueQualifier;
        }

        public void setMeasuredValue( NumericContent.MeasuredValue measuredValue ) {
            this.measuredValue = measuredValue;
        }

        public void setNumericValueQualifier( Code numericValueQualifier ) {
            this.numericValueQualifier = numericValueQualifier;
        }

        /**
         * Keeps the numbers as the strings read from 0x40A30A and converts them only on request,
         * so setNumericValue takes strings while getNumericValue returns doubles.
         */
        public static class MeasuredValue extends AbstractDatasetSource {

            private String[] numericValue;
            private Code measurementUnits;

            public MeasuredValue() {
            }

            public MeasuredValue( Attributes ds ) {
                numericValue = getStrings( ds, 0x40A30A );
                measurementUnits = Code.create( ds, 0x004008EA );
            }

            /**
             * Both the value tag and the units tag must be present; if either is missing it
             * returns null rather than building half a measurement.
             */
            public static MeasuredValue create( Attributes ds ) {
                if (ds == null) {
                    return null;
                }

                if (!ds.contains( 0x40A30A ) || !ds.contains( 0x004008EA )) {
                    return null;
                }

                return new MeasuredValue( ds );
            }

            /**
             * Parses every string again on each call and returns a fresh array. For example
             * {"12.5","3"} gives {12.5, 3.0}. A string that is not a decimal number makes
             * Double.parseDouble throw NumberFormatException.
             */
            public double[] getNumericValue() {
                final double[] values = new double[numericValue.length];
                for (int i = 0; i < values.length; i++) {
                    values[i] = Double.parseDouble( numericValue[i] );
                }
                return values;
            }

            public Code getMeasurementUnits() {
                return measurementUnits;
            }

            public void setMeasurementUnits( Code measurementUnits ) {
                this.measurementUnits = measurementUnits;
            }

            public void setNumericValue( String[] numericValue ) {
                this.numericValue = numericValue;
            }

            /**
             * Writes both tags as Mandatory, the same two tags create demands when reading.
             */
            public Attributes toDataset() {
                Attributes ds = new Attributes();

                set( numericValue, ds, 0x40A30A, DatasetAccessor.Type.Mandatory );
                set( measurementUnits, ds, 0x004008EA, DatasetAccessor.Type.Mandatory );

                return ds;
            }
        }

        /**
         * measuredValue goes out as MandatoryOrEmpty, where the other value types use Mandatory;
         * reading likewise lets it be null. The qualifier is Optional.
         */
        @Override
        public Attributes toDataset() {
            Attributes ds = super.toDataset();

            set( measuredValue, ds, 0x40A300, DatasetAccessor.Type.MandatoryOrEmpty );
            set( numericValueQualifier, ds, 0x40A301, DatasetAccessor.Type.Optional );

            return ds;
        }

    }

    /**
     * The value is itself a coded concept, read from and written to 0x40A168.
     */
    public static class CodeContent extends DocumentContent {

        private Code concept;

        public CodeContent() {
            super( ValueType.Code );
        }

        public CodeContent( Code conceptName, Code concept ) {
            super( ValueType.Code, conceptName );
            this.concept = concept;
        }

        public CodeContent( Attributes ds ) {
            super( ds );
            concept = Code.create( ds, 0x40A168 );
        }

        public Code getConcept() {
            return concept;
        }

        public void setConcept( Code concept ) {
            this.concept = concept;
        }

        @Override
        public Attributes toDataset() {
            Attributes ds = super.toDataset();

            set( concept, ds, 0x40A168, DatasetAccessor.Type.Mandatory );

            return ds;
        }
    }

    /**
     * The date-time, date and time subclasses all hold a java.util.Date, each under its own tag:
     * 0x40A120 here, 0x40A121 for DateContent and 0x40A122 for TimeContent.
     */
    public static class DateTimeContent extends DocumentContent {

        private Date dateTime;

        public DateTimeContent() {
            super( ValueType.DateTime );
        }

        public DateTimeContent( Code conceptName, Date dateTime ) {
            super( ValueType.DateTime, conceptName );
            this.dateTime = dateTime;
        }

        public DateTimeContent( Attributes ds ) {
            super( ds );
            dateTime = getDate( ds, 0x40A120 );
        }

        public Date getDateTime() {
            return dateTime;
        }

        public void setDateTime( Date dateTime ) {
            this.dateTime = dateTime;
        }

        @Override
        public Attributes toDataset() {
            Attributes ds = super.toDataset();

            set( dateTime, ds, 0x40A120, DatasetAccessor.Type.Mandatory );

            return ds;
        }

    }

    /**
     * A time value is still held as a Date, read through the same getDate helper as the date-time
     * item but from 0x40A122.
     */
    public static class TimeContent extends DocumentContent {

        private Date time;

        public TimeContent() {
            super( ValueType.Time );
        }

        public TimeContent( Code conceptName, Date time ) {
            super( ValueType.Time, conceptName );
            this.time = time;
        }

        public TimeContent( Attributes ds ) {
            super( ds );
            time = getDate( ds, 0x40A122 );
        }

        public Date getTime() {
            return time;
        }

        public void setTime( Date time ) {
            this.time = time;
        }

        @Override
        public Attributes toDataset() {
            Attributes ds = super.toDataset();

            set( time, ds, 0x40A122, DatasetAccessor.Type.Mandatory );

            return ds;
        }

    }

    /**
     * Holds a date as a Date, read from and written to 0x40A121.
     */
    public static class DateContent extends DocumentContent {

        private Date date;

        public DateContent() {
            super( ValueType.Date );
        }

        public DateContent( Code conceptName, Date date ) {
            super( ValueType.Date, conceptName );
            this.date = date;
        }

        public DateContent( Attributes ds ) {
            super( ds );
            date = getDate( ds, 0x40A121 );
        }

        public Date getDate() {
            return date;
        }

        public void setDate( Date date ) {
            this.date = date;
        }

        @Override
        public Attributes toDataset() {
            Attributes ds = super.toDataset();

            set( date, ds, 0x40A121, DatasetAccessor.Type.Mandatory );

            return ds;
        }

    }

    /**
     * Keeps the referenced UID as the plain string found under 0x40A124, stored as read without
     * parsing.
     */
    public static class UIDReferenceContent extends DocumentContent {

        private String uid;

        public UIDReferenceContent() {
            super( ValueType.UIDReference );
        }

        public UIDReferenceContent( Code conceptName, String uid ) {
            super( ValueType.UIDReference, conceptName );
            this.uid = uid;
        }

        public UIDReferenceContent( Attributes ds ) {
            super( ds );
            uid = getString( ds, 0x40A124 );
        }

        public String getUID() {
            return uid;
        }

        public void setUID( String uid ) {
            this.uid = uid;
        }

        @Override
        public Attributes toDataset() {
            Attributes ds = super.toDataset();

            set( uid, ds, 0x40A124, DatasetAccessor.Type.Mandatory );

            return ds;
        }

    }

    /**
     * Keeps the name as the raw string under 0x40A123, without splitting it into parts.
     */
    public static class PersonNameContent extends DocumentContent {

        private String personName;

        public PersonNameContent() {
            super( ValueType.PersonName );
        }

        public PersonNameContent( Code conceptName, String personName ) {
            super( ValueType.PersonName, conceptName );
            this.personName = personName;
        }

        public PersonNameContent( Attributes ds ) {
            super( ds );
            personName = getString( ds, 0x40A123 );
        }

        public String getPersonName() {
            return personName;
        }

        public void setPersonName( String personName ) {
            this.personName = personName;
        }

        @Override
        public Attributes toDataset() {
            Attributes ds = super.toDataset();

            set( personName, ds, 0x40A123, DatasetAccessor.Type.Mandatory );

            return ds;
        }

    }

    /**
     * Composite, image and waveform items all read and write their reference under the same tag
     * 0x00081199; they differ only in the class that parses the nested dataset.
     */
    public static class CompositeContent extends DocumentContent {

        private ReferencedSOP referencedSOP;

        public CompositeContent() {
            super( ValueType.Composite );
        }

        /**
         * No overload takes a concept name here, so conceptName stays null unless setConceptName
         * is called.
         */
        public CompositeContent( ReferencedSOP referencedSOP ) {
            super( ValueType.Composite );
            this.referencedSOP = referencedSOP;
        }

        public CompositeContent( Attributes dataset ) {
            super( dataset );
            // getNestedDataset gives null when 0x00081199 is absent, and that null is what
            // ReferencedSOP.create receives.
            referencedSOP = ReferencedSOP.create( dataset.getNestedDataset( 0x00081199 ) );
        }

        public ReferencedSOP getReferencedSOP() {
            return referencedSOP;
        }

        public void setReferencedSOP( ReferencedSOP referencedSOP ) {
            this.referencedSOP = referencedSOP;
        }

        @Override
        public Attributes toDataset() {
            Attributes ds = super.toDataset();

            set( referencedSOP, ds, 0x00081199, DatasetAccessor.Type.Mandatory );

            return ds;
        }

    }

    /**
     * Parses the nested reference with SRReferencedImage, which keeps frame numbers and further
     * nested references besides the UIDs.
     */
    public static class ImageContent extends DocumentContent {

        private SRReferencedImage referencedImage;

        public ImageContent() {
            super( ValueType.Image );
        }

        public ImageContent( SRReferencedImage referencedImage ) {
            super( ValueType.Image );
            this.referencedImage = referencedImage;
        }

        public ImageContent( Attributes dataset ) {
            super( dataset );
            // SRReferencedImage.create returns null when the nested dataset is null or lacks
            // either UID tag, and referencedImage is then null.
            referencedImage = SRReferencedImage.create( dataset.getNestedDataset( 0x00081199 ) );
        }

        public SRReferencedImage getReferencedImage() {
            return referencedImage;
        }

        public void setReferencedImage( SRReferencedImage referencedImage ) {
            this.referencedImage = referencedImage;
        }

        @Override
        public Attributes toDataset() {
            Attributes ds = super.toDataset();

            set( referencedImage, ds, 0x00081199, DatasetAccessor.Type.Mandatory );

            return ds;
        }

    }

    /**
     * Of the three reference types, this is the only one with a constructor that also takes a
     * concept name.
     */
    public static class WaveformContent extends DocumentContent {

        private ReferencedWaveform referencedWaveform;

        public WaveformContent() {
            super( ValueType.Waveform );
        }

        public WaveformContent( ReferencedWaveform referencedWaveform ) {
            super( ValueType.Waveform );
            this.referencedWaveform = referencedWaveform;
        }

        public WaveformContent( Code conceptName, ReferencedWaveform referencedWaveform ) {
            super( ValueType.Waveform, conceptName );
            this.referencedWaveform = referencedWaveform;
        }

        public WaveformContent( Attributes dataset ) {
            super( dataset );
            referencedWaveform = ReferencedWaveform.create( dataset.getNestedDataset( 0x00081199 ) );
        }

        public ReferencedWaveform getReferencedWaveform() {
            return referencedWaveform;
        }

        public void setReferencedWaveform( ReferencedWaveform referencedWaveform ) {
            this.referencedWaveform = referencedWaveform;
        }

        @Override
        public Attributes toDataset() {
            Attributes ds = super.toDataset();

            set( referencedWaveform, ds, 0x00081199, DatasetAccessor.Type.Mandatory );

            return ds;
        }

    }

    /**
     * Holds the coordinates as a flat float array from 0x00700022, with the shape type parsed by
     * GraphicType.get from the string at 0x00700023.
     */
    public static class SpatialCoordContent extends DocumentContent {

        private float[] graphicData;
        private GraphicType graphicType;

        public SpatialCoordContent() {
            super( ValueType.SpatialCoord );
        }

        public SpatialCoordContent( Code conceptName, float[] graphicData, GraphicType graphicType ) {
            super( ValueType.SpatialCoord, conceptName );
            this.graphicData = graphicData;
            this.graphicType = graphicType;
        }

        public SpatialCoordContent( Attributes ds ) {
            super( ds );
            graphicData = getFloats( ds, 0x00700022 );
            graphicType = GraphicType.get( getString( ds, 0x00700023 ) );
        }

        /**
         * Returns the stored array itself, so changing its elements changes what toDataset writes.
         */
        public float[] getGraphicData() {
            return graphicData;
        }

        public GraphicType getGraphicType() {
            return graphicType;
        }

        public void setGraphicData( float[] graphicData ) {
            this.graphicData = graphicData;
        }

        public void setGraphicType( GraphicType graphicType ) {
            this.graphicType = graphicType;
        }

        @Override
        public Attributes toDataset() {
            Attributes ds = super.toDataset();

            set( graphicData, ds, 0x00700022, DatasetAccessor.Type.Mandatory );
            set( graphicType, ds, 0x00700023, DatasetAccessor.Type.Mandatory );

            return ds;
        }
    }

    /**
     * Gives a temporal range in up to three forms: sample positions, time offsets and date-times.
     * All three are written ConditionalMandatory, so any of them may be null; the range type is
     * the only Mandatory field.
     */
    public static class TemporalCoordContent extends DocumentContent {

        private TemporalRangeType temporalRangeType;
        private int[] samplePositions;
        private String[] timeOffsets;
        private Date[] dateTime;

        public TemporalCoordContent() {
            super( ValueType.TemporalCoord );
        }

        public TemporalCoordContent( Code conceptName,
                                     TemporalRangeType temporalRangeType,
                                     int[] samplePositions,
                                     String[] timeOffsets,
                                     Date[] dateTime ) {
            super( ValueType.TemporalCoord, conceptName );
            this.temporalRangeType = temporalRangeType;
            this.samplePositions = samplePositions;
            this.timeOffsets = timeOffsets;
            this.dateTime = dateTime;
        }

        public TemporalCoordContent( Attributes ds ) {
            super( ds );
            temporalRangeType = TemporalRangeType.get( getString( ds, 0x40A130 ) );
            samplePositions = getIntegers( ds, 0x40A132 );
            timeOffsets = getStrings( ds, 0x40A138 );
            // The lower-case hex tag is the same kind of value as the other constants, because
            // Java hex literals ignore case.
            dateTime = getDates( ds, 0x0040a13a );
        }

        public Date[] getDateTime() {
            return dateTime;
        }

        public int[] getSamplePositions() {
            return samplePositions;
        }

        public TemporalRangeType getTemporalRangeType() {
            return temporalRangeType;
        }

        /**
         * Like MeasuredValue, offsets are stored as strings and parsed into a new array on each
         * call, e.g. {"0.5","1.25"} gives {0.5, 1.25}. timeOffsets must be non-null, and an
         * unparsable string throws NumberFormatException.
         */
        public double[] getTimeOffsets() {
            final double[] values = new double[timeOffsets.length];
            for (int i = 0; i < values.length; i++) {
                values[i] = Double.parseDouble( timeOffsets[i] );
            }
            return values;
        }

        public void setDateTime( Date[] dateTime ) {
            this.dateTime = dateTime;
        }

        public void setSamplePositions( int[] samplePositions ) {
            this.samplePositions = samplePositions;
        }

        public void setTemporalRangeType( TemporalRangeType temporalRangeType ) {
            this.temporalRangeType = temporalRangeType;
        }

        public void setTimeOffsets( String[] timeOffsets ) {
            this.timeOffsets = timeOffsets;
        }

        @Override
        public Attributes toDataset() {
            Attributes ds = super.toDataset();

            set( temporalRangeType, ds, 0x40A130, DatasetAccessor.Type.Mandatory );
            set( samplePositions, ds, 0x40A132, DatasetAccessor.Type.ConditionalMandatory );
            set( timeOffsets, ds, 0x40A138, DatasetAccessor.Type.ConditionalMandatory );
            set( dateTime, ds, 0x0040a13a, DatasetAccessor.Type.ConditionalMandatory );

            return ds;
        }
    }

    /**
     * Groups child items. Continuity comes from the string at 0x0040A050, and an optional template
     * comes from the nested dataset at 0x0040A504.
     */
    public static class ContainerContent extends DocumentContent {

        private ContinuityOfContent continuityOfContent;
        private ContentTemplate contentTemplate;

        public ContainerContent() {
            super( ValueType.Container );
        }

        /**
         * Leaves contentTemplate null; setContentTemplate adds one later when needed.
         */
        public ContainerContent( Code conceptName, ContinuityOfContent continuityOfContent ) {
            super( ValueType.Container, conceptName );
            this.continuityOfContent = continuityOfContent;
        }

        public ContainerContent( Attributes ds ) {
            super( ds );
            continuityOfContent = ContinuityOfContent.get( getString( ds, 0x0040A050 ) );
            // getNestedDataset gives null when 0x0040A504 is absent, and whatever
            // ContentTemplate.create returns for it is stored.
            contentTemplate = ContentTemplate.create( ds.getNestedDataset( 0x0040A504 ) );
        }

        public ContinuityOfContent getContinuityOfContent() {
            return continuityOfContent;
        }

        public ContentTemplate getContentTemplate() {
            return contentTemplate;
        }

        public void setContentTemplate( ContentTemplate contentTemplate ) {
            this.contentTemplate = contentTemplate;
        }

        public void setContinuityOfContent( ContinuityOfContent continuityOfContent ) {
            this.continuityOfContent = continuityOfContent;
        }

        /**
         * continuityOfContent goes out as Mandatory and contentTemplate as ConditionalMandatory,
         * under the tags the dataset constructor reads.
         */
        @Override
        public Attributes toDataset() {
            Attributes ds = super.toDataset();

            set( continuityOfContent, ds, 0x0040A050, DatasetAccessor.Type.Mandatory );
            set( contentTemplate, ds, 0x0040A504, DatasetAccessor.Type.ConditionalMandatory );

            return ds;
        }
    }

}

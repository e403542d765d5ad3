package com.dordarex.jvision.overlay;

/**
 * Structured measurement text with a left side and an optional right side. The right value may be
 * NaN when only the left side is shown. getAdditionalInformation allows information objects to be
 * chained.
 */
public interface IOverlayInformation {
    /**
     * @return The id of this secondary overlay information
     */
    OverlayInformationID getID();

    /**
     * @return The primary combined information (description, first and second value)
     */
    String getDescription();

    /**
     * @return The description of first (left) side
     */
    String getFirstSideDescription();

    /**
     * @return The description of second (right) side
     */
    String getSecondSideDescription();

    /**
     * @return The first (left) side value of this annotation
     */
    double getFirstValue();

    /**
     * @return The second (right) side value of this annotation. Some annotations might set that to NaN, if only a left
     *         side is shown
     */
    double getSecondValue();

    /**
     * @return The unit description of the first (left) side
     */
    String getFirstUnit();

    /**
     * @return The unit description of the second (right) side
     */
    String getSecondUnit();

    /**
     * @return The additional secondary information of the right side
     */
    IOverlayInformation getAdditionalInformation();

    /**
     * Appends the whole descriptions (first, second) to the given string builder.
     * 
     * @param value
     *            The primary value holder to append the information to
     */
    void appendInformationText(StringBuilder value);

    /**
     * @return True, if there is a second side info available
     */
    boolean hasSecondaryInformation();

    /**
     * @return <code>true</code> if the right part of this information has an additional information
     */
    boolean hasAdditionalInformation();

    /**
     * @return True, if the descriptions of the first side are available
     */
    boolean hasFirstSideDescription();

    /**
     * @return True, if the descriptions of the second side are available
     */
    boolean hasSecondSideDescription();
}

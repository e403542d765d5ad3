package com.dordarex.jvision.overlay;

/**
 * OverlayInformation Class providing information about angles.
 */
public class OverlayAngleInformation extends OverlayInformation
{
   private static final String DEGREE = "\u00B0";
   
   public OverlayAngleInformation(OverlayInformationID id, double value1, double value2)
   {
      super(id, value1, DEGREE, value2, DEGREE);
   }
   
   /**
    * Appends the first angle and, if present, the second angle separated by a slash.
    */
   @Override
   public void appendInformationText(StringBuilder stringBuilder)
   {
      // Both values are formatted with the shared midNumber format and followed by the degree
      // sign.
      stringBuilder.append(PresentationObject.midNumber.format(getFirstValue()));
      stringBuilder.append(getFirstUnit());
      // The second angle is appended only when present, as " / value°".
      if(hasSecondaryInformation())
      {
         stringBuilder.append(' ');
         stringBuilder.append('/');
         stringBuilder.append(' ');
         stringBuilder.append(PresentationObject.midNumber.format(getSecondValue()));
         stringBuilder.append(getSecondUnit());
      }
   }
}

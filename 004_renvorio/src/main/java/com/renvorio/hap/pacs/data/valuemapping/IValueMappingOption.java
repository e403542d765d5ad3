/*
 * A mapping factory that also has a display label and a description.
 */
package com.renvorio.hap.pacs.data.valuemapping;

public interface IValueMappingOption extends IValueMappingFactory
{
    String getLabel();

    String getDescription();

    /**
     * createLabel("A", "B") gives "A [B]", and a null additionalInfo gives just the prefix.
     */
    static String createLabel(String prefix, String additionalInfo)
    {
        StringBuilder builder = new StringBuilder();
        builder.append(prefix);
        if (additionalInfo != null)
        {
            builder.append(" [");
            builder.append(additionalInfo);
            builder.append(']');
        }
        return builder.toString();
    }

}

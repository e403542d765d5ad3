/*
 * Per-component settings for ToolbarLayout. A negative preferred width means the component's own
 * size, a value below 1 is a share of the leftover width, and anything else is fixed pixels. The
 * concealable flag lets the layout hide the component when space is short.
 */
package com.renvorio.pacs.impaxee.toolbar;

/**
 * This is the default layout constraint for the {@link ToolbarLayout}.
 */
public class ToolbarLayoutConstraint
{
    private int column;
    private double prefWidth;
    private boolean concealable;
    
    public ToolbarLayoutConstraint()
    {
        this(0, -1d, true);
    }
    
    public ToolbarLayoutConstraint(int column, double prefWidth, boolean concealable)
    {
        this.column = column;
        this.prefWidth = prefWidth;
        this.concealable = concealable;
    }
    
    public int getColumn()
    {
        return column;
    }
    
    public double getPreferredWidth()
    {
        return prefWidth;
    }
    
    public boolean isConcealable()
    {
        return concealable;
    }

}

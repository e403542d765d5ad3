/*
 * Adds no behaviour of its own: both constructors pass their arguments unchanged and in the same
 * order to FlexiblePanelBuilder, which does all the work.
 */
package com.dordarex.gui.util.panel.flexible;

import java.awt.Component;

import javax.swing.JComponent;

/**
 * {@link FlexiblePanelBuilder} whose panel is controlled by mouse interaction on the <code>mouseSensor</code>.
 */
public class FlexibleMouseKnockPanel extends FlexiblePanelBuilder {


	public FlexibleMouseKnockPanel(JComponent dockParentContainer, String borderLayoutAlignment, Component mouseSensor
								 , boolean mouseOverStateControl, boolean popupMenuStateControl, int initialState) {
		// Fills in a null title and a fixed stateControlOptions value of 3; dockParentContainer is
		// passed on as the parentContainer argument.
		this(null
			,dockParentContainer
			,borderLayoutAlignment
			,mouseSensor
			,3
			,mouseOverStateControl
			,popupMenuStateControl
			,initialState);
	}

    /**
     * Use this constructor if a title should be rendered above the panel.
     */
    public FlexibleMouseKnockPanel(String title
                                  ,JComponent parentContainer
                                  ,String borderLayoutAlignment, Component mouseSensor
                                  ,int stateControlOptions
                                  ,boolean mouseOverStateControl
						    	  ,boolean popupMenuStateControl
						    	  ,int initialState)
    {
        // Every argument reaches the superclass exactly as received, so the meaning of each one is
        // defined there.
        super(title
        	 ,parentContainer
        	 ,borderLayoutAlignment
        	 ,mouseSensor
        	 ,stateControlOptions
        	 ,mouseOverStateControl
        	 ,popupMenuStateControl
        	 ,initialState);
    }


}

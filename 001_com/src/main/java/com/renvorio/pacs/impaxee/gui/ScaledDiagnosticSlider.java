/*
 * Slider that scales the font of each label component handed to setLabelTable before installing
 * the table.
 */
package com.renvorio.pacs.impaxee.gui;

import java.awt.Component;
import java.util.Dictionary;
import java.util.Enumeration;

import javax.swing.BoundedRangeModel;
import javax.swing.JSlider;

public class ScaledDiagnosticSlider extends JSlider
{
	public ScaledDiagnosticSlider()
	{
	}

	public ScaledDiagnosticSlider(int orientation)
	{
		super(orientation);
	}

	public ScaledDiagnosticSlider(BoundedRangeModel brm)
	{
		super(brm);
	}

	public ScaledDiagnosticSlider(int min, int max)
	{
		super(min, max);
	}

	public ScaledDiagnosticSlider(int min, int max, int value)
	{
		super(min, max, value);
	}

	public ScaledDiagnosticSlider(int orientation, int min, int max, int value)
	{
		super(orientation, min, max, value);
	}

	@Override
	public void setLabelTable(Dictionary labels)
	{
		// A null table skips scaling and goes straight to the superclass; values that are not
		// Components are left unchanged.
		if(labels != null)
		{
			Enumeration elements = labels.elements();
			while (elements.hasMoreElements())
			{
				Object obj = elements.nextElement();
				if (obj instanceof Component)
				{
					ComponentFactory.instance.scaleFont((Component) obj);
				}
			}
		}
		super.setLabelTable(labels);
	}
	
}

/*
 * A slider with several thumbs, each backed by its own sub-model of one MultiThumbSliderModel and
 * drawn with a shared icon. The public constructors fill in default thumb values or the default
 * icon and all end in the private one, which builds one Thumb per sub-model. A static block
 * registers the delegate class name under this slider's UI class ID, and updateUI waits until the
 * thumbs exist before installing that delegate.
 */
package com.renvorio.pacs.listtext.swingx.controls;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.base.swing.icon.PIcon;
import com.renvorio.pacs.base.swing.icon.PIconFactory;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.List;

import javax.swing.BoundedRangeModel;
import javax.swing.Icon;
import javax.swing.JSlider;
import javax.swing.UIManager;

public class JMultiThumbSlider extends JSlider {
	
	private static final long serialVersionUID = 2L;
	
	public static final String DEFAULT_UI_CLASS_ID = "MultiThumbSliderUI";
	
	static {
		UIManager.put(DEFAULT_UI_CLASS_ID, "com.renvorio.pacs.listtext.swingx.controls.plaf.basic.BasicMultiThumbSliderUI");
	}
	
	private final IComponentFactory componentFactory;
	
	private final List<Thumb> thumbList = new ArrayList<Thumb>();
	
	/**
	 * Stays false while JSlider's constructor runs, since this field's initializer has not run
	 * yet; it becomes true only after all thumbs are built.
	 */
	protected boolean areThumbsInitialized = false;
	
	
	public JMultiThumbSlider(IComponentFactory componentFactory, int numberOfThumbs, final int minimumValue, final int maximumValue) {
		this(componentFactory, minimumValue, maximumValue, createDefaultInitialValues(numberOfThumbs, minimumValue, maximumValue));
	}
	
	public JMultiThumbSlider(IComponentFactory componentFactory, final int minimumValue, final int maximumValue, final int... thumbValues) {
		this(componentFactory, loadDefaultIcon(componentFactory), minimumValue, maximumValue, thumbValues);
	}
	
	public JMultiThumbSlider(IComponentFactory componentFactory, Icon thumbRenderer, final int minimumValue, final int maximumValue, final int... thumbValues) {
		this(componentFactory, thumbRenderer, new MultiThumbSliderModel(minimumValue, maximumValue, thumbValues));
	}
	
	private JMultiThumbSlider(IComponentFactory componentFactory, Icon thumbRenderer, MultiThumbSliderModel model) {
		super(model);
		
		this.componentFactory = componentFactory;
		
		final int numberOfThumbs = model.getCount();
		for(int thumbIndex = 0; thumbIndex < numberOfThumbs; thumbIndex++) {
			final BoundedRangeModel thumbModel = model.getModel(thumbIndex);
			thumbList.add(new Thumb(thumbModel, thumbRenderer));
		}
		
		areThumbsInitialized = true;
		setFocusable(false);
		// Now installs the UI delegate, which the guarded call from JSlider's constructor skipped.
		updateUI();
	}

	private static int[] createDefaultInitialValues(int numberOfThumbs,
			int minimumValue, int maximumValue) {
		
		final int[] initialValues = new int[numberOfThumbs];
		
		// numberOfThumbs must be positive, or the division throws ArithmeticException; integer
		// division spaces the thumbs evenly from the minimum, so 3 thumbs over 0..100 give spacing
		// 33 and values 0, 33, 66.
		final int defaultSpaceBetweenThumbs = (maximumValue - minimumValue) / numberOfThumbs;
		
		for(int index = 0; index < numberOfThumbs; index++) {
			initialValues[index] = minimumValue + defaultSpaceBetweenThumbs * index;
		}
		
		return initialValues;
	}
	
	private static PIcon loadDefaultIcon(IComponentFactory componentFactory) {
		return PIconFactory.createAutoScalingIconFactory(componentFactory, 12).loadIcon(JMultiThumbSlider.class, "slider-thumb-icon.svg");
	}

	@Override
	public void updateUI() {
		if(areThumbsInitialized) {
			super.updateUI();
		}
	}

	public int getNumberOfThumbs() {
		return thumbList.size();
	}

	@Override
	@Deprecated
	public void setModel(BoundedRangeModel newModel) throws UnsupportedOperationException {
		// sliderModel is null only during JSlider's constructor, which installs the first model
		// through this method; any later call throws.
		if(sliderModel == null) {
			super.setModel(newModel);
		} else {
			throw new UnsupportedOperationException("Changing the model of a JMultiThumbSlider is not allowed.");
		}
	}
	
	@Override
	public IMultiThumbSliderModel getModel() {
		// The cast holds because setModel refuses any model after the MultiThumbSliderModel passed
		// in by the constructor chain.
		return (IMultiThumbSliderModel)super.getModel();
	}
	
	@Override
	@Deprecated
	public void setExtent(int newExtent) {
		// do not use extents
	}
	
	@Override
	@Deprecated
	public int getValue() {
		return super.getValue();
	}
	
	@Override
	@Deprecated
	public void setValue(int value) {
		super.setValue(value);
	}
	
	
	/**
	 * Returns the internal list itself, not a copy.
	 */
	public List<Thumb> getThumbList() {
		return thumbList;
	}
	
	/**
	 * Width and height are maxima taken separately over the thumbs that have a renderer: icons of
	 * 12x10 and 8x14 give 12x14, and no renderers give 0x0.
	 */
	public Dimension getThumbSize() {
		Dimension size = new Dimension();
		for (Thumb thumb : thumbList) {
			Icon thumbRenderer = thumb.getThumbRenderer();
			if(thumbRenderer != null) {
				int rendererWidth = thumbRenderer.getIconWidth();
				int rendererHeight = thumbRenderer.getIconHeight();
				if(rendererWidth > size.width) {
					size.width = rendererWidth;
				}
				if(rendererHeight > size.height) {
					size.height = rendererHeight;
				}
			}
		}
		return size;
	}

	@Override
	public String getUIClassID() {
		return DEFAULT_UI_CLASS_ID;
	}

	@Override
	public void setLabelTable(Dictionary labels) {
		// Each label that is a Component gets its font scaled by the factory before JSlider stores
		// the table; a null table is passed on unchanged.
		if(labels != null) {
			Enumeration elements = labels.elements();
			while (elements.hasMoreElements()) {
				Object obj = elements.nextElement();
				if(obj instanceof Component) {
					componentFactory.scaleFont((Component)obj);
				}
			}
		}
		super.setLabelTable(labels);
	}

}

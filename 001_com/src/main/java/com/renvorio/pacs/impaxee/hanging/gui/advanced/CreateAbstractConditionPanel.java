/*
 * Swing panel for choosing which registry descriptors (condition sets) a referenced-descriptor
 * handler points to. Chosen descriptors appear as removable rows, and the rest are offered in a
 * filterable editable combo box. The constructor fills the rows and the combo through
 * createCheckBoxes, lays them out in init, then subscribes to the DescriptorRegistry singleton so
 * that registry changes patch or rebuild both lists. The descriptorPanels list, the
 * selectedDescriptors map and the row container panelDescriptorPanels are shared state that every
 * add and delete path updates together. The constructor's registry subscription stays in place
 * until deregisterListener is called.
 */
package com.renvorio.pacs.impaxee.hanging.gui.advanced;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.descriptors.Descriptor;
import com.renvorio.pacs.impaxee.descriptors.DescriptorRegistry;
import com.renvorio.pacs.impaxee.descriptors.gui.DescriptorEditDialog;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.hanging.IConditionEvaluator;
import com.renvorio.pacs.impaxee.hanging.IHangingProtocolManipulationListener;
import com.renvorio.pacs.impaxee.hanging.gui.ConditionListEntry;
import com.renvorio.pacs.impaxee.hanging.model.xml.Condition;
import com.renvorio.pacs.impaxee.hanging.model.xml.ReferencedDescriptor;
import com.renvorio.pacs.impaxee.model.xml.shared.IReferencedDescriptorsHandler;
import com.renvorio.pacs.listtext.swingx.controls.EditableComboBox;
import com.renvorio.pacs.listtext.swingx.icon.IconUtil;
import com.renvorio.pacs.listtext.swingx.layout.RowLayout;
import com.renvorio.pacs.listtext.swingx.util.graphics.ColorUtils;
import com.renvorio.pacs.logging.ALogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.apache.commons.lang3.StringUtils;

public class CreateAbstractConditionPanel extends JPanel
{
	/**
	 * Unscaled minimum width of the combo box; it is passed through GUI.getScaledInt before use.
	 */
	private static final int COMBOBOX_MIN_WIDTH = 200;

	private static final ALogger		log						= ALogger.getLogger( CreateAbstractConditionPanel.class );

	/**
	 * Unscaled height of the add and trash-bin icons; it is scaled by componentFactory.scaleInt
	 * before each use.
	 */
	private static final int			DEFAULT_ICON_HEIGHT		= 20;

	private final IConditionEvaluator	conditionEvaluator;

	/**
	 * Row panels in display order. addSelectedDescriptor binary-searches this list with
	 * Descriptor.COMPARATOR, and intervalRemoved uses a row's index here as its component index in
	 * panelDescriptorPanels, so both must stay in the same order.
	 */
	private List<DescriptorPanel>				descriptorPanels;
	private IComponentFactory			componentFactory;
	private final Window				parentWindow;
	private IHangingProtocolManipulationListener	listener;
	private IReferencedDescriptorsHandler			referencedDescriptorsHandler;
	/**
	 * Maps each referenced Descriptor to its row. It keeps already chosen descriptors out of the
	 * combo and locates rows to drop. createCheckBoxes replaces it on every rebuild.
	 */
	private Map<Descriptor, DescriptorPanel>		selectedDescriptors;
	private JPanel						panelDescriptorPanels;
	private JScrollPane					scrollPaneSelectedConditions;
	private JComboBox					comboBoxAvailableDescriptors;
	private JPanel						panelButtonAddCreate;
	private JButton						buttonCreateConditionSet;
	private JButton						buttonDeleteSelectedDescriptor;
	private DescriptorListListener		descriptorListListener;
	/**
	 * When true, only descriptors made solely of C-Find or private tags are offered, and
	 * referenced ones that fail this test are removed from the handler.
	 */
	private boolean						restrictTags;
	/**
	 * Starts true only when an evaluator exists and can evaluate. The check box flips it, and
	 * while it is true addDescriptor and addDescriptors drop descriptors whose conditions the
	 * evaluator rejects.
	 */
	private boolean						isDescriptorFilterEnabled;

	/**
	 * Same as the full constructor, with restrictTags set to false.
	 */
	public CreateAbstractConditionPanel( Window parent, String title, IReferencedDescriptorsHandler referencedDescriptorsHandler, IComponentFactory componentFactory, IHangingProtocolManipulationListener listener, IConditionEvaluator conditionEvaluator )
	{
		this( parent, title, referencedDescriptorsHandler, componentFactory, listener, conditionEvaluator, false );
	}

	public CreateAbstractConditionPanel( Window parent, String title, IReferencedDescriptorsHandler referencedDescriptorsHandler, IComponentFactory componentFactory, IHangingProtocolManipulationListener listener, IConditionEvaluator conditionEvaluator, boolean restrictTags )
	{
		this.componentFactory = componentFactory;
		this.parentWindow = parent;
		this.listener = listener;
		this.conditionEvaluator = conditionEvaluator;
		this.restrictTags = restrictTags;
		// Computed before createCheckBoxes runs, because addDescriptors reads it while filling the
		// combo.
		this.isDescriptorFilterEnabled = (conditionEvaluator != null && conditionEvaluator.isEvaluationPossible());

		descriptorPanels = new ArrayList<>();
		this.referencedDescriptorsHandler = referencedDescriptorsHandler;

		comboBoxAvailableDescriptors = new EditableComboBox( EditableComboBox.StringFilterTypeEnum.CONTAINS, true );
		componentFactory.scaleFont( comboBoxAvailableDescriptors );

		// Must run before init, which copies descriptorPanels into the row container.
		createCheckBoxes();

		init( title );

		descriptorListListener = new DescriptorListListener();
		// Registered after init because the listener's handlers use panelDescriptorPanels, which
		// init creates.
		DescriptorRegistry.getInstance().addListDataListener( descriptorListListener );
	}

	/**
	 * Rebuilds the row list, the map and the combo contents from the handler and the registry.
	 * Example: the handler references A and the registry holds A, B and C with restrictTags false,
	 * so the result is row A and combo entries B and C (after evaluator filtering). With
	 * restrictTags true and A using other tags, A is logged, removed from the handler and the
	 * rows, and offered nowhere.
	 */
	private void createCheckBoxes()
	{
		descriptorPanels.clear();
		selectedDescriptors = new HashMap<>();
		for( ReferencedDescriptor referencedDescriptor : referencedDescriptorsHandler.referencedDescriptors() )
		{
			// Null entries and entries without a target descriptor are skipped, so they get no
			// row.
			if( referencedDescriptor != null && referencedDescriptor.referencedDescriptor() != null )
			{
				DescriptorPanel descriptorPanel = new DescriptorPanel( referencedDescriptor );
				descriptorPanels.add( descriptorPanel );
				selectedDescriptors.put( referencedDescriptor.referencedDescriptor(), descriptorPanel );
			}
		}

		((EditableComboBox.FilterableComboBoxModel)comboBoxAvailableDescriptors.getModel()).clear();
		
		// collect all available descriptors and add them in one batch
		List<Descriptor> toAdd = new ArrayList<Descriptor>();
		// Descriptors are collected first so the combo model is filled with one setElements call
		// instead of one addElement per item.
		for( Descriptor descriptor : DescriptorRegistry.getInstance().getAll() )
		{
			if( restrictTags )
			{
				if( descriptor.containsOnlyCFindOrPrivateTags() )
				{
					if( !selectedDescriptors.containsKey( descriptor ) )
					{
						toAdd.add(descriptor);
					}
				}
				else
				{
					if( selectedDescriptors.containsKey( descriptor ) )
					{
						log.warn( "Referenced Descriptor container\"" + referencedDescriptorsHandler + "\" contains the descriptor\"" + descriptor.getName() + "\" which uses not only C-Find or private tags... Removed this descriptor." );
						referencedDescriptorsHandler.removeDescriptor( descriptor );
						// The map removal returns the row, which is then removed from the list by
						// identity.
						descriptorPanels.remove( selectedDescriptors.remove( descriptor ) );
					}
				}
			}
			else
			{
				if( !selectedDescriptors.containsKey( descriptor ) )
				{
					toAdd.add(descriptor);
				}
			}
		}
		addDescriptors(toAdd);
	}
	
	/**
	 * After createCheckBoxes replaces the row list, the container is refilled from it. revalidate
	 * and repaint make the new rows lay out and show.
	 */
	private void rebuildPanelCheckBoxes()
	{
		createCheckBoxes();
		panelDescriptorPanels.removeAll();
		for (Component comp : descriptorPanels) {
			panelDescriptorPanels.add(comp);
		}
		panelDescriptorPanels.revalidate();
		panelDescriptorPanels.repaint();
	}
	
	/**
	 * Single-item path used when a row is deleted and when the registry reports additions. It
	 * applies the evaluator filter only while filtering is enabled.
	 */
	protected void addDescriptor( Descriptor descriptor )
	{
		if (!isDescriptorFilterEnabled || conditionEvaluator.meetsConditions(descriptor.conditions())) {
			((EditableComboBox.FilterableComboBoxModel)comboBoxAvailableDescriptors.getModel()).addElement( descriptor );
		}
	}
	
	/**
	 * Filters the caller's list in place with removeIf, so callers pass a list they own and can
	 * modify.
	 */
	protected void addDescriptors( List<Descriptor> descriptors )
	{
		if (isDescriptorFilterEnabled) {
			descriptors.removeIf( (descriptor) -> !conditionEvaluator.meetsConditions(descriptor.conditions()));
		}
		((EditableComboBox.FilterableComboBoxModel)comboBoxAvailableDescriptors.getModel()).setElements(descriptors);
	}
	
	private void init( String title )
	{
		setBorder( componentFactory.createTitledBorder( title ) );
		setLayout( new BorderLayout( 5, 5 ) );
		setOpaque( false );

		// Gap in pixels between the stacked and side-by-side sub-panels, scaled for the display.
		int gap = GUI.getScaledInt( 4 );

		JPanel panelDescriptorSelection = ComponentFactory.instance.createPanel( new BorderLayout(0, gap) );
		JPanel panelAddDescriptor = ComponentFactory.instance.createPanel( new BorderLayout(gap, 0) );
		
		panelDescriptorSelection.setOpaque( false );
		panelAddDescriptor.setOpaque( false );

		buttonCreateConditionSet = componentFactory.createButton( new CreateConditionSetAction() );
		comboBoxAvailableDescriptors.getEditor().getEditorComponent().addKeyListener( new KeyListener()
		{

			@Override
			public void keyTyped( KeyEvent e )
			{
			}

			@Override
			public void keyReleased( KeyEvent e )
			{
			}

			@Override
			public void keyPressed( KeyEvent e )
			{
				switch( e.getKeyCode() )
				{
					// On Enter, non-blank typed text becomes the selected item and
					// addSelectedDescriptor resolves it by name. Blank text just consumes the key
					// event.
					case KeyEvent.VK_ENTER:
						String enteredSearchText = ((JTextField) comboBoxAvailableDescriptors.getEditor().getEditorComponent()).getText();
						if( StringUtils.isNotBlank( enteredSearchText ) )
						{
							comboBoxAvailableDescriptors.setSelectedItem( enteredSearchText );
							addSelectedDescriptor();
						}
						else
						{
							e.consume();
						}
						break;
				}
			}
		} );
		// Adds the chosen entry when the popup closes, so picking an item with the mouse also adds
		// it.
		comboBoxAvailableDescriptors.addPopupMenuListener( new MyPopupMenuListener() );

		final JCheckBox checkBoxFilterDescriptors = componentFactory.createCheckBox( Messages.getString( "CreateAbstractConditionPanel.DescriptorsFilter.Text" ), null, isDescriptorFilterEnabled );
		checkBoxFilterDescriptors.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				// Toggling triggers a full rebuild, which also re-reads the handler's references,
				// not only the combo contents.
				isDescriptorFilterEnabled = !isDescriptorFilterEnabled;
				rebuildPanelCheckBoxes();
			}
		} );
		panelDescriptorPanels = ComponentFactory.instance.createPanel(new RowLayout(0));
		for (Component comp : descriptorPanels) {
			panelDescriptorPanels.add(comp);
		}
		panelAddDescriptor.add(componentFactory.createLabel(IconUtil.getAddIcon(componentFactory.scaleInt( DEFAULT_ICON_HEIGHT ))), BorderLayout.WEST);
		panelAddDescriptor.add(comboBoxAvailableDescriptors, BorderLayout.CENTER);
		
		// Set minimum size of comboBoxAvailableDescriptors
		Dimension dimComboAvailable = comboBoxAvailableDescriptors.getMinimumSize();
		// Keeps the combo's natural minimum height and raises only its width.
		comboBoxAvailableDescriptors.setMinimumSize(new Dimension( GUI.getScaledInt(COMBOBOX_MIN_WIDTH) , (int)dimComboAvailable.getHeight()));

		 // The check box is shown only when evaluation is possible. Otherwise
		 // isDescriptorFilterEnabled started false and nothing can set it, so the filter paths
		 // never call a null evaluator.
		 if (conditionEvaluator != null && conditionEvaluator.isEvaluationPossible()) {
			 panelAddDescriptor.add(checkBoxFilterDescriptors, BorderLayout.SOUTH);
		 }
		
		scrollPaneSelectedConditions = componentFactory.createScrollPane( panelDescriptorPanels );
		scrollPaneSelectedConditions.getVerticalScrollBar().setUnitIncrement( 6 );
		panelDescriptorSelection.add(scrollPaneSelectedConditions, BorderLayout.CENTER);
		panelDescriptorSelection.add(panelAddDescriptor, BorderLayout.NORTH);
        add(panelDescriptorSelection, BorderLayout.CENTER);
		
        Dimension minSize = scrollPaneSelectedConditions.getMinimumSize();
        // Keeps the scroll pane at least 75 scaled pixels tall so the row area cannot collapse.
        minSize.height = componentFactory.scaleInt( 75 );
        scrollPaneSelectedConditions.setMinimumSize( minSize );

		JPanel actionButtonPanel = ComponentFactory.instance.createPanel();
		actionButtonPanel.setLayout(new RowLayout( 0 ));
		panelButtonAddCreate = ComponentFactory.instance.createPanel( new BorderLayout() );
        panelButtonAddCreate.add(buttonCreateConditionSet, BorderLayout.EAST);
		actionButtonPanel.add(panelButtonAddCreate);
		// Places the create button to the right of the combo row.
		panelAddDescriptor.add(actionButtonPanel, BorderLayout.EAST);
	}

	/**
	 * The combo's selection may be a Descriptor or typed text. Text is looked up by name in the
	 * model, and anything that does not end up a Descriptor, such as null or an unmatched name,
	 * makes this a no-op.
	 */
	protected void addSelectedDescriptor()
	{
		Object selObject = comboBoxAvailableDescriptors.getSelectedItem();
		if( selObject instanceof String )
		{
			selObject = ((EditableComboBox.FilterableComboBoxModel)comboBoxAvailableDescriptors.getModel()).getElementWithName( (String) selObject );
		}
		
		if( selObject instanceof Descriptor )
		{
			final Descriptor selectedDescriptor = (Descriptor) selObject;
			ReferencedDescriptor referencedDescriptor = new ReferencedDescriptor( selectedDescriptor );
			
			// A descriptor with no conditions is added only after the user confirms; answering No
			// aborts the add.
			if( referencedDescriptor.referencedDescriptor().conditionCount() == 0 )
			{
				if( !componentFactory.showYesNoDialog( Messages.getString( "CreateAbstractConditionPanel.ConditionSetEmptyDialogTitle" ), Messages.getString( "CreateAbstractConditionPanel.ConditionSetEmptyDialog" ), this ) )
				{
					return;
				}
			}

			DescriptorPanel descriptorPanel = new DescriptorPanel( referencedDescriptor );
			// binarySearch returns minus the insertion point minus one when no equal row exists.
			// Example: with rows [A, C], adding B returns -2, so B is inserted at index 1 in both
			// the container and the list, keeping them aligned. A non-negative result means an
			// equal row exists, and only a warning is logged.
			int pos = Collections.binarySearch( descriptorPanels, descriptorPanel, (panel1, panel2) -> Descriptor.COMPARATOR.compare( panel1.descriptor,panel2.descriptor) );
			if( pos < 0 )
			{
				panelDescriptorPanels.add( descriptorPanel, -pos - 1 );
				descriptorPanels.add(-pos -1, descriptorPanel);
				referencedDescriptorsHandler.addReferencedDescriptor( referencedDescriptor );
				selectedDescriptors.put(referencedDescriptor.referencedDescriptor(), descriptorPanel);
				// The descriptor leaves the combo, and the selection and text filter are cleared
				// so the full remaining list shows again.
				comboBoxAvailableDescriptors.removeItem( selObject );
				comboBoxAvailableDescriptors.setSelectedItem( null );
				((EditableComboBox.FilterableComboBoxModel)(comboBoxAvailableDescriptors.getModel())).setFilter( null );
				if( listener != null )
				{
					listener.hangingChanged();
				}
			}
			else
			{
				log.warn( "Descriptor " + referencedDescriptor + " is already selected" );
			}
		}
	}

	/**
	 * Opens DescriptorEditDialog on a new empty Descriptor and reads the dialog's result after
	 * setVisible returns. Only a YES result gives the descriptor a free registry ID and adds it to
	 * the registry.
	 */
	private class CreateConditionSetAction extends AbstractAction
	{
		public CreateConditionSetAction()
		{
			super( Messages.getString( "CreateAbstractConditionPanel.CreateConditionSet" ) );
			putValue( Action.SHORT_DESCRIPTION, Messages.getString( "CreateAbstractConditionPanel.CreateConditionSetToolTip" ) );
		}

		@Override
		public void actionPerformed( ActionEvent e )
		{
			Descriptor descriptor = new Descriptor();
			DescriptorEditDialog descriptorEditDialog;
			// A parent that is not a JDialog is cast to JFrame, so the panel expects one of those
			// two window types.
			if( parentWindow instanceof JDialog )
			{
				descriptorEditDialog = new DescriptorEditDialog( (JDialog) parentWindow, componentFactory, descriptor, restrictTags );
			}
			else
			{
				descriptorEditDialog = new DescriptorEditDialog( (JFrame) parentWindow, componentFactory, descriptor, restrictTags );	
			}
			
			descriptorEditDialog.setVisible( true );

			if( descriptorEditDialog.getDialogResult() == JOptionPane.YES_OPTION )
			{
				descriptor.setId( DescriptorRegistry.getInstance().getFreeDescriptorID() );
				DescriptorRegistry.getInstance().addElement( descriptor );
			}
		}
	}

	/**
	 * Applies the enabled state to every nested component, because Swing does not pass setEnabled
	 * on to children.
	 */
	@Override
	public void setEnabled( boolean enabled )
	{
		super.setEnabled( enabled );

		for( int i = 0; i < getComponentCount(); ++i )
		{
			recursiveSetEnabled( enabled, getComponent( i ) );
		}
	}

	private void recursiveSetEnabled( boolean enabled, Component comp )
	{
		comp.setEnabled( enabled );
		if( comp instanceof Container )
		{
			for( Component child : ((Container) comp).getComponents() )
			{
				recursiveSetEnabled( enabled, child );
			}
		}
	}

	/**
	 * One row showing a descriptor's name, with its conditions as a tooltip and a trash button
	 * that un-references it.
	 */
	private class DescriptorPanel extends JPanel
	{
		private Descriptor			descriptor;
		private ReferencedDescriptor referencedDescriptor;
		private JLabel				descriptorNameLabel;

		public DescriptorPanel( ReferencedDescriptor referencedDescriptor )
		{
			descriptor = referencedDescriptor.referencedDescriptor();
			this.referencedDescriptor = referencedDescriptor;

			init();
		}

		private void init()
		{
			setLayout( new BorderLayout() );
			setBorder( new EmptyBorder( 1, 1, 1, 1 ) );
			setOpaque( false );

			// The original background is captured so that mouseExited can restore it after the
			// hover highlight.
			Color backColor = getBackground();
			// The same hover listener is attached to both the label and the button, so the row
			// highlights while the pointer is over either.
			MouseListener mouseListener = new MouseAdapter()
			{
				@Override
				public void mouseEntered( MouseEvent e )
				{
					setOpaque( true );
					setBackground( ColorUtils.getPrimary1() );
					repaint();
				}

				@Override
				public void mouseExited( MouseEvent e )
				{
					setOpaque( false );
					setBackground( backColor );
					repaint();
				}
			};

			descriptorNameLabel = componentFactory.createLabel( descriptor.getName() );
			descriptorNameLabel.addMouseListener( mouseListener );

			// Builds HTML with one line per condition, joined by <br> and with no trailing break.
			// Example: three conditions give c1<br>c2<br>c3 inside html tags; none give an empty
			// html body.
			StringBuilder buffer = new StringBuilder();
			buffer.append( "<html>" );

			List<Condition> conditions = descriptor.conditions();
			for( int i = 0; i < conditions.size() - 1; ++i )
			{
				Condition condition = conditions.get( i );
				buffer.append( ConditionListEntry.formStringWithoutHTMLTag( condition ) );
				buffer.append( "<br>" );
			}
			if( !conditions.isEmpty() )
			{
				buffer.append( ConditionListEntry.formStringWithoutHTMLTag( conditions.get( conditions.size() - 1 ) ) );
			}

			buffer.append( "</html>" );
			descriptorNameLabel.setToolTipText( buffer.toString() );

			// Assigns the outer field, so after construction it refers to the button of the most
			// recently built row.
			buttonDeleteSelectedDescriptor = componentFactory.createButton( IconUtil.getTrashBinIcon(componentFactory.scaleInt( DEFAULT_ICON_HEIGHT ) ) );
			buttonDeleteSelectedDescriptor.addMouseListener( mouseListener );
			buttonDeleteSelectedDescriptor.addActionListener( new ActionListener()
			{
				@Override
				public void actionPerformed( ActionEvent e )
				{
					// Deleting un-references the descriptor in the handler, drops the row from
					// both the list and the container, and returns the descriptor to the combo
					// through addDescriptor, so it reappears only if it passes the active filter.
					referencedDescriptorsHandler.removeReferencedDescriptor( referencedDescriptor );
					descriptorPanels.remove(DescriptorPanel.this);
					panelDescriptorPanels.remove( DescriptorPanel.this );
					panelDescriptorPanels.repaint();
					addDescriptor(descriptor);
					if( listener != null )
					{
						listener.hangingChanged();
					}
				}
			} );

			add( descriptorNameLabel, BorderLayout.CENTER );
			add( buttonDeleteSelectedDescriptor, BorderLayout.EAST );
		}
	}

	/**
	 * Keeps the panel in step with DescriptorRegistry list events. Unknown changes trigger a full
	 * rebuild, while known index ranges are patched in place.
	 */
	private class DescriptorListListener implements ListDataListener
	{
		@Override
		public void contentsChanged( ListDataEvent e )
		{
			// Any content change rebuilds everything, because the event does not say which
			// descriptors changed.
			rebuildPanelCheckBoxes();
		}

		@Override
		public void intervalAdded( ListDataEvent e )
		{
			int index0 = e.getIndex0();
			int index1 = e.getIndex1();

			// A negative index means the affected range is unknown, so a full rebuild is done
			// instead.
			if( index0 >= 0 && index1 >= 0 )
			{
				int minIndex, maxIndex;
				// The event may report its two indices in either order, so they are sorted first.
				if( index0 < index1 )
				{
					minIndex = index0;
					maxIndex = index1;
				}
				else
				{
					minIndex = index1;
					maxIndex = index0;
				}

				for( int i = minIndex; i <= maxIndex; ++i )
				{
					Descriptor descriptor = DescriptorRegistry.getInstance().getElementAt( i );
					// Applies the same tag restriction as createCheckBoxes. addDescriptor then
					// applies the evaluator filter.
					if( !restrictTags || descriptor.containsOnlyCFindOrPrivateTags() )
					{
						CreateAbstractConditionPanel.this.addDescriptor( descriptor );
					}
				}
			}
			else
			{
				rebuildPanelCheckBoxes();
			}
		}

		@Override
		public void intervalRemoved( ListDataEvent e )
		{
			int index0 = e.getIndex0();
			int index1 = e.getIndex1();

			// remove possibly affected descriptor panels
			// Loop starting with maxIndex to simplify index-based removal
			if( index0 >= 0 && index1 >= 0 )
			{
				int minIndex, maxIndex;
				if( index0 < index1 )
				{
					minIndex = index0;
					maxIndex = index1;
				}
				else
				{
					minIndex = index1;
					maxIndex = index0;
				}

				// Each descriptor is looked up in the registry at the reported indices, and only
				// those that have a row are affected.
				for( int i = maxIndex; i >= minIndex; --i )
				{
					Descriptor descriptor = DescriptorRegistry.getInstance().getElementAt( i );
					if( selectedDescriptors.containsKey( descriptor ) )
					{
						// The row's position in descriptorPanels is also its component index in
						// panelDescriptorPanels, because the two are kept aligned.
						int index = descriptorPanels.indexOf(selectedDescriptors.get(descriptor));
						selectedDescriptors.remove(descriptor);
						if(index > -1){
							descriptorPanels.remove(index);
							panelDescriptorPanels.remove( index );
						}
					}
				}
				// Relayouts the container after rows are removed by index.
				panelDescriptorPanels.revalidate();
			}
			else
			{
				rebuildPanelCheckBoxes();
			}
		}
	}

	// Adds the selected descriptor once the combo box popup has closed
	private class MyPopupMenuListener implements PopupMenuListener
	{

		@Override
		public void popupMenuWillBecomeInvisible( PopupMenuEvent e )
		{
			// Queued on the event thread, so the add runs only after the current popup-closing
			// event has been fully handled.
			EventQueue.invokeLater( new Runnable()
			{

				@Override
				public void run()
				{
					addSelectedDescriptor();
				}
			} );

		}

		@Override
		public void popupMenuCanceled( PopupMenuEvent e )
		{
		}

		@Override
		public void popupMenuWillBecomeVisible( PopupMenuEvent e )
		{
		}

	}

	/**
	 * Removes the registry subscription made in the constructor. Until this is called, registry
	 * changes keep reaching this panel.
	 */
	public void deregisterListener()
	{
		DescriptorRegistry.getInstance().removeListDataListener( descriptorListListener );
	}
}

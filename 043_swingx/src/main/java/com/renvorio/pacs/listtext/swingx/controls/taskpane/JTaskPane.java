package com.renvorio.pacs.listtext.swingx.controls.taskpane;

import com.renvorio.pacs.listtext.swingx.layout.FlowLayout2;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.Timer;

/**
 * A TaskPane component that consists of {@link TaskPaneTab} components with
 * expand/collapse functionality.
 */

public class JTaskPane extends JComponent implements Scrollable {

	private static final long serialVersionUID = -7759654360139745133L;

	/**
	 * TabConstraint to determine the behavior of the tabs
	 */
	public static enum TabConstraint {
		PREFERRED_SIZED,
		MAXIMIZED
	}

	// model
	private TaskPaneModel model = null;

	// special flow layout
	private FlowLayout2 layout = null;

	// tab expandability in the view
	private boolean multiExpandable = false;

	private boolean animated = false;
	private int animDelay = 1;
	private int animSteps = 10;

	private ModelListener modelListener = null;
	private TabListener tabListener = null;

	/**
	 * Create a new TaskPane based on a model
	 * 
	 * @param model
	 *            the model the task panes shall be based on
	 * @param multiExpandable
	 *            true if multiple tabs shall be expandable at the same time,
	 *            false otherwise
	 * @param animated
	 *            true if expandable tabs defaults to be animated on expand /
	 *            collapse, false otherwise
	 */
	public JTaskPane(TaskPaneModel model, boolean multiExpandable, boolean animated) {
		super();
		this.model = model != null ? model : new TaskPaneModel();

		this.layout = new FlowLayout2(FlowLayout2.VERTICAL, 4);

		this.multiExpandable = multiExpandable;
		this.animated = animated;

		tabListener = new TabListener();
		modelListener = new ModelListener();

		setLayout(layout);
		this.model.addPropertyChangeListener(modelListener);
	}

	/**
	 * Create a new task pane.
	 * 
	 * @param multiExpandable
	 *            true if multiple tabs shall be expandable at the same time,
	 *            false otherwise
	 * @param animated
	 *            true if tabs shall be animated on expand / collapse, false
	 *            otherwise
	 */
	public JTaskPane(boolean multiExpandable, boolean animated) {
		this(null, multiExpandable, animated);
	}

	/**
	 * Create a new task pane. Default values are tabs that are neither multi
	 * expandable nor animated.
	 * 
	 */
	public JTaskPane() {
		this(false, false);
	}

	/**
	 * @return collection of stored tabs
	 */
	public List<TaskPaneTab> getTabs() {
		return model.getTabs();
	}

	/**
	 * @return collection of stored tabs in the order they are displayed
	 */
	public List<TaskPaneTab> getOrderedTabs() {
		// Reflects the layout's order, which moveTab can make differ from the model's order in
		// getTabs().
		Vector<TaskPaneTab> orderedTabs = new Vector<TaskPaneTab>();
		for (Component c : layout.getComponents()) {
			orderedTabs.addElement((TaskPaneTab) c);
		}
		return orderedTabs;
	}

	/**
	 * Add a new tab
	 * 
	 * @param tab
	 *            the tab
	 */
	public void addTab(TaskPaneTab tab) {
		// The model has already added the tab to the view with its constraint, so this call only
		// moves it; the second moveTab below repeats the same index.
		addTab(tab, TabConstraint.PREFERRED_SIZED);

		// update view component index
		moveTab(tab, getTabs().indexOf(tab));
	}

	/**
	 * Adds to the model first; the model's TAB_ADDED event makes the listener add the tab to this
	 * container, so moveTab here finds it already present.
	 */
	public void addTab(TaskPaneTab tab, TabConstraint constraint) {
		model.addTab(tab, constraint);

		// update view component index
		moveTab(tab, getTabs().indexOf(tab));
	}

	/**
	 * Add a new tab at a given spot
	 * 
	 * @param tab
	 *            the tab
	 * @param index
	 *            its position
	 */
	public void addTab(TaskPaneTab tab, int index, TabConstraint constraint) {
		// The index is a view position only; the model order, and so getTabs(), is unaffected by
		// it.
		model.addTab(tab, constraint);
		// update view component index
		moveTab(tab, index);
	}

	/**
	 * Remove an existing tab
	 * 
	 * @param tab
	 *            the tab
	 */
	public void removeTab(TaskPaneTab tab) {
		model.removeTab(tab);

		revalidate();
		repaint();
	}

	/**
	 * Remove all tabs
	 */
	public void removeAllTabs() {
		model.removeAllTabs();

		revalidate();
		repaint();
	}

	/**
	 * get position of a tab
	 * 
	 * @param tab
	 *            the tab
	 * @return the view index of the tab
	 */
	public int getTabViewIndex(TaskPaneTab tab) {
		return layout.getComponentIndex(tab);
	}

	/**
	 * Change position of a tab
	 * 
	 * @param tab
	 *            the tab
	 * @param toIndex
	 *            the new position
	 */
	public void moveTab(TaskPaneTab tab, int toIndex) {
		layout.moveComponent(tab, toIndex);

		revalidate();
		repaint();
	}

	/**
	 * @return gap between tabs
	 */
	public int getTabGap() {
		return layout.getGap();
	}

	/**
	 * Set gap between tabs
	 * 
	 * @param tabGap
	 *            gap value
	 */
	public void setTabGap(int tabGap) {
		if (layout.getGap() != tabGap) {
			layout.setGap(tabGap);
			revalidate();
		}
	}

	/**
	 * @return true if multiple tabs are expandable at once, false otherwise
	 */
	public boolean isMultiExpandable() {
		return multiExpandable;
	}

	/**
	 * Change multi expandable flag
	 * 
	 * @param multiExpandable
	 *            true if multiple tabs shall be expandable at once, false
	 *            otherwise
	 */
	public void setMultiExpandable(boolean multiExpandable) {
		if (this.multiExpandable != multiExpandable) {
			this.multiExpandable = multiExpandable;
		}
	}

	/**
	 * @return true if tabs shall be animated on expand/collapse, false
	 *         otherwise
	 */
	public boolean isAnimated() {
		return animated;
	}

	public void setAnimated(boolean animated) {
		if (this.animated != animated) {
			this.animated = animated;
		}
	}

	/**
	 * @return delay between animation steps in msec
	 */
	public int getAnimationDelay() {
		return animDelay;
	}

	public void setAnimationDelay(int msec) {
		if (animDelay != msec) {
			animDelay = msec;
		}
	}

	/**
	 * @return number of animation steps between the two tab states (unexpanded,
	 *         expanded) in a toggle operation
	 */
	public int getAnimationSteps() {
		return animSteps;
	}

	public void setAnimationSteps(int steps) {
		if (animSteps != steps) {
			animSteps = steps;
		}
	}

	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		return 1;
	}

	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		return 1;
	}

	public boolean getScrollableTracksViewportWidth() {
		if (getParent() instanceof JViewport) {
			// Tracks width only when the layout orientation value is 1, so a viewport then scrolls
			// vertically only; outside a viewport both dimensions always track.
			return layout.getOrientation() == FlowLayout2.VERTICAL;
		}
		return true;
	}

	public boolean getScrollableTracksViewportHeight() {
		if (getParent() instanceof JViewport) {
			return layout.getOrientation() == FlowLayout2.HORIZONTAL;
		}
		return true;
	}

	private void updateOnTabExpansionStateChange(TaskPaneTab tab) {
		if (animated) {
			updateOnTabExpansionStateChange_Dynamic(tab);
		} else {
			updateOnTabExpansionStateChange_Static(tab);
		}
	}

	/**
	 * Applies final constraints at once and fires STARTED then FINISHED events around a single
	 * revalidate, so listeners see the same event pairs as in the animated path.
	 */
	private void updateOnTabExpansionStateChange_Static(TaskPaneTab tab) {

		// expanded flag per changed tab
		Map<TaskPaneTab, Boolean> changedTabs = new HashMap<TaskPaneTab, Boolean>(2);

		if (multiExpandable) {
			/*
			 * the expanded flag of the tab is already changed
			 */

			layout.setConstraint(tab, createLayoutConstraint(tab));
			changedTabs.put(tab, tab.isExpanded());
		} else {
			// expand tab
			if (tab.isExpanded()) {
				// In single-expand mode every other expanded tab is collapsed; the triggering tab
				// is already expanded and is handled after the loop.
				for (TaskPaneTab t : model.getExpandedTabs()) {
					// except the triggering tab - this shall be done later

					if (t != tab) {
						// pause listener while collapsing another tab
						t.removePropertyChangeListener(tabListener);

						t.setExpanded(false);
						layout.setConstraint(t, layout.new MinimizedSizeConstraint());
						changedTabs.put(t, false);

						// enable listener
						t.addPropertyChangeListener(tabListener);
					}
				}
				layout.setConstraint(tab, createLayoutConstraint(tab));
				changedTabs.put(tab, true);
			}
			// collapse tab
			else {
				layout.setConstraint(tab, layout.new MinimizedSizeConstraint());
				changedTabs.put(tab, false);
			}
		}

		// fire starting events
		for (Map.Entry<TaskPaneTab, Boolean> me : changedTabs.entrySet()) {

			// A HashMap gives no order, so when several tabs change the event order between them
			// is unspecified.
			if (Boolean.TRUE.equals(me.getValue()))
				me.getKey().firePropertyChange("TAB_EXPANDING_STARTED", false, true);
			else
				me.getKey().firePropertyChange("TAB_COLLAPSING_STARTED", false, true);
		}

		revalidate();

		// fire finish events
		for (Map.Entry<TaskPaneTab, Boolean> me : changedTabs.entrySet()) {
			if (me.getValue().equals(Boolean.TRUE))
				me.getKey().firePropertyChange("TAB_EXPANDING_FINISHED", false, true);
			else
				me.getKey().firePropertyChange("TAB_COLLAPSING_FINISHED", false, true);
		}
	}

	/**
	 * Unlike the static path, only the first other expanded tab is collapsed here, since the
	 * animator takes a single collapsing tab; in single-expand mode at most one other tab should
	 * be expanded.
	 */
	private void updateOnTabExpansionStateChange_Dynamic(TaskPaneTab tab) {
		// A new animator and timer per toggle; an earlier animation still running is not stopped.
		TabAnimator animator = new TabAnimator(animSteps, animDelay);

		if (multiExpandable) {
			// expand tab
			if (tab.isExpanded()) {
				layout.setConstraint(tab, createLayoutConstraint(tab));
				animator.animate(null, tab);
			}
			// collapse tab
			else {
				layout.setConstraint(tab, layout.new MinimizedSizeConstraint());
				animator.animate(tab, null);
			}
		} else {
			// expand tab
			if (tab.isExpanded()) {
				TaskPaneTab collapseTab = null;
				List<TaskPaneTab> expandedTabs = model.getExpandedTabs();
				for (TaskPaneTab t : expandedTabs) {
					// except the triggering tab - this shall be done later
					if (t != tab) {
						collapseTab = t;
						// pause listener while collapsing another tab
						collapseTab.removePropertyChangeListener(tabListener);
						collapseTab.setExpanded(false);

						layout.setConstraint(t, layout.new MinimizedSizeConstraint());
						// enable listener
						collapseTab.addPropertyChangeListener(tabListener);
						break;
					}
				}
				layout.setConstraint(tab, createLayoutConstraint(tab));
				// collapseTab stays null when no other tab was expanded, and the animator then
				// only grows the expanding tab.
				animator.animate(collapseTab, tab);
			}
			// collapse tab
			else {
				layout.setConstraint(tab, layout.new MinimizedSizeConstraint());
				animator.animate(tab, null);
			}
		}
	}

	/**
	 * Create the layout constraint matching the tab's expansion state and
	 * TabConstraint
	 * 
	 * @param tab
	 *            the tab
	 * @return the layout constraint, or null if the tab has no TabConstraint
	 */
	private FlowLayout2.Constraint createLayoutConstraint(TaskPaneTab tab) {
		// Returns null for an expanded tab that has no TabConstraint in the model, for example one
		// no longer in the model.
		if (!tab.isExpanded()) {
			return layout.new MinimizedSizeConstraint();
		}

		TabConstraint tabConstraint = model.getTabConstraint(tab);
		if (tabConstraint == TabConstraint.PREFERRED_SIZED) {
			return layout.new PreferredSizeConstraint();
		} else if (tabConstraint == TabConstraint.MAXIMIZED) {
			return layout.new MaximizedSizeConstraint();
		}

		// by default no constraint
		return null;
	}


	/**
	 * PropertyChangeListener for the model changes
	 *
	 */
	private class ModelListener implements PropertyChangeListener {

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent
		 * )
		 */
		public void propertyChange(PropertyChangeEvent e) {
			String name = e.getPropertyName();

			// tab added
			if (TaskPaneModel.TAB_ADDED.equals(name)) {
				TaskPaneTab tab = (TaskPaneTab) e.getNewValue();
				if (tab.isExpanded()) {
					add(tab, createLayoutConstraint(tab));
				} else {
					add(tab, layout.new MinimizedSizeConstraint());
				}
				revalidate();
				repaint();

				// add listener
				tab.addPropertyChangeListener(tabListener);

				firePropertyChange(TaskPaneModel.TAB_ADDED, null, tab);
			}
			// remove tab
			else if (TaskPaneModel.TAB_REMOVED.equals(name)) {
				TaskPaneTab tab = (TaskPaneTab) e.getNewValue();
				remove(tab);
				revalidate();
				repaint();

				// remove listener
				tab.removePropertyChangeListener(tabListener);

				firePropertyChange(TaskPaneModel.TAB_REMOVED, null, tab);
			}
			// remove all tabs
			else if (TaskPaneModel.ALL_TABS_REMOVED.equals(name)) {
				// Runs after the model was cleared, so getTabs() is empty here and listeners stay
				// on the removed tabs.
				for (TaskPaneTab tab : model.getTabs()) {
					// remove listeners
					tab.removePropertyChangeListener(tabListener);
				}

				removeAll();
				revalidate();
				repaint();

				firePropertyChange(TaskPaneModel.ALL_TABS_REMOVED, false, true);
			}
			// change constraint of tab
			else if (TaskPaneModel.TAB_CONSTRAINT_CHANGED.equals(name)) {
				TaskPaneTab tab = (TaskPaneTab) e.getNewValue();
				TabConstraint constraint = model.getTabConstraint(tab);
				if (constraint != null) {
					// Passes the FlowLayout2 constraint matching the tab's TabConstraint and
					// expansion state to the layout.
					layout.setConstraint(tab, createLayoutConstraint(tab));
					revalidate();
					repaint();
				}
				firePropertyChange(TaskPaneModel.TAB_CONSTRAINT_CHANGED, null, tab);
			}
		}
	}

	/**
	 * PropertyChangeListener for the TaskPaneTab changes
	 * 
	 */
	private class TabListener implements PropertyChangeListener {

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent
		 * )
		 */
		public void propertyChange(PropertyChangeEvent e) {

			String name = e.getPropertyName();

			// tab expanded state changed (based on expandable state)
			if ("TAB_EXPANSION_FLAG_CHANGED".equals(name)) {

				// update expand state of all tabs
				updateOnTabExpansionStateChange((TaskPaneTab) e.getSource());
			}
			// tab closed
			else if ("TAB_CLOSURE_FLAG_CHANGED".equals(name)) {
				// Only a true value removes the tab; reopening a tab does not add it back.
				boolean closed = ((Boolean) e.getNewValue()).booleanValue();

				if (closed) {
					removeTab((TaskPaneTab) e.getSource());
				}
			}
		}
	}



	/**
	 * Timer driven animation that is responsible to change the size constraints
	 * of tabs if the tab expand/collapse state changes.
	 */
	private class TabAnimator implements ActionListener {
		Timer timer = null;
		int animationSteps = 5;
		int delay = 1;

		TaskPaneTab collapse = null;
		TaskPaneTab expand = null;

		int finalExpandingSize = 0;
		int startCollapsingSize = 0;

		float delta = 0.2f;

		boolean locked = false;

		public TabAnimator(int animationSteps, int delay) {
			timer = new Timer(delay, this);
			// Zero or negative step counts fall back to 10, which keeps the division by
			// animationSteps below defined.
			this.animationSteps = (animationSteps <= 0 ? 10 : animationSteps);
			this.delay = delay;
		}

		public void animate(TaskPaneTab collapseTab, TaskPaneTab expandTab) {
			collapse = collapseTab;
			expand = expandTab;

			// set delta
			delta = 1.0f / animationSteps;

			// get expanding size
			if (expand != null) {
				TabConstraint expandConstraint = model.getTabConstraint(expand);
				if (expandConstraint == TabConstraint.PREFERRED_SIZED) {
					// A PREFERRED_SIZED tab grows to its preferred height; any other constraint
					// uses the size the layout would give the tab.
					finalExpandingSize = expand.getPreferredSize().height;
				} else {
					finalExpandingSize = layout.getLayoutComponentSize(JTaskPane.this, expand);
				}
			}

			// collapsing size
			if (collapse != null)
				startCollapsingSize = collapse.getHeight();

			// fire starting event
			if (collapse != null) {
				collapse.firePropertyChange("TAB_COLLAPSING_STARTED", false, true);
			}
			if (expand != null) {
				expand.firePropertyChange("TAB_EXPANDING_STARTED", false, true);
			}

			// start animation
			timer.setCoalesce(true);
			timer.start();
		}

		public void actionPerformed(ActionEvent e) {
			// timer operation still active?
			if (locked) {
				// If a tick arrives while another is still in progress, delta is forced to 1 so
				// this tick stops the timer and applies final constraints.
				delta = 1.0f;
			}

			// stop timer if delta is reached or no timer is active
			if (delta >= 1.0 && timer.isRunning()) {
				// stop timer
				timer.stop();
			}
			// don't continue -- final operation already done
			else if (delta >= 1.0) {
				return;
			}

			// lock timer for further operations
			synchronized (this) {
				locked = true;

				if (expand != null) {
					// apply final constraint
					if (delta >= 1.0) {
						layout.setConstraint(expand, createLayoutConstraint(expand));
					}
					// apply partial constraint
					else {
						int minSize = expand.getMinimumSize().height;
						// Height grows linearly from minimum to the target, e.g. min 20, target
						// 120, delta 0.3 gives 20 + 30 = 50.
						int size = (int) ((finalExpandingSize - minSize) * delta);
						layout.setConstraint(expand, layout.new SizeConstraint(minSize + size));
					}
				}

				if (collapse != null) {

					// Mirror of the expanding tab: at delta 0.3 a 120 high tab with min 20 shrinks
					// to 20 + 70 = 90.
					if (1 - delta <= 0) {
						layout.setConstraint(collapse, layout.new MinimizedSizeConstraint());
					} else {
						int minSize = collapse.getMinimumSize().height;
						int size = (int) ((startCollapsingSize - minSize) * (1 - delta));
						layout.setConstraint(collapse, layout.new SizeConstraint(minSize + size));
					}
				}
				// delta increase
				delta += 1.0f / animationSteps;

				// revalidate takes too much time -> cancel timer
				long before = System.currentTimeMillis();
				JTaskPane.this.revalidate();
				// If one revalidate takes more than 50 times the delay (50 ms at the default delay
				// of 1), the animation is cut short; delta 1.05 skips further frames and final
				// constraints are not set.
				if (System.currentTimeMillis() - before > delay * 50) {
					timer.stop();
					delta = 1.05f;
				}

				// unlock
				locked = false;
			}

			// finished event. it is ensured that the events are only fired once
			if (delta >= 1 && !timer.isRunning()) {
				if (collapse != null) {
					collapse.firePropertyChange("TAB_COLLAPSING_FINISHED", false, true);
				}

				if (expand != null) {
					expand.firePropertyChange("TAB_EXPANDING_FINISHED", false, true);
				}
			}
		}
	}

}

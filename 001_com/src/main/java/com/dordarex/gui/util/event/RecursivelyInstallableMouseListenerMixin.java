package com.dordarex.gui.util.event;

import com.renvorio.pacs.logging.ALogger;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.MouseAdapter;
import java.util.ArrayList;
import java.util.List;

/**
 * Extended MouseMoveListener for swing dialog's which is able to be pushed recursively
 * to a components 'source' as MouseMoveListener, MouseListener and ContainerListener for
 * all dynamically child-components.<br> 
 */
public class RecursivelyInstallableMouseListenerMixin extends MouseAdapter {
    
    private static final ALogger log = ALogger.getLogger(RecursivelyInstallableMouseListenerMixin.class);
    
    /**
     * One shared instance is added to every container so it can be removed again on
     * deinstallation.
     */
    private ContainerListener containerListener = new DynamicContainerChangesListener();
    
    private List<Class<?>> excludedClasses = new ArrayList<Class<?>>();
    
    // null means every class is included
    private List<Class<?>> includedClasses = null; 
    
    
    /**
     * Installs recursively this listener on a component, a container etc.<br>
     * @param c
     */
    public synchronized void installOn(Component c) {
        this.installOn(c, null);
    }
    
    public synchronized void installOn(Component c, Class<?> excluded) {
        // An excluded class passed here is added permanently to the exclude list, not just for
        // this call.
        handleMouseListenerRecursive(c, true, excluded, this.containerListener);
    }
    
    public synchronized void deinstallFrom(Component c) {
        handleMouseListenerRecursive(c, false, null, this.containerListener);
    }
    
    /**
     * Should be overwritten, if not all children of a container shall be visited.
     * @param parent
     * @return
     */
    protected Component[] getChildrenForListenerInstallation(Container parent) {
        return parent.getComponents();
    }
    
    protected void handleMouseListenerRecursive(Component c, boolean add, Class<?> excluded, ContainerListener containerListener) {
        if (excluded != null) {
            excludeSubComponentFromListening(excluded);
        }
        
        // Null children end the recursion without effect.
        if(c == null) {
            // empty bucket...
        	return;
        }
        
    	// Filters apply only when adding; removal always walks the whole subtree so nothing stays
    	// registered.
    	if(add && (this.isExcluded(c.getClass()) || !this.isIncluded(c.getClass()))) {
    		// if it is excluded, ignore also all subcomponents!
    		return;
    	}    	
        
        // Removing before adding keeps a repeated installation from registering this listener
        // twice.
        c.removeMouseMotionListener(this);
        c.removeMouseListener(this);
        if (add) {
            c.addMouseMotionListener(this);
            c.addMouseListener(this);
        }
        
        if(c instanceof Container) {
            Container container = (Container)c;
            
            // The container listener follows the same remove-then-add rule so later added children
            // get the listener once.
            container.removeContainerListener(containerListener);
            if (add) {
                container.addContainerListener(containerListener);
            }
            
            final Component[] children = getChildrenForListenerInstallation(container); 
            for(int i = 0; i < children.length; i++) {
            	this.handleMouseListenerRecursive(children[i], add, excluded, containerListener);
            }
 
        }
    }
    
    /**
     * Check exclude list and decide.
     * @param componentClazz
     * @return true, if component of class componentClazz is in exclude-list, otherwise false 
     */
    private boolean isExcluded(Class<?> componentClazz) {
    	
    	for(int i = 0; i < this.excludedClasses.size(); i++) {
    		Class<?> excludedClass = this.excludedClasses.get(i);
    		// isAssignableFrom also matches subclasses and interfaces of the listed class.
    		if((excludedClass == componentClazz) || 
				excludedClass.isAssignableFrom(componentClazz)) {
    			// attention: 'instanceof' doesn't work here (e.g. with JDialog and RootPaneContainer)
    			return true;
    		}
    	}
    	
    	return false;
    }
    
    /**
     * Check include list and decide.
     * @param componentClazz
     * @return true, if no include-list is set or component of class componentClazz is in include-list, otherwise false 
     */
    private boolean isIncluded(Class<?> componentClazz) {
	
        // Without any include call every class passes; after the first call only listed classes
        // and their subclasses do.
        if(this.includedClasses == null) {
            // no classes included -> true...
            return true;
        }
        
    	for(int i = 0; i < this.includedClasses.size(); i++) {
    		Class<?> includedClass = this.includedClasses.get(i);
    		if((includedClass == componentClazz) || 
                includedClass.isAssignableFrom(componentClazz)) {
    			// attention: 'instanceof' doesn't work here (e.g. with JDialog and RootPaneContainer)
    			return true;
    		}
    	}
    	
    	return false;
    }
    
    /**
     * Clients can exclude subcomponents from listening.
     * @param toExclude
     */
    public void excludeSubComponentFromListening(Class<?> toExclude) {
	
		// Duplicates are ignored; the list only grows, there is no way to remove an entry.
		if(this.excludedClasses.indexOf(toExclude) >= 0) {
			// already contained...
			return;
        }
		
		this.excludedClasses.add(toExclude);

		// Lookups are linear per component, so a long list only triggers a warning and is still
		// used.
		if(this.excludedClasses.size() > 10) {
			// Set-up requires to much excludes!!!
			log.warn("WARNING: too much elements in exclude-list: " + this.excludedClasses.size());
		}		
    }
    
    /**
     * Clients can restrict listening to subcomponents whose class is (a subclass of)
     * one of the included classes.
     * @param toInclude
     * @see #excludeSubComponentFromListening
     */
    public void includeSubComponentIntoListening(Class<?> toInclude) {
        
        // The list is created lazily so null keeps meaning "include everything" until the first
        // call.
        if(this.includedClasses == null) {
            this.includedClasses = new ArrayList<Class<?>>();
        }
	
		if(this.includedClasses.indexOf(toInclude) >= 0) {
			// already contained...
			return;
        }
		
		this.includedClasses.add(toInclude);

		if(this.includedClasses.size() > 10) {
			// Set-up requires to much includes!!!
			log.warn("WARNING: too much elements in include-list: " + this.includedClasses.size());
		}		
    }


    private class DynamicContainerChangesListener implements ContainerListener {
        
        @Override
        public void componentAdded(ContainerEvent e) {
            // Children added later are covered and checked against the current filters, with no
            // extra exclude.
            RecursivelyInstallableMouseListenerMixin.this.handleMouseListenerRecursive(e.getChild(), true, null, this);
        }
        
        @Override
        public void componentRemoved(ContainerEvent e) {
            // Removed children lose this listener and the container listener throughout their
            // subtree.
            RecursivelyInstallableMouseListenerMixin.this.handleMouseListenerRecursive(e.getChild(), false, null, this);
        }
        
    }
    
}

/*
 * Iterates the listeners of a provider tree for one event in two phases. First it walks the
 * dot-separated path down from the root, one segment per level, and asks each node's providers on
 * the way for listeners, passing the part of the path not yet consumed. A missing segment ends
 * iteration. Once the path is used up, or the current node has no children, it walks every
 * descendant of that node depth first. Parallel arrays form an explicit stack of nodes, remaining
 * paths and child iterators; hasNext advances this state, so next only reads the current listener
 * iterator.
 */
package com.renvorio.pacs.event.internal.registry;

import com.renvorio.pacs.event.IEvent;
import com.renvorio.pacs.event.IEventListener;
import com.renvorio.pacs.event.IEventListenerProvider;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class ElProvItr implements Iterator<IEventListener>{

    private static final ALogger LOGGER = ALogger.getLogger( ElProvItr.class );
    
    /**
     * Shared by all instances and raised by growStack, so later iterators start with stacks as
     * deep as the deepest one needed so far.
     */
    private static int adjustableSize = 10;
    /**
     * Parallel stacks indexed by depth: the node at each level, the path still to match below it,
     * and, during the descendant walk, the iterator over that level's children.
     */
    private ElProvNode[] stackNode = new ElProvNode[adjustableSize];
    private String[] stackPath = new String[adjustableSize];
    private Iterator<?>[] stackItr = new Iterator[adjustableSize];
    private IEvent event;
    private int currentDepth;
    private ArrayList<IEventListenerProvider<IEventListener>> currentList;
    private int currentIdx;
    private Iterator<IEventListener> currentItr;
    /**
     * Node where the descendant walk starts; it is set once, and the walk ends when popping
     * returns to this node.
     */
    private ElProvNode deepRekursionStart;

    /**
     * True while the given path is still being followed.
     */
    private boolean followGivenPath = true;
    
    public ElProvItr( ElProvNode root, IEvent event, String path ){
        this.event = event;
        
        stackNode[0] = root;
        stackPath[0] = path;
        currentDepth = 0;
        // The root's providers come first, before any path segment is matched.
        currentList = root.provs; 
        currentIdx = 0;
    }
    
    
    public boolean hasNext() {
    
        outer:{
            // Resumes a listener iterator left open by an earlier call.
            if( currentItr != null && currentItr.hasNext() ){
                return true;
            }
    
            // Finishes the providers of the current node; each one gets the remaining path at this
            // depth as its suffix.
            if( currentList != null ){
                while( currentIdx < currentList.size() ){
                    currentItr = currentList.get(currentIdx).iterator(event, stackPath[currentDepth] );
                    currentIdx++;
     
                    if( currentItr.hasNext() ){
                        return true;
                    }
                }
            }
            
    
            while( followGivenPath ){
    
                if( stackPath[currentDepth] == null ){
                    followGivenPath = false;
                    break;
                }
    
                if( stackNode[currentDepth].tree == null ){
                    followGivenPath = false;
                    break;
                }
    
    
                int delimIdx = stackPath[currentDepth].indexOf('.');
                // Example: for the path "a.b.c" at the root, the prefix is "a" and the suffix is
                // "b.c". At the level whose path is "c" there is no dot, so the whole string is
                // the prefix and the suffix becomes null, which ends the path phase one level
                // lower.
                String prefix = (delimIdx != -1)?stackPath[currentDepth].substring(0, delimIdx) : stackPath[currentDepth];
                ElProvNode nd = stackNode[currentDepth].tree.get(prefix);
    
                if (nd == null){
                    // An unmatched segment ends iteration without visiting any descendants.
                    break outer;
                }
                String suffix = (delimIdx != -1)?stackPath[currentDepth].substring(delimIdx+1) : null;
    
                if( currentDepth + 1 >= stackNode.length )
                    growStack();
                
                stackNode[ ++currentDepth ] = nd;
                stackPath[currentDepth] = suffix;
    
                currentList = nd.provs;
                currentIdx = 0;
                
                if( currentList != null ){
                    while( currentIdx < currentList.size() ){
                        currentItr = currentList.get(currentIdx).iterator(event, stackPath[currentDepth] );
                        currentIdx++;
    
                        if( currentItr.hasNext() ){
                            return true;
                        }
                    }
                }
    
    
            }
    
    
    
            // Runs once: the node where the path phase stopped becomes the start, and its children
            // are pushed with the same remaining path.
            if( deepRekursionStart == null ){
                deepRekursionStart = stackNode[currentDepth];
    
                // If the start node has no children, nothing is pushed, the loop below is skipped
                // and iteration ends.
                if( deepRekursionStart.tree != null ){
    
                    if( currentDepth + 1 >= stackNode.length )
                        growStack();
                    
                    stackItr[ ++currentDepth ] = deepRekursionStart.tree.values().iterator();
                    stackPath[currentDepth] = stackPath[currentDepth-1];
                }
            }
    
            // Depth-first pre-order walk. Each level's child iterator is drained, and popping back
            // to the start node's depth ends the walk.
            while( deepRekursionStart != stackNode[currentDepth] ){
    
                while( stackItr[currentDepth].hasNext() ){
                    try{
                        stackNode[currentDepth] = (ElProvNode)stackItr[currentDepth].next();
                    }catch( RuntimeException re ){
                        LOGGER.info("RuntimeException: " + stackItr[currentDepth] );
                        throw re;
                    }
    
                    // The offset of -1 lets the provider lookup still reach the child just taken
                    // after its own children were pushed one level deeper.
                    int leafNode = 0;
                    if( stackNode[currentDepth].tree != null ){
                        if( currentDepth + 1 >= stackNode.length )
                            growStack();
                        
                        stackItr[ ++currentDepth ] = stackNode[currentDepth-1].tree.values().iterator();
                        stackPath[currentDepth] = stackPath[currentDepth-1];
                        leafNode = -1;
                    }
    
                    currentList = stackNode[currentDepth + leafNode].provs;
                    currentIdx = 0;
                    
                    if( currentList != null ){
                        while( currentIdx < currentList.size() ){
                            currentItr = currentList.get(currentIdx).iterator(event, stackPath[currentDepth] );
                            currentIdx++;
    
                            if( currentItr.hasNext() ){
                                return true;
                            }
                        }
                    }
                }
    
                // Children at this depth are exhausted: return to the parent level and continue
                // with the next sibling.
                --currentDepth;
            }
    
        }
        return false;
    }

    public IEventListener next() {
        try{
            return currentItr.next();
        }catch(Throwable th ){
            LOGGER.warn("exp: ElProvItr -> someone did not check for hasNext():");
            LOGGER.warn("bad itr:" + currentItr, th );
            if( hasNext() ){
                LOGGER.info("next itr:" + currentItr );
                return next();
            }
            throw new NoSuchElementException();
        }
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }

    
    /**
     * Grows all three stacks by one slot and copies the existing entries.
     */
    private final void growStack(  ){
        int newSize = stackNode.length + 1;
        if( newSize > adjustableSize )
            adjustableSize = newSize;
        ElProvNode[] tmpStackNode = stackNode;
        String[] tmpStackPath = stackPath;
        Iterator<?>[] tmpStackItr = stackItr;
        
        stackNode = new ElProvNode[newSize];
        stackPath = new String[newSize];
        stackItr = new Iterator[newSize];
        
        System.arraycopy(tmpStackNode, 0, stackNode, 0, newSize-1);
        System.arraycopy(tmpStackPath, 0, stackPath, 0, newSize-1);
        System.arraycopy(tmpStackItr, 0, stackItr, 0, newSize-1);
    }
}

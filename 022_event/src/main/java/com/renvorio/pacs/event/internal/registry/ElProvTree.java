/*
 * Registry of listener providers arranged by dot-separated path in an ElProvNode trie. A map from
 * each provider to its path lets a provider be removed without knowing where it sits, and a null
 * path means the root. register and the unregister methods keep the trie and the map in step, and
 * the event iterator walks the trie with ElProvItr.
 */
package com.renvorio.pacs.event.internal.registry;

import com.renvorio.pacs.event.IEvent;
import com.renvorio.pacs.event.IEventListener;
import com.renvorio.pacs.event.IEventListenerProvider;
import com.renvorio.pacs.tools.IterableIterator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

public class ElProvTree implements IEventListenerProvider<IEventListener>{

    protected ElProvNode root;
    /**
     * Each registered provider's path. It also serves as the duplicate check, so a provider can be
     * registered only once in the whole tree.
     */
    protected HashMap<IEventListenerProvider<IEventListener>, String> inverseLookup;
    
    public ElProvTree() {
        root = new ElProvNode(null);
        inverseLookup = new HashMap<IEventListenerProvider<IEventListener>, String>();
    }
    
    
    public boolean contains( IEventListenerProvider<IEventListener> prov ){
        return inverseLookup.containsKey( prov );
    }
    
    public boolean register(IEventListenerProvider<IEventListener> prov, String path){
        
        // Returns false and changes nothing if the provider is already registered, even under
        // another path.
        if( contains(prov) )
            return false;
        
        inverseLookup.put(prov, path );
        
        if( path == null ){
            root.add( prov );
        }else{
            StringTokenizer tok = new StringTokenizer( path, "." );
            root.append( tok, prov, path );
        }
        
        return true;
    }
 
    
    public boolean unregister(IEventListenerProvider<?> prov){
        
        if( ! inverseLookup.containsKey(prov ) )
            return false;
        
        // The stored path lets the trie removal follow the exact path used at registration.
        String path = inverseLookup.remove( prov );

        if( path == null ){
            root.remove(prov);
        }else{
            StringTokenizer tok = new StringTokenizer( path, "." );
            root.removeRek(tok, prov);
        }
        
        return true;
    }
    
    /**
     * Removes all providers at exactly this path, not at deeper paths; returns false when the node
     * has none or does not exist.
     */
    public boolean unregister(String path){
        
        
        ArrayList<IEventListenerProvider<IEventListener>> unreg;

        if( path == null ){
            unreg = root.remove();
        }else{
            StringTokenizer tok = new StringTokenizer( path, "." );
            unreg = root.remove(tok);
        }

        if( unreg == null ){
            return false;
        }
        for( int i=0; i<unreg.size(); i++ ){
            inverseLookup.remove( unreg.get(i) );
        }

        return true;
    }
    
    
    public IEventListenerProvider<IEventListener> getNode( String path ){
        if( path == null ){
            return root;
        }else{
            StringTokenizer tok = new StringTokenizer( path, "." );
            return root.get(tok);
        }
    }
    
    
    public Iterator<IEventListener> iterator() {
        // Iterates the registered providers themselves, taken from the map keys in hash order.
        return new IterableIterator(inverseLookup.keySet().iterator());
    }

    public Iterator<IEventListener> iterator(IEvent event, String suffix) {
        // The suffix serves as the path walked down from the root.
        return new ElProvItr( root, event, suffix );
    }

    public String getContent(){
        if( root == null )
            return "empty";
        StringBuffer buf = new StringBuffer("\n");
        root.getContent(buf, "");
        return buf.toString();
    }
   
}

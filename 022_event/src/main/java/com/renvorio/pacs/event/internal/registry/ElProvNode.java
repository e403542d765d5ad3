/*
 * One node of a provider trie keyed by the dot-separated segments of a path. Each node keeps the
 * providers registered at exactly its path, plus a map from the next segment to its child nodes.
 * Both fields are null when empty, and the pruning in the remove methods relies on that. The
 * recursive methods consume one StringTokenizer token per level. Serialization writes only the
 * path, and reading reattaches to the providers of the live group with that path.
 */
package com.renvorio.pacs.event.internal.registry;

import com.renvorio.pacs.event.EventEngineFactory;
import com.renvorio.pacs.event.IEvent;
import com.renvorio.pacs.event.IEventListener;
import com.renvorio.pacs.event.IEventListenerProvider;
import com.renvorio.pacs.event.internal.tools.EvLiProIteratorIterator;
import com.renvorio.pacs.tools.IterableIterator;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

public class ElProvNode implements IEventListenerProvider<IEventListener>, Serializable{

    private static final long serialVersionUID = -1696456746419251853L;

    /**
     * Child nodes keyed by the next path segment; null rather than empty when there are none.
     */
    protected HashMap<String,ElProvNode> tree;
    /**
     * Providers registered at this node, in registration order; null when there are none.
     */
    protected ArrayList<IEventListenerProvider<IEventListener>> provs;
    protected String path;
    
    public ElProvNode( String path ){
        this.path = path;
    }
    
    /**
     * Duplicates are not checked here; ElProvTree keeps them out through its inverse lookup.
     */
    public void add( IEventListenerProvider<IEventListener> prov ){
        
        if( provs == null )
            provs = new ArrayList<IEventListenerProvider<IEventListener>>();
            
        provs.add(prov);
    }

    /**
     * Needs at least one token. Example: appending "a.b" from the root creates child a and, under
     * it, b, both created with path "a.b"; only b receives the provider.
     */
    public void append( StringTokenizer tok, IEventListenerProvider<IEventListener> prov, String absolutPath ){
        String seq = tok.nextToken();

        if( tree == null ){
            tree = new HashMap<String, ElProvNode>( );
        }

        ElProvNode destination = tree.get( seq );

        if( destination == null ){
            destination =new ElProvNode( absolutPath );
            tree.put( seq, destination );
        }

       if( tok.hasMoreTokens() ){
           destination.append(tok, prov, absolutPath );
       }else{
           // The final node's path is set even if the node already existed, for example as an
           // intermediate node of a deeper registration.
           destination.path = absolutPath;
           destination.add( prov );
       }    
    }

    /**
     * Expects provs to be non-null; an emptied list is set back to null so the parent can prune
     * this node.
     */
    public void remove( IEventListenerProvider<?> prov ){
        provs.remove( prov );

        if( provs.size() == 0 )
            provs = null;
    }

    /**
     * Removes prov from the node at the remaining path. On the way back up it drops children left
     * with neither providers nor children, then drops an empty map.
     */
    public void removeRek( StringTokenizer tok, IEventListenerProvider<?> prov ){
        String seq = tok.nextToken();

        ElProvNode destination= tree.get( seq );

        if( tok.hasMoreTokens() ){
            destination.removeRek(tok, prov );
        }else{
            destination.remove( prov );
        }

        if( destination.provs == null && destination.tree == null ){
            tree.remove(seq);
        }

        if( tree.size() == 0 )
            tree = null;
    }

    /**
     * Detaches and returns this node's provider list, or null if it has none; the children are
     * kept.
     */
    public ArrayList<IEventListenerProvider<IEventListener>> remove(){
        ArrayList<IEventListenerProvider<IEventListener>> ret = provs;
        provs = null;
        return ret;
    }

    /**
     * Like removeRek, but removes every provider at the path; it returns null and changes nothing
     * when a segment is missing.
     */
    public ArrayList<IEventListenerProvider<IEventListener>> remove( StringTokenizer tok ){
        String seq = tok.nextToken( );

        ElProvNode destination = ( tree != null )? tree.get( seq ) : null;

        if( destination == null )
            return null;

        ArrayList<IEventListenerProvider<IEventListener>> ret;
        if( tok.hasMoreTokens() ){
            ret = destination.remove(tok);
        }else{
            ret = destination.remove( );
        }

        if( destination.provs == null && destination.tree == null ){
            tree.remove(seq);
        }

        if( tree.size() == 0 )
            tree = null;

        return ret;
    }

    /**
     * Returns null when the last segment has no child.
     */
    public ElProvNode get( StringTokenizer tok ){
        String seq = tok.nextToken( );

        ElProvNode destination = ( tree != null )? tree.get( seq ) : null;

        if( tok.hasMoreTokens() ){
            return destination.get(tok);
        }
        return destination;
    }
    
    
    
    public Iterator<IEventListener> iterator() {
        
        Iterator<IEventListenerProvider<IEventListener>> it = (provs!=null)? provs.iterator() : null;
                
        // Only this node's own providers are iterated; the subtree below is ignored.
        return new IterableIterator(it);
    }

    public Iterator<IEventListener> iterator(IEvent event, String suffix) {
        
        Iterator<IEventListenerProvider<IEventListener>> it = (provs!=null)? provs.iterator() : null;
        
        return new EvLiProIteratorIterator<>( it, event, suffix);
    }
    
    
    
    /**
     * Only the path is restored. The provider list is shared with the live group at that path if
     * one exists, otherwise it starts empty; children are not restored.
     */
    private void readObject( ObjectInputStream stream ) throws IOException, ClassNotFoundException{
        
       path = stream.readUTF();
        ElProvNode grp = null;
        
        if( path != null ){
            grp = (ElProvNode) EventEngineFactory.getInstance().getGroup(path, false);
        }
        
        if( grp != null ){
            provs = grp.provs;
        }else{
            provs = new ArrayList<IEventListenerProvider<IEventListener>>();
        }
    }
    
    private void writeObject( ObjectOutputStream stream ) throws IOException{
        
       stream.writeUTF(path);
    }

    
    /**
     * Appends this node's path and each provider's text cut to 80 characters, then recurses into
     * the children with two more spaces of indentation. Nodes without providers add no line of
     * their own.
     */
    public void getContent( StringBuffer buf, String prefix ){

        if( provs != null ){
            buf.append( path + "\n" );
            for( IEventListenerProvider<IEventListener> elp : provs ){
                String str = elp.toString();
                buf.append( prefix + str.substring(0, Math.min(str.length(), 80))+"\n");
            }
         }
        if( tree != null ){
            for( ElProvNode node : tree.values() ){

                node.getContent( buf, prefix + "  " );
            }
        }
    }
   
}

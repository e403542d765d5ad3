package com.renvorio.pacs.listtext.lta.filter;

import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.data.shared.filter.IFilter;
import com.renvorio.pacs.data.shared.lw.IRootInfo;

import java.io.IOException;

/**
 * A filter that can be named, saved to and restored from configuration, and that reports changes
 * to listeners.
 */
public interface IPersistantFilter extends IFilter {

	/**
	 * True after a change that has not yet been saved or loaded.
	 */
	public boolean isModified();
	
  public void setExpandLevel(Level expandLevel);
  public void setCutLevel(Level cutLevel);
  
  @Deprecated
  public void setMinLevel(Level minLevel);
  
	public String getFilterName();
	public void setFilterName(String newName);
	/**
	 * Save and init are counterparts; a filter written by save must come back unchanged through
	 * init.
	 */
	public void save(IConfigurationProvider provider) throws IOException;
	public void init(IConfigurationProvider provider) throws IOException;
	
  public boolean isEmpty();
  
  /**
   * Produces the same XML that save stores, so the text can be fed back through init.
   */
  public String toXML() throws Exception;

  public void removeAllEntries();

  public void addFilterListener(IFilterListener l);
  public void removeFilterListener(IFilterListener l);

  /**
   * Filters a pattern of <b>not filtered</b> {@link IRootInfo} on the client.
   * Use it as follows:
   * 
   * <pre>
   *  IRoot in 
   *  IRoot out = filter.filterOnClient(in, false, false)
   * </pre>
   * 
   * @param root
   *          The <b>not filtered pattern</b> RoodInfo
   * @param forceClientSearch
   *          <code>true</code> to perform client search, even if server allows
   *          more advanced search mechnisms
   * @param supportORqueries
   *          <code>true</code> to support OR queries on client side
   * @return
   *         -<ul>
   *           <li>filtered {@link IRootInfo} if client side search is active or
   *           the server does not support more <i>complex</i> search mechanisms (note
   *           that <code>forceClientSearch= false</code> is the default case).</li>
   *           <li><code>null</code> if the server has a more advanced
   *           filtermechanism and therefore should do filtering harhd work himself.</li>
   * 
   *          </ul>
   */
  IRootInfo filterOnClient(IRootInfo root, boolean forceClientSearch, boolean supportORqueries);
  
 
	/**
	 * The copy carries its own entries and modifiers but no listeners.
	 */
	public IPersistantFilter cloneFilter();
}

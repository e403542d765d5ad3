package com.renvorio.pacs.listtext.dicomobject;

import com.renvorio.pacs.listtext.dicomobject.module.IModule;

import java.util.List;

import org.dcm4che3.data.Attributes;

/**
 * Holds at most one module per concrete module class.
 */
public interface IModuleContainer {
	void setModule(IModule m);
	
	void removeModule(Class<? extends IModule> mc);
	void removeObject(Class<? extends Object> mc);

	void setModules(List<IModule> ms);
	
	<U extends IModule> U getModule(Class<U> c);
	
	/**
	 * get a Module of the given type and creates it, if not 
	 * already existing.
	 * 
	 * possible danger: 
	 *     creates an empty (default) module if the given one isn't 
	 *     active on writeToDataset level. 
	 *     
	 * @param c class of the IModule
	 * @return null, if the module couldn't be created
	 */
	<U extends IModule> U getModuleCreate(Class<U> c);
	
	/**
	 * get a Module of the given type and creates it, if not 
	 * already existing.
	 * 
	 * use this one when initializing modules from attributes
	 * 
	 * @param c class of the IModule
	 * @param dataset sets the module with data from this dataset
	 * @return null, if the module couldn't be created
	 */
	<U extends IModule> U getModuleCreate(Class<U> c, Attributes dataset);
	
	<U > U getObject(Class<U> c);
	
	/**
	 * Returns a snapshot list; changing it does not change the container.
	 */
	List<IModule> getModules();
	
	void fromDataset(Attributes ds);
	Attributes toDataset();
}

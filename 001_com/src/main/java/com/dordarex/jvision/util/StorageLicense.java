/*
 * Decides once, at class load, whether KO, SC and PR objects may be stored. Each flag is true only
 * when its license entry exists. In a reduced product version all three flags are cleared and the
 * LoadOnlyOnePatient setting is switched on, a configuration write that happens as a side effect
 * of loading the class.
 */
package com.dordarex.jvision.util;

import com.renvorio.pacs.base.lic.LicenseManager;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.config.Config;

public class StorageLicense
{
    
    private static boolean storeKO = true;
	private static boolean storePR = true;
	private static boolean storeSC = true;
	
	static
	{
		final LicenseManager manager = LicenseManager.getInstance();
		storeKO = manager.getLicense("SAVE_KO") != null;
		storeSC = manager.getLicense("SAVE_SC") != null;
		storePR = manager.getLicense("SAVE_PR") != null;
		
        // Runs after the license lookups, so a reduced version cannot store any of the three,
        // whatever licenses are present.
        if (Product.isReducedVersion())
        {
            storeKO = false;
            storeSC = false;
            storePR = false;
        }		

        if (Product.isReducedVersion())
        {
            Config.impaxee.jvision.SEQPANEL.LoadOnlyOnePatient.set(true);
        }
	}
	
	public static boolean canStoreKO()
	{
		return storeKO;
	}
	
	public static boolean canStoreSC()
	{
		return storeSC;
	}
	
	public static boolean canStorePR()
	{
		return storePR;
	}
	
}

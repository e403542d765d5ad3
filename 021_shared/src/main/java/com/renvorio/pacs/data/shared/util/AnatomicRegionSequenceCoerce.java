/*
 * Adds an anatomic region sequence item to a dataset that lacks one, coded from the body part or,
 * if no body part is present, from a substring match on the series description. The two lookup
 * maps are loaded in the constructor and rebuilt on each configuration change of the coerce
 * component. Coerce reads each map through one local reference per call, without locking.
 */
package com.renvorio.pacs.data.shared.util;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationChangeListener;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.logging.ALogger;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.VR;

/**
 * correct wrong "Anatomic Region Sequence Object"
 *
 */
public class AnatomicRegionSequenceCoerce implements IDicomObjectCoercer
{
	private static final ALogger logger = ALogger.getLogger(AnatomicRegionSequenceCoerce.class);
	
	/**
	 * Keeps a reference to the registered listener, which reruns configure on each change
	 * notification.
	 */
	private IConfigurationChangeListener ccLifeSaver;
	/**
	 * Keys are the configured 'value' strings uppercased with the default locale, and values are
	 * the 'mapto' codes; coerce uppercases its input the same way, so matching ignores case.
	 */
	private Map<String, String> bpMap = new HashMap<String, String>(), scMap = new HashMap<String, String>();
	
	public AnatomicRegionSequenceCoerce()
	{
		ConfigurationProviderFactory.getConfig().registerConfigurationChangeListener("com.renvorio.pacs.data.coerce", //$NON-NLS-1$
				ccLifeSaver = new IConfigurationChangeListener() {
					
					@Override
					public void configurationChanged(String component)
					{
                        configure();
					}
				});
		
		configure();
	}
	
	private void configure()
	{
		/*
		 * <r:property id="AnatomicRegionSequence.BodyPartExamined" value="">
            <r:list id="map">
                <r:property id="value" value=""/>
                <r:property id="mapto" value=""/>
            </r:list>
        </r:property>
		 */
		try {
            // Each map is built fresh and then assigned whole, so coerce never sees a half-filled
            // map. An entry without 'value' makes toUpperCase throw, which the catch logs; bpMap
            // may then already be replaced while scMap keeps its old entries.
            Map<String,String> m = new HashMap<String,String>();
            for (IConfigurationProvider c : ConfigurationProviderFactory.getConfig()
                    .getList("com.renvorio.pacs.data.coerce.AnatomicRegionSequence." //$NON-NLS-1$
                            + "BodyPartExamined.map")) //$NON-NLS-1$
                m.put(c.getString("value").toUpperCase(Locale.getDefault()), //$NON-NLS-1$
                        c.getString("mapto")); //$NON-NLS-1$
            bpMap=m;
            m = new HashMap<String,String>();
            for (IConfigurationProvider c : ConfigurationProviderFactory.getConfig()
                    .getList("com.renvorio.pacs.data.coerce.AnatomicRegionSequence." //$NON-NLS-1$
                            + "SeriesDescription.map")) //$NON-NLS-1$
                m.put(c.getString("value").toUpperCase(Locale.getDefault()), //$NON-NLS-1$
                        c.getString("mapto")); //$NON-NLS-1$
            scMap=m;
		}
	    catch (Exception e) {
			logger.error("Could not parse configurationBodyPartExamined", e); //$NON-NLS-1$
		}
	}
	
	@Override
	public void coerce(Attributes ds)
	{
		String value;
		// if the anatomic region sequence exists already, done ...
		Sequence s=getRecursive(0x00082218,ds);
		if (s!=null) return;
		
		// check body part
		value=getRecursiveString(0x00180015, ds);
		// Example: with a map entry value 'thorax' mapto 'CHEST', a body part of 'Thorax'
		// uppercases to 'THORAX' and matches, so code value and code meaning both become 'CHEST'.
		// An unmapped body part is written unchanged. The sequence goes on the parent dataset when
		// ds is nested, otherwise on ds.
		if (value!=null) {
			Attributes parent=ds.getParent();
			Attributes baova;
			if (parent!=null) {
				s=parent.newSequence(0x00082218,1);
				baova=new Attributes(parent.bigEndian(),3);
			} else {
				s=ds.newSequence(0x00082218,1);
				baova=new Attributes(ds.bigEndian(),3);
			}
			Map<String,String> m=bpMap; // behind pointer in case of configuration change
			String bp=m.get(value.toUpperCase(Locale.getDefault()));
			if (bp!=null) value=bp; // there was a match
			baova.setString(0x00080104, VR.LO, value);
			baova.setString(0x00080100, VR.SH, value);
			baova.setString(0x00080102, VR.SH, "AGFA"); //$NON-NLS-1$
			s.add(baova);
			return;
		}
		// check series description
		value=getRecursiveString(0x0008103E, ds);
		if (value!=null) {
			value=value.toUpperCase(Locale.getDefault());
			Map<String,String> m=scMap; // behind pointer in case of changed config
            // Keys are tested as substrings of the uppercased description, so key 'KNEE' matches
            // 'MRI KNEE LEFT'. HashMap order is unspecified, so when several keys match, which one
            // is used is not defined; when none match, nothing is added.
            for (Map.Entry<String,String> e : m.entrySet())
                if (value.contains(e.getKey())) {
                    Attributes parent=ds.getParent();
                    Attributes baova;
                    String bp=e.getValue();
                    if (parent!=null) {
                        s=parent.newSequence(0x00082218,1);
                        baova=new Attributes(parent.bigEndian(),3);
                    } else {
                        s=ds.newSequence(0x00082218,1);
                        baova=new Attributes(ds.bigEndian(),3);
                    }
                    baova.setString(0x00080104, VR.LO, bp);
                    baova.setString(0x00080100, VR.SH, bp);
                    baova.setString(0x00080102, VR.SH, "AGFA"); //$NON-NLS-1$
                    s.add(baova);
                    return;
                }
		}
	}

	private String getRecursiveString(int tag, Attributes ds) {
		return ds.getString(tag);		
	}
	
	private Sequence getRecursive(int tag, Attributes ds) {
		return ds.getSequence(tag);		
	}
}

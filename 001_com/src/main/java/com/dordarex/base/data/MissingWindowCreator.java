/*
 * Derives a fallback VOI window (center and width) from an image's histogram, using either its
 * min–max range or a band around the mean. A static block maps SOP Class UIDs to a strategy, which
 * createMissingWindowLevels consults when no strategy is passed. Histogram values go through
 * data2MLut first, so windows are in modality-LUT output units.
 */
package com.dordarex.base.data;

import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.listtext.dicomobject.module.image.IHistogram;
import com.renvorio.pacs.listtext.dicomobject.module.image.IHistogramProvider;
import com.renvorio.pacs.listtext.dicomobject.module.ps.IVOILUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.ModalityLUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.VOILUT;
import com.renvorio.pacs.logging.ALogger;

import java.util.Hashtable;
import java.util.Map;

public class MissingWindowCreator {


	private static ALogger log = ALogger.getLogger(MissingWindowCreator.class);


	  /**
	   * Configuration values must match these constant names exactly for valueOf to accept them.
	   */
	  enum WindowCreationFunction {
	    MinMax,StdDev;
	  }

	  /**
	   * Total StdDev window width in standard deviations; half lies on each side of the mean.
	   */
	  private static double WIDENING_FACTOR = 5;
	  
	  /**
	   * Map of SOP Class UID -> creation function type
	   */
	  private static Map<String,WindowCreationFunction> configuration = new Hashtable<String,WindowCreationFunction> ();
	  
	  static {
	    String configS = Config.impaxee.jvision.missingWindowConfiguration.get();
	    log.info("No Window Info Configuration:" + configS);
	    // Splitting on either ";" or "=" turns "a=MinMax;b=StdDev" into alternating keys and
	    // values [a, MinMax, b, StdDev].
	    String[] configParts=configS.split("(;)|(=)");
	    // The i + 1 bound drops a trailing key without a value.
	    for (int i = 0; i + 1 < configParts.length; i+=2) {
	      if (configParts[i].length()==0  || configParts[i+1].length()==0)
	        continue;
	      try
	      {
	        configuration.put(configParts[i], WindowCreationFunction.valueOf(configParts[i+1]));
	      } catch (Exception e)
	      {
	        // An unknown function name skips only that pair; the remaining entries still load.
	        log.error("Could not parse configuration",e);
	      } 
	    }
	    //special defaults
	    String requiredUIDs[]={"1.2.840.10008.5.1.4.1.1.128",
        "1.2.840.10008.5.1.4.1.1.130"};
	    // These UIDs get MinMax unless the configuration already assigned them a function.
	    for (String uid : requiredUIDs) {
	      if (!configuration.containsKey(uid))
	      {
	        configuration.put(uid, WindowCreationFunction.MinMax);
	      }	    
	    }
	    
	  }

	  
	  public static IVOILUT createMinMaxWindowLevel(IImageInformation ii, IHistogramProvider provider)
	  {
	    if (ii == null || provider == null || provider.getHistogram() == null)
	    {
	        return null;
	    }
	    return createVoiLutFromMinMax(provider.getHistogram(), ii.getModalityLUT());
	  }
	  
	  public static IVOILUT createMinMaxWindowLevel(IImageInformation ii, IHistogram histogram)
	  {
	    if (ii == null || histogram == null)
	    {
	        return null;
	    }
	    return createVoiLutFromMinMax(histogram, ii.getModalityLUT());
	  }
	  
	  /**
	   * An explicit function wins over the configured one; null results when there is no provider,
	   * no function for the SOP Class UID, or no histogram.
	   */
	  static IVOILUT createMissingWindowLevels(ImageInformation2 ii, IHistogramProvider provider,WindowCreationFunction function) {
	    
	    if (provider==null) {
	    	return null;
	    }
	    if (function == null)
	    	function = configuration.get(ii.getSOPClassUID());
	    ModalityLUT mLUT = ii.getModalityLUT();
	    if (function==null)
	    {
	      return null;
	    }
	      IHistogram histogram = provider.getHistogram();
	      if (histogram==null)
	      {
	        return null;
	      }
	      if (function == WindowCreationFunction.StdDev)
	      {
		    // Center is the mapped mean, width the mapped span from mean − 2.5σ to mean + 2.5σ;
		    // mean 100, σ 20 and no modality LUT give center 100, width 100.
		    IVOILUT result=VOILUT.create(data2MLut(histogram.getMean(),mLUT),
		        data2MLut(histogram.getMean()+WIDENING_FACTOR*histogram.getStdDev()/2.0, mLUT)
		        -data2MLut(histogram.getMean()-WIDENING_FACTOR*histogram.getStdDev()/2.0, mLUT));
		    log.debug("No window information present,creating window based on StdDev:" + histogram.getStdDev() + "," + histogram.getMean());
		    return result;
	      } else if (function == WindowCreationFunction.MinMax)
	      {
			    log.debug("No window information present,creating window based on MinMax:" + histogram.getMin() + "," + histogram.getMax());
			    return createVoiLutFromMinMax(histogram, mLUT);
	      }
	    
	    return null;
	    
	  }
	  
	  private static IVOILUT createVoiLutFromMinMax(IHistogram histogram, ModalityLUT mLUT)
	  {
	    // A histogram from 0 to 4000 with slope 1 and intercept −1024 gives center 976 and width
	    // 4000.
	    return VOILUT.create(data2MLut((histogram.getMin()+histogram.getMax())/2.0,mLUT),
	        data2MLut(histogram.getMax(), mLUT)-data2MLut(histogram.getMin(), mLUT));
	  }
	  
	  /**
	   * Value unchanged without a modality LUT, looked up when a table exists, otherwise rescaled
	   * linearly, e.g. 1500 with slope 2 and intercept −1024 becomes 1976.
	   */
	  private static double data2MLut(double value,ModalityLUT mLUT) {
	    if (mLUT==null)
	      return value;
	    if (mLUT.getModalityLookupTable()!=null)
	    {
	      // The index is truncated to an integer and clamped to the table bounds.
	      int n = mLUT.getModalityLookupTable().getLookupTable().getLUT().length;
	      return mLUT.getModalityLookupTable().getLookupTable().getLUT()[Math.max(0, Math.min(n - 1, (int)value))];
	    
	    } else
	      return value*mLUT.getRescaleSlope()+mLUT.getRescaleIntercept();
	  }
	  
}

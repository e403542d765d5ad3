/*
 * Panel behind the save-with-description dialog that stores the presentation state of a list of
 * views as permanent presentation state objects. save gathers every VisData into a
 * PresentationStatePoolCollector, warns when it holds nothing or lacks data, stores the results
 * per study through the data store, and records each returned store handler. When all studies
 * store and automatic key object creation is configured, annotated images are also stored as key
 * objects. The label written into the state comes from setLabel or, by default, the upper-cased
 * user name.
 */
package com.dordarex.jvision.vis;

import com.renvorio.pacs.data.shared.lw.IDataInfoSource;
import com.renvorio.pacs.data.shared.store.IStoreHandler;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.User;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.keyimages.KeyImageManager;
import com.renvorio.pacs.impaxee.keyimages.KeyImageType;
import com.renvorio.pacs.impaxee.presentationstate.PresentationStatePoolCollector;
import com.renvorio.pacs.impaxee.presentationstate.PresentationStateType;
import com.renvorio.pacs.impaxee.save.gui.AbstractSaveWithDescriptionPanel;
import com.renvorio.pacs.impaxee.save.gui.SaveWithDescriptionDialog;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedImage;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IObjectData;
import com.dordarex.base.data.IStudyData;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.util.message.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;

public class PresentationStateStorePanel extends AbstractSaveWithDescriptionPanel {

   private static final ALogger log = ALogger.getLogger(PresentationStateStorePanel.class);
   
   private List<VisData> visData;
   
   private String overrideLabel;
   
   /**
    * Holds one handler per successful study store; save adds to it and nothing here clears it, so
    * repeated saves add to the same list.
    */
   private final List<IStoreHandler> storeHandlers;
   
   public PresentationStateStorePanel(List<VisData> visData) {
   	this(visData, null);
   }
   
   /**
    * A null width is passed unchanged to the base panel; createDialog passes 35.
    */
   private PresentationStateStorePanel(List<VisData> visData, Integer widthTextField) {
   	super(widthTextField);
   	this.visData = visData;
   	this.storeHandlers = new ArrayList<IStoreHandler>(2);
   }
   
   /**
    * Creates the dialog and adapts the width of the text field
    */
   public static SaveWithDescriptionDialog createDialog(List<VisData> visData) {
   	return new SaveWithDescriptionDialog(JVision2.getMainFrame(), Messages.getString("PresentationStateStoreDlg.Title"), 
   			new PresentationStateStorePanel(visData, Integer.valueOf(35)));
   }
   
   /**
    * Permits overriding the label stored within the PresentationState. By 
    * default, the label is automatically generated based on the
    * current user.
    */
   public void setLabel(String label) {
   	this.overrideLabel = label;
   }
   
   @Override
   public List<IStoreHandler> getStoreHandlers() {
   	return storeHandlers;
   }
   
   @Override
   public boolean save(boolean askOnError) {
	   PresentationStatePoolCollector psc;
	   // setLabel must be called before save to take effect; with no override, the label is the
	   // user name upper-cased in the default locale.
	   if (this.overrideLabel != null) {
		   psc = new PresentationStatePoolCollector(User.getUserNameAsPN(), this.overrideLabel, getDescription(),
				   PresentationStateType.PERMANENT);
	   } else {
		   psc = new PresentationStatePoolCollector(User.getUserNameAsPN(), User.getUserName().toUpperCase(Locale.getDefault()), getDescription(),
				   PresentationStateType.PERMANENT);
	   }
      for (VisData vd : this.visData) {
         psc.addVisData(vd);
      }
      // The warning does not end the method: storing below still runs with whatever the collector
      // holds. The key suffix is NoData when the collector is empty and MissingData otherwise,
      // followed by three numbered possible-cause entries.
      if (psc.isEmpty() || psc.isMissingData()) {
      	String msgKeySuffix;
      	if (psc.isEmpty()) {
      		msgKeySuffix = "NoData";
      	} else {
      		msgKeySuffix = "MissingData";
      	}
         String title = Messages.getString("PresentationStateStorePanel.CollectorFailure.Title");
         StringBuilder msg = new StringBuilder();
         msg.append("<html>");
         msg.append("<p>");
         msg.append(Messages.getString("PresentationStateStorePanel.CollectorFailure.Message." + msgKeySuffix));
         msg.append("<br /><br />");
         msg.append(Messages.getString("PresentationStateStorePanel.CollectorFailure.PossibleCause.Heading"));
         msg.append("</p>");
         msg.append("<ul>");
         for (int i=1; i<=3; i++) {
         	msg.append("<li>");
         	msg.append(Messages.getString("PresentationStateStorePanel.CollectorFailure.PossibleCause." + i));
         	msg.append("</li>");
         }
         msg.append("</ul>");
         msg.append("</html>");
         
         Message.warning(title, msg.toString());
      }
      
      psc.storeInStudies(-1);
      int errorCount = 0;
   	
   	Map<IStudyData, List<IObjectData>> map = psc.getObjectData();
   	// The list must hold at least one VisData; the series source of the first one decides where
   	// every study is stored.
   	IDataInfoSource realSeriesSource = this.visData.get(0).getFrameData().getQueryObject().getSource();
   	String realSeriesSourceAET = realSeriesSource.getSourceAET();
   	for (Map.Entry<IStudyData, List<IObjectData>> me : map.entrySet()) {
   		IStudyData studyData = me.getKey();
   		IDataInfoSource originalSource = studyData.getQueryObject().getSource();
   		boolean switchedSource = false;
   		// When the series came from a different AE title than the study's query object, the
   		// study's source is switched for the store call and restored in the finally block, even if
   		// storing throws.
   		if (realSeriesSourceAET!=null && !realSeriesSourceAET.equals(originalSource.getSourceAET())) {
   			switchedSource = true;
   			studyData.getQueryObject().setSource(realSeriesSource);
   		}
   		try {
   			IStoreHandler storeHandler = DataManager.getInstance().getDataStore().store(me.getValue(), studyData, null);
   			// A null handler means there is no store target; it counts as an error, which makes
   			// the result false and skips key object creation.
   			if (storeHandler == null) {
       		Message.error("Cannot store presentation states ! - Missing target");
           	log.error("Cannot store presentation states !");
           	errorCount++;
           } else {
           	storeHandlers.add(storeHandler);
           }
   		} finally {
   			if (switchedSource)
   				studyData.getQueryObject().setSource(originalSource);
   		}
   	}
   	
   	if ((errorCount == 0) && Config.impaxee.jvision.MEASUREMENT.AutomaticKeyObjectCreation.get()) {
   		
   		List<Pair<IStudyData, Set<ReferencedImage>>> annotatedImages = psc.getImagesWithAnnotations();
   		boolean storeSuccessful = true;
   		for (Pair<IStudyData, Set<ReferencedImage>> images : annotatedImages) {
   			// The &= runs storeKeyObjects for every study even after one fails; a failure is only
   			// logged and does not change the return value.
   			storeSuccessful &= KeyImageManager.storeKeyObjects(images.getLeft(), KeyImageType.OfInterest, images.getRight(), realSeriesSource);
   		}
   		
   		if (!storeSuccessful) {
   			log.error("Failed to store at least one key object!");
   		}
   	}
   	
      return errorCount == 0;
   }

}

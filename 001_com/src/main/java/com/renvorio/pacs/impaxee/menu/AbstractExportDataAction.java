/*
 * Base for export actions that build one inner action per data scope and pass the chosen data to
 * the export performer registered under the action code. Whole-study selections are exported as
 * query infos after instance numbers are copied into their attributes. Series selections are
 * exported as renderable objects after VisDatas with an XDS data source are dropped. Availability
 * depends on the product mode and on the data action for the same code. Empty selections show an
 * info message and report failure.
 */
package com.renvorio.pacs.impaxee.menu;

import com.renvorio.pacs.base.data.action.DataActionFactory;
import com.renvorio.pacs.base.data.action.IDataAction;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IDataInfoSource;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.renvorio.pacs.impaxee.data.fetcher.DataHandlerProviderFactory;
import com.renvorio.pacs.impaxee.data.fetcher.IDataHandlerProvider;
import com.renvorio.pacs.impaxee.data.fetcher.IPerform;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.listtext.lta.util.referencedobject.XDSDataInfoNode;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IDataObject;
import com.dordarex.base.data.IImageObjectData;
import com.dordarex.base.data.ISeriesData;
import com.dordarex.base.data.IStudyData;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.util.message.Message;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

/**
 * Base class for export actions. Filters out XDS objects before exporting.
 */
abstract class AbstractExportDataAction extends AbstractPDataAction
{
   private static final ALogger log = ALogger.getLogger(AbstractExportDataAction.class);

   /** Converts object selections into lists of render-ready objects. */
   private static final IDataHandlerProvider dataHandler = DataHandlerProviderFactory.getInstance().getDataHandlerProvider();

   /**
    * Used both to look up the data action that decides availability and the IPerform that carries
    * out the export.
    */
   private final String actionCode;

   protected AbstractExportDataAction(String actionCode)
   {
      this.actionCode = actionCode;
   }

   protected abstract String getActionTitle();

   @Override
   protected PAction createDataAction(PDataScope scope, PDataProvider dataProvider)
   {
      // Called per scope; the scope and the optional provider decide what the new action exports.
      return new ExportAction(scope, dataProvider);
   }

   /**
    * Tied to one scope and, optionally, a data provider. When a provider is present it supplies
    * the VisData list and the scope name is left out of caption and name.
    */
   private class ExportAction extends AbstractPDataAction.AbstractInnerPAction
   {
      public ExportAction(PDataScope scope, PDataProvider provider)
      {
         super(scope, provider);
      }

      @Override
      public String getCaption()
      {
         // Without a provider the caption is only the scope name, while getName prefixes the
         // title, as in title + " - " + scope name.
         if (provider != null)
            return getActionTitle();
         return scope.getName();
      }

      @Override
      public String getName()
      {
         if (provider != null)
            return getActionTitle();
         return getActionTitle() + " - " + scope.getName();
      }

      @Override
      public boolean isAvailable()
      {
         // hide actions from CDViewer
         if (Product.isCDViewer())
            return false;

         // A missing data action for this code hides the action instead of failing.
         IDataAction action = DataActionFactory.getInstance().getActionForCode(actionCode);
         if (action == null)
            return false;

         return action.isAllowed();
      }

      @Override
      public boolean isEnabled(VisData current)
      {
         // The full-study-group scope is enabled only for grouped studies; a null current VisData
         // also disables it.
         if (scope == PDataScope.FullStudyGroup && !isGroupedStudy(current))
            return false;
         else
            return super.isEnabled(current);
      }

      private boolean isGroupedStudy(VisData current)
      {
         // Expects a non-null VisData to have a parent with a display set and a study group.
         return current != null && (current.getParent().getDisplaySet().getStudyGroup().isGrouped());
      }

      @Override
      public String getGroupName()
      {
         return EXPORT_PRINT_GROUP;
      }

      @Override
      public String getToolTipText()
      {
         return null;
      }

      @Override
      public boolean perform(Component uiComponent)
      {
         // Listeners are notified before the performer lookup, so they hear of the attempt even
         // when no export extension is found.
         notifyActionPerformed();

         IPerform exportPerformer = DataManager.getInstance().getDataPerform(actionCode);
         if (exportPerformer == null)
         {
            log.error("Could not find export extension");
            return false;
         }

         // Without a provider, scopes that are not VisData scopes are exported as whole studies;
         // every other case goes through a VisData list.
         if (provider == null && !scope.isVisDataScope())
         {
            // Studies selection
            List<IStudyData> studies = getDataObjects(scope);
            if (CollectionUtils.isEmpty(studies))
            {
               warnOfEmptySelection();
               return false;
            }
            else
            {
               exportStudies(exportPerformer, studies);
            }
         }
         else
         {
            List<VisData> visDatas;
            if (provider != null)
               visDatas = provider.getVisDatas();
            else
               visDatas = getVisDatas(scope);
            // Null and empty lists both count as an empty selection.
            if (visDatas == null || visDatas.isEmpty())
            {
               warnOfEmptySelection();
               return false;
            }
            else
            {
               // Series selection; XDS content is left out of the export
               List<VisData> filteredVisDatas = filterXDSObjects(visDatas);
               // A smaller list means at least one XDS entry was removed. The user is told, and
               // the export stops only when nothing is left.
               if (filteredVisDatas.size() != visDatas.size())
               {
                  ComponentFactory.instance.showErrorDialog(Messages.getString("AbstractExportDataAction.XDSRemovedTitle"), //$NON-NLS-1$
                        Messages.getString("AbstractExportDataAction.XDSRemovedMessage"), uiComponent); //$NON-NLS-1$
                  if (filteredVisDatas.isEmpty())
                     return false;
               }

               // Only the remaining non-XDS VisDatas are converted by the shared data handler
               // before reaching the performer.
               List<IDataObject> dataObjects = dataHandler.createRenderableObjects(filteredVisDatas);
               exportPerformer.perform(new IPerform.DefaultPerformContext(JVision2.getMainFrame(), null), dataObjects);
            }
         }
         // Also true when some XDS entries were dropped but the rest were exported.
         return true;
      }

      private void warnOfEmptySelection()
      {
         Message.info(
               Messages.getString("AbstractExportDataAction.NoImagesDialog.Title"), Messages.getString("AbstractExportDataAction.NoImagesDialog.Msg")); //$NON-NLS-1$ //$NON-NLS-2$
      }

      private void exportStudies(IPerform exportPerformer, List<IStudyData> studies)
      {
         // Must run before mapping to query objects, because the performer receives those query
         // infos and not the study objects.
         propageInstanceNumbers(studies);

         List<IDataInfo> studyInfos = studies.stream().map(IDataObject::getQueryObject).collect(Collectors.toList());
         exportPerformer.performOnData(new IPerform.DefaultPerformContext(JVision2.getMainFrame(), null),
               studyInfos);
      }

      private void propageInstanceNumbers(Iterable<IStudyData> studies)
      {
         // Write each object's instance number into its query attributes before exporting.
         for (IStudyData study : studies)
         {
            for (ISeriesData series : study.getSeries())
            {
               for (IImageObjectData object : series.getObjects())
               {
                  // INSTANCE_NUMBER is "0020 0013"
                  object.getQueryObject().getAttributes().setInt(Tag.InstanceNumber, VR.IS, object.getInstanceNumber());
               }
            }
         }
      }
   }

   /**
    * Remove all {@link VisData}s whose data source is an {@link XDSDataInfoNode} from the given list.
    * 
    * @param visDataList the list to filter
    * @return a cleaned up list of {@link VisData}s
    */
   private List<VisData> filterXDSObjects(List<VisData> visDataList)
   {
      // Keeps the input order and is sized for the case where nothing is removed.
      List<VisData> filteredVisDataList = new ArrayList<>(visDataList.size());
      for (VisData visData : visDataList)
      {
         // The source comes from one object of the display set, so each VisData is judged by that
         // single object.
         IDataInfoSource dataSource = visData.getParent().getDisplaySet().getOneObject().getQueryObject().getSource();
         if (!(dataSource instanceof XDSDataInfoNode))
            filteredVisDataList.add(visData);
      }
      return filteredVisDataList;
   }

}

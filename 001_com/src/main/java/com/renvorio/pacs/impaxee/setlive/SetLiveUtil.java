/*
 * Saves a display's Set Live plugin state into a DICOM secondary capture and later restores it.
 * createSecondaryCapture renders the plugin's views into one series. It then writes private tags
 * into that series: a version, the source object's SOP Instance UID, a serialized BitSet of
 * selected frames and the plugin's attribute list, plus an Image Type of SECONDARY, SET LIVE and
 * the plugin name. setLive reads these back from the displayed capture and locates the source
 * display set in the active hanging. It reloads that display set into the display, reapplies the
 * frame selection and starts the named plugin, whose starter finishes by calling
 * restorePluginState. captureSetLiveData instead packages the state of a running plugin without
 * writing DICOM.
 */
package com.renvorio.pacs.impaxee.setlive;

import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.plugin.IDisplayPlugin;
import com.renvorio.pacs.impaxee.plugin.IPlugin;
import com.renvorio.pacs.impaxee.plugin.PluginManager;
import com.renvorio.pacs.impaxee.plugin.PluginStarter;
import com.renvorio.pacs.impaxee.sessions.Session;
import com.renvorio.pacs.listtext.dicomobject.type.ImageType;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.ISeriesData;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.main.ISecondaryCapture;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.main.SecondaryCapture;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.jvision.util.TwoDArrayIterator;
import com.dordarex.jvision.vis.ActivationMode;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisDisplayData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

public class SetLiveUtil
{

    /**
     * Written into the first private tag of every capture that createSecondaryCapture builds.
     */
    public static final String VERSION = "1.2";

    /**
     * Second Image Type value; isSetLiveSecondaryCapture compares it case-sensitively, while the
     * first value is compared ignoring case.
     */
    private static final String IMAGE_TYPE = "SET LIVE";

    private static ALogger log = ALogger.getLogger(SetLiveUtil.class);

    private SetLiveUtil()
    {
        // hidden
    }

    /**
     * If current plugin in display supports Set Live, returns extracted {@link ISetLiveData} from that
     * plugin.
     * 
     * @return {@link HangingProtocolSetLiveData} or <br>
     *         <code>null</code>
     */
    public static ISetLiveData captureSetLiveData(VisDisplay2 vd)
    {
        // Returns null unless the display plugin implements ISetLivePlugin and offers at least one
        // view.
        VisDisplayData vdData = vd.getData();
        IDisplayPlugin displayPlugin = vdData.getDisplayPlugin();
        if (displayPlugin instanceof ISetLivePlugin)
        {
            ISetLivePlugin setLivePlugin = (ISetLivePlugin) displayPlugin;
            List<? extends View> views = setLivePlugin.getSetLiveSecondaryCaptureViews();
            if (views != null && !views.isEmpty())
            {
                View view = views.get(0); // use first
                // Only the first view's width and height are recorded; any further views do not
                // affect the result.
                return new HangingProtocolSetLiveData(getPluginID(vdData), view.getcwidth(), view.getcheight(),
                        setLivePlugin.getSetLiveData());
            }
        }
        return null;
    }

    /**
     * Creates a Set Live secondary capture from the plugin's Set Live views, or returns the secondary
     * capture of the Set Live data currently being restored if no views are available.
     * 
     * @param vdData
     * @param plugin
     * @return {@link IDisplaySet} or <br>
     *         <code>null</code>
     */
    public static IDisplaySet createSecondaryCapture(VisDisplayData vdData, ISetLivePlugin plugin)
    {
        List<? extends View> views = plugin.getSetLiveSecondaryCaptureViews();

        // With no views, nothing new is rendered: the capture held by the data currently being
        // restored is returned, or null if no data is being restored.
        if (views.isEmpty())
        {
            ISetLiveData data = plugin.getRestoringSetLiveData();
            if (data == null)
            {
                notifyCreationFailure(vdData, "Neither SetLive views nor SetLive data currently being restored is available.");
                return null;
            }
            return data.getSetLiveSecondaryCapture();
        }
        else
        {
            List<VisData> vis = new ArrayList<>(views.size());
            for (View view : views)
            {
                vis.add(view.getVis());
            }
            // run is called on this thread, so getSeriesData below reads the finished capture.
            SecondaryCapture sc =  SecondaryCapture.createImageCapture(vis, View.OverlayMode.PRINT_OVERLAY_ROI);
            sc.run();

            Collection<ISeriesData> coll = sc.getSeriesData();
            // Exactly one series is required; zero or several are logged and yield null without
            // adding anything to the display.
            ISeriesData series = extractSingleElement(vdData, coll);
            if (series == null)
                return null;

            series.setSecondaryCapture(ISecondaryCapture.SecondaryCaptureType.SetLive);
            // Private tags are written only into the first object of the series.
            Attributes dicomObject = series.getObjects().get(0).getDicomObject();
            // private DORDAREX tags (0071,00xx): version, image type, source reference, frame selection, plugin data
            dicomObject.setString("DORDAREX", 0x00710000, VR.SH, VERSION);
            // Three values, e.g. SECONDARY, SET LIVE, plugin name; the third is later passed to
            // SessionSetLiveData as the plugin name and looked up in PluginManager by
            // activatePlugin.
            dicomObject.setString(Tag.ImageType,
                VR.CS,
                ImageType.SECONDARY.name(),
                SetLiveUtil.IMAGE_TYPE,
                getPluginID(vdData));
            // allows to analyze the plugin state
            IFrameObjectData firstFrame = vdData.getDisplaySet().getOneObject();
            // getMatchingDisplaySet later scans the hanging's frames for this UID to find the
            // source display set again.
            dicomObject.setString("DORDAREX", 0x00710001, VR.UI, firstFrame.getSOPInstanceUID());
            BitSet usedFrames = plugin.getSetLiveFrames();
            // Bit i corresponds to the i-th VisData of the display; setSelectionState reads the
            // bits back in that same order.
            dicomObject.setBytes("DORDAREX", 0x00710002, VR.OB, serializeBitSet(usedFrames));
            // The 6 is only an initial capacity; the plugin's attribute sets are appended in the
            // order the plugin returns them.
            Sequence dicomElement = dicomObject.newSequence("DORDAREX", 0x00710003, 6);
            for (Attributes setLiveData : plugin.getSetLiveData())
                dicomElement.add(setLiveData);

            return DataManager.getInstance().addSeriesToDisplay(coll, null);
        }
    }

    private static <T> T extractSingleElement(VisDisplayData vdData, Collection<T> ds)
    {
        if (ds != null && ds.size() == 1)
            return ds.iterator().next();

        // no or multiple elements
        String details;
        if (ds == null || ds.isEmpty())
            details = "No SetLive secondary captures available.";
        else
            details = "Multiple SetLive secondary captures available.";

        notifyCreationFailure(vdData, details);

        return null;
    }

    private static String getPluginID(VisDisplayData vdData)
    {
        // This same string is stored as the third Image Type value, so capture and restore agree
        // on the plugin name.
        return vdData.getPlugin().getPluginName().getPluginName();
    }

    private static byte[] serializeBitSet(BitSet data)
    {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try (ObjectOutputStream oos = new ObjectOutputStream(os))
        {
            oos.writeObject(data);
        }
        catch (IOException e)
        {
            log.error("Serializing image references failed.", e);
        }
        // On failure the error is only logged, and whatever bytes were written so far are returned
        // instead of an exception.
        return os.toByteArray();
    }

    private static BitSet deserializeBitSet(byte[] data)
    {
        try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data))
        {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
            {
                String name = desc.getName();
                // Only BitSet and the long[] it holds internally may be resolved; any other class
                // raises InvalidClassException, which the catch below turns into a null result.
                if (!BitSet.class.getName().equals(name) && !long[].class.getName().equals(name))
                {
                    throw new InvalidClassException(name, "Unexpected class in image references");
                }
                return super.resolveClass(desc);
            }
        })
        {
            return (BitSet) ois.readObject();
        }
        catch (Exception e)
        {
            // Every failure, including a class rejected above, yields null; setSelectionState then
            // keeps the default selection.
            log.error("Deserializing image references failed.", e);
        }
        return null;
    }

    private static void notifyCreationFailure(VisDisplayData vdData, String errorDetails)
    {
        // Produces e.g. "Creating Set Live status failed for <display name>. <details>"; null
        // details are simply left off.
        StringBuilder msg = new StringBuilder();
        msg.append("Creating Set Live status failed for ");
        msg.append(vdData.getVisDisplay().getName());
        msg.append(". ");
        if (errorDetails != null)
        {
            msg.append(errorDetails);
        }

        log.error(msg.toString());
    }

    /**
     * Current display's series is capable of a Set Live secondary capture.
     * 
     * @param vd
     */
    public static boolean isSetLiveCapable(VisDisplay2 vd)
    {
        // True only when the display already shows a display set flagged as a Set Live secondary
        // capture, which is what setLive can restore from.
        return checkPrerequisites(vd) && vd.getData().getDisplaySet().isSetLiveSecondaryCapture();
    }

    private static boolean checkPrerequisites(VisDisplay2 vd)
    {
        // Set Live is limited to an active hanging that is a Session.
        return vd != null && vd.hasData() && DataSelectionManager.getInstance().getActiveHanging() instanceof Session;
    }

    public static boolean isSetLiveSecondaryCapture(Attributes dicomObject)
    {
        return isSetLiveSecondaryCapture(dicomObject.getStrings(Tag.ImageType));
    }

    private static boolean isSetLiveSecondaryCapture(String[] imageType)
    {
        // Requiring at least three values guarantees that imageType[2], the plugin name, exists
        // for extractSetLiveData.
        return imageType != null
                && imageType.length >= 3
                && ImageType.SECONDARY.name().equalsIgnoreCase(imageType[0])
                && SetLiveUtil.IMAGE_TYPE.equals(imageType[1]);
    }

    /**
     * @param vd
     * @return Set Live capture data or <br>
     *         <code>null</code> if not available.
     */
    private static SessionSetLiveData extractSetLiveData(VisDisplay2 vd)
    {
        if (!checkPrerequisites(vd))
            return null;
        IDisplaySet displaySet = vd.getData().getDisplaySet();
        if (displaySet.isSetLiveSecondaryCapture())
        {
            // Tags are read from the main frame of one object, matching createSecondaryCapture
            // writing them into the first object only.
            Attributes dicomObject = displaySet.getOneObject().getMainFrame().getDicomObject();
            Sequence setLiveSequence = dicomObject.getSequence("DORDAREX", 0x00710003);
            String[] imageType = dicomObject.getStrings(Tag.ImageType);
            // Both the private sequence and a valid Image Type are needed; otherwise no restore
            // data is returned.
            if (setLiveSequence != null && isSetLiveSecondaryCapture(imageType))
                return new SessionSetLiveData(imageType[2], displaySet, dicomObject, setLiveSequence);
        }

        return null;
    }

    static boolean setLive(VisDisplay2 vd, boolean isLosslessImageDownloadConfirmationRequired)
    {
        SessionSetLiveData data = extractSetLiveData(vd);
        if (vd == null || data == null)
            return false;

        // The hanging passed on is the active one, which checkPrerequisites has already confirmed
        // to be a Session.
        return activatePlugin(
                vd,
                data,
                DataSelectionManager.getInstance().getActiveHanging(),
                isLosslessImageDownloadConfirmationRequired);
    }

    private static boolean activatePlugin(final VisDisplay2 vd, final SessionSetLiveData data, IHanging hanging, boolean isLosslessImageDownloadConfirmationRequired)
    {
        Attributes sc = data.getSecondaryCapture();

        // Missing UID aborts before the display is touched.
        String uid = sc.getString("DORDAREX", 0x00710001, null, null);
        if (uid == null)
        {
            log.error("Reference to original series missing in secondary capture.");
            return false;
        }

        IDisplaySet ds = getMatchingDisplaySet(uid, hanging);
        if (ds == null)
        {
            log.error("No matching display set found in current hanging: " + uid);
            return false;
        }

        String setLivePluginName = data.getPluginName();
        IPlugin plugin = PluginManager.getPlugin(setLivePluginName);
        if (plugin == null)
        {
            log.error("Plugin '" + data.getPluginName() + "' is unknown.");
            return false;
        }

        byte[] usedFrames = null;
        try
        {
            // Reading the frame bits can fail with IOException; this also aborts before the
            // display is cleared.
            usedFrames = sc.getBytes("DORDAREX", 0x00710002);
        }
        catch (IOException e)
        {
            log.error("Bulk error", e);
            return false;
        }

        // Every check above runs before clearing, so any failure leaves the display unchanged.
        // After that the source display set is loaded at index 0, the selection is applied and the
        // plugin is started, in that order.
        vd.clear(false, true);
        vd.initVisDisplay(ds, Integer.valueOf(0), true, ActivationMode.HANGUP);
        // A null BitSet from deserialization only logs, and the loaded display keeps its default
        // selection.
        setSelectionState(vd, deserializeBitSet(usedFrames));

        return new SetLivePluginStarter(plugin, vd, data, isLosslessImageDownloadConfirmationRequired).start();
    }

    private static IDisplaySet getMatchingDisplaySet(String uid, IHanging hanging)
    {
        for (IDisplaySet displaySet : hanging.getDisplaySets())
            for (IFrameObjectData obj : new TwoDArrayIterator<>(displaySet.getFrames()))
                if (uid.equals(obj.getSOPInstanceUID()))
                    return displaySet;

        return null;
    }

    private static void setSelectionState(VisDisplay2 display, BitSet usedFrames)
    {
        if (usedFrames == null)
        {
            log.error("Retrieving used image frames failed, using all available images.");
            return;
        }

        // BitSet.get returns false past the last set bit, so extra VisData are deselected; e.g.
        // bits {0,2} over three VisData select the first and third only.
        int pos = 0;
        for (VisData vd : display.getVis())
        {
            vd.setSelected(usedFrames.get(pos), true);
            pos++;
        }
    }

    public static boolean restorePluginState(VisDisplay2 vd, ISetLiveData data)
    {
        // Requires the display's current plugin to implement ISetLivePlugin; the toolbox is
        // attached before the plugin's own setLive decides the result.
        if (!vd.hasData())
        {
            log.error("Set Live initialization failed, no data in display.");
            return false;
        }

        if (!(vd.getData().getDisplayPlugin() instanceof ISetLivePlugin))
        {
            log.error("Set Live not supported for " + getPluginID(vd.getData()));
            return false;
        }

        JVision2.getMainFrame().getPluginToolbox().attachToDisplayOnPluginAutoStart(vd, vd.getData().getPlugin());
        return ((ISetLivePlugin) vd.getData().getDisplayPlugin()).setLive(data);
    }

    /**
     * Starts the plugin in SET_LIVE activation mode and then pushes the saved state into the
     * display inherited from PluginStarter.
     */
    private static class SetLivePluginStarter extends PluginStarter
    {

        private final ISetLiveData data;
        private final boolean isLosslessImageDownloadConfirmationRequired;

        SetLivePluginStarter(IPlugin plugin, VisDisplay2 display, ISetLiveData data, boolean isLosslessImageDownloadConfirmationRequired)
        {
            super(plugin, display);
            this.data = data;
            this.isLosslessImageDownloadConfirmationRequired = isLosslessImageDownloadConfirmationRequired;

        }

        @Override
        protected void executeAction()
        {
            super.executeAction();
            // Restoration runs after the base start action; its boolean result is not propagated
            // from here.
            SetLiveUtil.restorePluginState(display, data);
        }

        @Override
        protected ActivationMode getActivationMode()
        {
            return ActivationMode.SET_LIVE;
        }

        @Override
        protected boolean queryLosslessImageDownload()
        {
            // When no confirmation is required, lossless download proceeds without asking.
            if (isLosslessImageDownloadConfirmationRequired)
            {
                return super.queryLosslessImageDownload();
            }
            else
            {
                return true;
            }
        }
    }

}

/*
 * Base for data actions that switch the current display to an SUV value mapping. Performing an
 * action checks support, shows a wait cursor and registers a frame listener on the frame data of
 * the visual at the display's navigation position. When a frame arrives, the listener clears the
 * cursor and asks the subclass's apply for a factory. If apply returns one, the listener
 * broadcasts it to all visuals of the display, and it then refreshes the SUV action's selection.
 */
package com.renvorio.pacs.impaxee.valuemapping.suv;

import com.renvorio.hap.pacs.data.valuemapping.IValueMappingFactory;
import com.renvorio.pacs.base.swing.util.CursorUtil;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IFrameListener;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.event.TEventDispatch;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.util.message.Message;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.function.BiFunction;

abstract class AbstractSUVDataAction extends AbstractPDataAction
		implements BiFunction<VisDisplay2, IFrameObjectData, IValueMappingFactory> {

	private static final ALogger LOGGER = ALogger.getLogger(AbstractSUVDataAction.class);

	@Override
	public PDataScope[] getAvailableScopes() {
		return new PDataScope[] { PDataScope.CurrentDisplay };
	}

	@Override
	public abstract IValueMappingFactory apply(VisDisplay2 vd, IFrameObjectData frameObjectData);

	abstract class AbstractSUVAction extends AbstractInnerPAction {

		AbstractSUVAction(PDataScope scope, PDataProvider provider) {
			super(scope, provider);
		}

		AbstractSUVAction(String iconName, PDataScope scope, PDataProvider provider) {
			super(iconName, scope, provider);
		}

		@Override
		public boolean isAvailable() {
			return SUVUtil.isSUVPermitted();
		}

		@Override
		protected boolean isEnabledImpl() {
			// With no provider the action counts as enabled without checking the display;
			// otherwise the current display must support SUV.
			return provider == null || SUVUtil.isSUVSupported(getVisDisplay());
		}

		@Override
		public boolean isEnabled(VisData current) {
			return SUVUtil.isSUVSupported(current.getParent().getVisDisplay());
		}

		@Override
		public boolean perform(Component uiComponent) {
			VisDisplay2 vd = getVisDisplay();
			if (vd == null || !vd.hasData()) {
				return false;
			}

			SUVUtil.SUVSupport suvSupport = SUVUtil.getSUVSupport(vd);
			// Any result other than Supported shows a localized warning whose key embeds the
			// result, so a value V reads SUVDataAction.V.Warning, formatted with the plugin
			// description of the displayed data.
			if (suvSupport != SUVUtil.SUVSupport.Supported) {
				LOGGER.debug("SUV calculation not supported for current display: " + suvSupport);
				Message.info(MessageFormat.format(Messages.getString("SUVDataAction." + suvSupport + ".Warning"),
						vd.getData().getPlugin().getDescription()));
				return false;
			}

			notifyActionPerformed();
			CursorUtil.setWaitCursor(vd);
			// The mapping is applied later, from SUVActivator, once the frame data reports a frame
			// or an error; until then the wait cursor stays set.
			vd.getVis(vd.getNavigPos()).getView().getFrameData().addListener(new SUVActivator(vd));

			return true;
		}

	}

	private class SUVActivator implements IFrameListener {

		private final VisDisplay2 vd;

		SUVActivator(VisDisplay2 vd) {
			this.vd = vd;
		}

		@Override
		public void notifyHasError(String reason) {
			if (CursorUtil.isWaitCursor(vd)) {
				CursorUtil.resetWaitCursor(vd);
			}
		}

		@Override
		public boolean frameAvailable(IFrameObjectData frameObjectData, String additionalInfo) {
			if (CursorUtil.isWaitCursor(vd)) {
				CursorUtil.resetWaitCursor(vd);
			}

			IValueMappingFactory factory = AbstractSUVDataAction.this.apply(vd, frameObjectData);
			// A null factory from apply sends no event; the wait cursor has already been reset
			// either way.
			if (factory != null) {
				TEvent t = new TEvent(TEvent.EVENTID_VALUE_MAPPING_CHANGED);
				TEventDispatch.sendEventToVis(vd, t, factory, TEventDispatch.ALL_VISUALS);
			}

			if (vd.hasAction("SUV")) {
				vd.getAction("SUV").forcedSelectionChanged();
			}

			return false;
		}

	}

}

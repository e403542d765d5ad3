/*
 * Defines the two manual split-and-sort preset kinds. Each kind carries flags for split, series
 * sort and image sort, plus the configuration key under which its presets are listed. Titles and
 * captions come from message keys built from the constant name. The preset list is read from the
 * current configuration provider. Edits go to the enterprise-level provider, are stored, and then
 * refresh the current provider's cache. Applying a preset differs by kind: FULL works on the whole
 * study group, while IMAGE_SORT only re-sorts the images of one display set.
 */
package com.renvorio.pacs.impaxee.splitsort.model;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationList;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.config.ConfigUtils;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.splitsort.ManualSortSplitProcessor;
import com.renvorio.pacs.impaxee.splitsort.model.xml.SplitAndSort;
import com.renvorio.pacs.impaxee.splitsort.runtime.ManualSplitAndSortEngine;
import com.dordarex.base.data.IFrameObjectData;

import java.util.function.Consumer;

public enum ManualSplitAndSortPresetsType {
    FULL(true, true, true, Config.impaxee.jvision.manualSplitSortPresets.getKey()) {
        @Override
        public String getActionID() {
            // Overrides the default, which would otherwise yield "MANUAL_SPLIT_AND_SORT_FULL".
            return "SERIES_SPLIT_SORT";
        }
        
        @Override
        public void applyManualSplitAndSort(IDisplaySet baseDisplaySet, SplitAndSort splitAndSort) {
            // Works on the study group that holds the given display set, not just that set; the
            // preset is handed on without a null check here.
            ManualSortSplitProcessor.getInstance().applyManualSplitAndSort(baseDisplaySet.getStudyGroup(), splitAndSort);
        }
    },
    IMAGE_SORT(false, false, true, Config.impaxee.jvision.manualImageSortPresets.getKey()) {
        @Override
        public void applyManualSplitAndSort(IDisplaySet baseDisplaySet, SplitAndSort splitAndSort) {
            // A null preset leaves the current image order untouched.
            if (splitAndSort != null) {
                ManualSortSplitProcessor.getInstance().changeImageSort(baseDisplaySet, new ManualImageFrameSorter(splitAndSort));
            }
        }
    };
    
    private final boolean isSplitEnabled;
    private final boolean isSeriesSortEnabled;
    private final boolean isImageSortEnabled;
    
    private final String configKey;
    
    private ManualSplitAndSortPresetsType(boolean isSplitEnabled, boolean isSeriesSortEnabled, boolean isImageSortEnabled, String configKey) {
        this.isSplitEnabled = isSplitEnabled;
        this.isSeriesSortEnabled = isSeriesSortEnabled;
        this.isImageSortEnabled = isImageSortEnabled;
        this.configKey = configKey;
    }
    
    public String getActionID() {
        // For example, IMAGE_SORT yields "MANUAL_SPLIT_AND_SORT_IMAGE_SORT".
        return "MANUAL_SPLIT_AND_SORT_" + name();
    }

    public String getTitle() {
        return getString("Title");
    }
    
    public String getCaption() {
        return getString("Caption");
    }
    
    private String getString(String type) {
        // Builds keys such as "ManualSplitAndSortPresetsType.IMAGE_SORT.Caption".
        StringBuilder propertyKey = new StringBuilder();
        propertyKey.append("ManualSplitAndSortPresetsType.");
        propertyKey.append(name());
        propertyKey.append('.');
        propertyKey.append(type);
        return Messages.getString(propertyKey.toString());
    }
    
    public boolean isSplitEnabled() {
        return isSplitEnabled;
    }
    
    public boolean isSeriesSortEnabled() {
        return isSeriesSortEnabled;
    }
    
    public boolean isImageSortEnabled() {
        return isImageSortEnabled;
    }
    
    IConfigurationList getConfigList() {
        IConfigurationProvider config = ConfigurationProviderFactory.getConfig();
        return getConfigList(config);
    }
    
    private IConfigurationList getConfigList(IConfigurationProvider config) {
        // Returns null when the key is absent, so callers, including the action passed to
        // updateConfig, must accept null.
        if (config.exists(configKey)) {
            return config.getList(configKey);
        }
        return null;
    }
    
    public void updateConfig(Consumer<IConfigurationList> action) {
        IConfigurationProvider enterpriseConfig = ConfigUtils.getEnterpriseLevelConfiguration();
        // The action edits the enterprise-level list, which may be null if that provider lacks the
        // key.
        action.accept(getConfigList(enterpriseConfig));
        // Persists the change for the provider's own role before the cache refresh below, so the
        // refresh can pick up the stored value.
        enterpriseConfig.storeConfigurationForRole(enterpriseConfig.getRole());
        
        // Refreshes only this key in the current provider, so that later getConfigList calls see
        // the stored edit.
        ConfigurationProviderFactory.getConfig().updateCache(configKey);
    }
    
    public abstract void applyManualSplitAndSort(IDisplaySet baseDisplaySet, SplitAndSort splitAndSort);
    
    /**
     * Adapts the engine to the processor's frame sorter interface; one engine is built per sorter
     * from the preset.
     */
    private static class ManualImageFrameSorter implements ManualSortSplitProcessor.IFrameSorter {
        private final ManualSplitAndSortEngine engine;
        
        ManualImageFrameSorter(SplitAndSort splitAndSort) {
            engine = new ManualSplitAndSortEngine(splitAndSort);
        }
        
        @Override
        public void sort(IFrameObjectData[] frames) {
            engine.sortImageFrames(frames);
        }
    }
}

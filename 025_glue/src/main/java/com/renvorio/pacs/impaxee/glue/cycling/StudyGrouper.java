/*
 * Exposes study grouping through one shared StudyGrouperDelegate, built when the class loads. It
 * uses the default procedure code extractor, the definition registry, and the grouping tag and
 * enabled flag read from configuration at that moment. Every call is passed straight to it.
 */
package com.renvorio.pacs.impaxee.glue.cycling;

import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.grouping.StudyGroupingDefinitionRegistry;
import com.renvorio.pacs.listtext.lta.grouping.IStudyGrouper;
import com.renvorio.pacs.listtext.lta.grouping.IStudyInfoGroup;
import com.renvorio.pacs.listtext.lta.grouping.IWholePatientProvider;
import com.renvorio.pacs.listtext.lta.util.ProcedureCodeUtil;

import java.util.List;

public class StudyGrouper implements IStudyGrouper {

    /**
     * Math.toIntExact throws if the configured tag does not fit in an int, which makes class
     * initialization fail.
     */
    private static final IStudyGrouper
            DELEGATE =
            new StudyGrouperDelegate(
                    ProcedureCodeUtil.getDefaultExtractor(),
                    StudyGroupingDefinitionRegistry.getInstance(),
                    Math.toIntExact(Config.impaxee.jvision.LOADING.StudyGrouping.groupingTag.get()),
                    Config.impaxee.jvision.LOADING.StudyGrouping.isEnabled.get()
            );

    @Override
    public boolean isEnabled() {
        return DELEGATE.isEnabled();
    }

    @Override
    public List<IStudyInfoGroup> groupStudies( final List<IStudyInfo> studiesToGroup, final IWholePatientProvider additionalStudiesProvider ) {
        return DELEGATE.groupStudies( studiesToGroup, additionalStudiesProvider );
    }

}

/*
 * Configures and paints sequence-label text using the shared QuadMapping machinery, under the
 * class key "Seq". The static block loads the sequence mapping configuration once, when the
 * mapping is switched on, and reports errors instead of throwing, so the class still loads.
 * Building and refreshing content run with the global demographics level of detail forced to ALL,
 * and the previous level is set back afterwards. getExpectedHeight and getPaintedWidth size the
 * label from the line entries in tlc.
 */
package com.dordarex.jvision.patinfo;

import com.renvorio.pacs.config.IConfigurationList;
import com.renvorio.pacs.impaxee.config.Config;
import com.dordarex.config.mappingfonts.model.enums.LevelOfDetail;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.overlay.demographics.AbstractMappingEntry;
import com.dordarex.jvision.overlay.demographics.Demographics;
import com.dordarex.jvision.overlay.demographics.MappingLineEntry;
import com.dordarex.jvision.overlay.demographics.QuadMapping;
import com.dordarex.util.expressions.IEvaluationContext;
import com.dordarex.util.message.Message;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

public class SeqLabelMapping extends QuadMapping
{
    /**
     * The key identifies this mapping's entries in the shared demographicsList and is what
     * getClazz returns.
     */
    private static final String CLASS = "Seq";

    static
    {

        // ** Read mapping-font XML configuration for sequences
        if (Config.impaxee.jvision.SEQLABEL.UseMapping.get())
        {
            try
            {
                IConfigurationList configList = Config.impaxee.jvision.SEQLABEL.demographics.getList();
                cleanAndCompleteConfigList(configList, false);
                // The list is cleaned and completed before it is applied under the "Seq" key.
                configureFromXml(configList, CLASS);
            }
            catch (Exception e)
            {
                Message.error(e, "On loading mapping-font XML configurations (Sequences)");
            }

        }
    }

    /**
     * Filters the shared demographicsList into a new list on every call, keeping only entries
     * whose clazz is "Seq".
     */
    public static Iterable<Demographics> getDemographics()
    {
        List<Demographics> list = new ArrayList<>();
        for (Demographics demographics : demographicsList)
        {
            if (CLASS.equals(demographics.clazz))
            {
                list.add(demographics);
            }
        }
        return list;
    }

    public SeqLabelMapping(IEvaluationContext ec)
    {
        super(ec);
    }

    @Override
    public Color getMappingColor()
    {
        // A color from the evaluation context takes precedence; only when it yields null is the
        // inherited color used.
        Color result = getMappingColor(ec);
        if (result == null)
        {
            return super.getMappingColor();
        }
        return result;
    }

    @Override
    public boolean setFont(Font f, Graphics g)
    {
        // The font is put on g before delegating, whatever super then returns.
        g.setFont(f);
        return super.setFont(f, g);
    }

    @Override
    public void resetFont(Font oldFont, Graphics g)
    {
        // The old font is put back only when both it and g are non-null; super is called in every
        // case.
        if (oldFont != null && (g != null))
        {
            g.setFont(oldFont);
        }
        super.resetFont(oldFont, g);
    }

    @Override
    protected boolean isUseOutlineFont()
    {
        return false;
    }

    @Override
    protected String getClazz()
    {
        return CLASS;
    }

    @Override
    protected void init()
    {
        super.init();
    }

    @Override
    protected int getMinSize()
    {
        return 1;
    }

    @Override
    protected int getClipWidth()
    {
        return -1;
    }

    /**
     * Sums only valid lines: lines of 12, 12 and an invalid 12 give 24.
     */
    public int getExpectedHeight()
    {
        int expectedHeight = 0;
        for (MappingLineEntry mle : tlc)
        {
            if (mle.isValid())
            {
                expectedHeight += mle.getExpectedHeight();
            }
        }
        return expectedHeight;
    }

    /**
     * Takes the maximum over all lines, valid or not; with no lines the result is 0.
     */
    public int getPaintedWidth()
    {

        int max = 0;
        for (MappingLineEntry line : tlc)
        {
            max = Math.max(line.getPaintedWidth(), max);
        }
        return max;
    }

    @Override
    protected MappingLineEntry[] newContent(AbstractMappingEntry[] tags)
    {
        // Temp
        LevelOfDetail previousLevelOfDetail = setTemporarilyToLevelOfDetailAllAndReturnPreviousLevel();
        // The level of detail is global and static, so it is forced to ALL only around the super
        // call, letting every configured entry be built, and is then restored.
        MappingLineEntry[] returnvalue = super.newContent(tags);
        // Reset
        View.setLevelOfDetailForDemographics(previousLevelOfDetail);
        return returnvalue;
    }

    @Override
    protected void refreshContent(MappingLineEntry[] lines, boolean fullRefreshContent)
    {
        // Temp
        LevelOfDetail previousLevelOfDetail = setTemporarilyToLevelOfDetailAllAndReturnPreviousLevel();
        // The same temporary ALL level applies on refresh, so refreshed lines match the ones built
        // in newContent.
        super.refreshContent(lines, fullRefreshContent);
        // Reset
        View.setLevelOfDetailForDemographics(previousLevelOfDetail);

    }

    /**
     * Returns the level in effect before the switch, which the caller must pass back to
     * View.setLevelOfDetailForDemographics.
     */
    private LevelOfDetail setTemporarilyToLevelOfDetailAllAndReturnPreviousLevel()
    {
        LevelOfDetail levelOfDetail = View.getLevelOfDetailForDemographics();
        View.setLevelOfDetailForDemographics(LevelOfDetail.ALL);
        return levelOfDetail;
    }
}

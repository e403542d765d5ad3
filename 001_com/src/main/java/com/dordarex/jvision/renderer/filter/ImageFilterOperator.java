/*
 * Abstract base for pluggable image filters. It stores the display name, icon path, icon and tool
 * tip given at construction, and leaves the pixel work to three applyFilter overloads: one for
 * 8-bit buffers, one for 16-bit buffers and one for packed-int buffers. The name is reported both
 * as the component name and by toString.
 */
package com.dordarex.jvision.renderer.filter;

import com.renvorio.pacs.impaxee.plugin.PluggableComponent;
import com.dordarex.gui.util.TIcon;

public abstract class ImageFilterOperator implements PluggableComponent {
    
    private String          filterName;
    private String          iconPath;
    private TIcon           icon;
    private String          toolTip;
    

    public ImageFilterOperator(String filterName, String iconPath, String toolTip) {
        this.filterName = filterName;
        this.iconPath = iconPath;
        // No icon is built when iconPath is null, so getIcon then returns null.
        this.icon = iconPath == null ? null : new TIcon(iconPath);
        this.toolTip = toolTip;
    }

    public abstract void applyFilter(byte[] src, byte[] dest, int xs, int ys, int iofs, int line, int maxdata, int offset);

    public abstract void applyFilter(short[] src, short[] dest, int xs, int ys, int iofs, int line, int maxdata, int offset);

    public abstract void applyFilter(int[] src, int[] dest, int xs, int ys, int iofs, int line, int maxdata);
    
    @Override
    public PluggableComponent getInstance() {
        // The operator itself is returned, so every caller shares this one object.
        return this;
    }

    @Override
    public String toString() {
        return getComponentName();
    }
    
    @Override
    public String getComponentName() {
        return filterName;
    }

    public String getToolTip() {
        return toolTip;
    }

    @Override
    public TIcon getIcon() {
        return icon;
    }

    public String getIconPath() {
        return iconPath;
    }

}

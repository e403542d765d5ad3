/*
 * Picks the icons, colors, font sizes and font styles for worklist tree rows from a few cell
 * facts: row style, tree depth, row index, column, whether the row is marked, and whether a color
 * monitor is in use. The interface holds the defaults, and two stateless skins are exposed as
 * shared constants. The dark skin changes only the expand and collapse icons, while the light skin
 * also replaces most icons and the foreground, background and load-button colors. Selection
 * variants often reuse the non-selection result, and colors fall back to UIManager "Table.*" keys
 * when ColorUtils gives null.
 */
package com.renvorio.pacs.listtext.swingx.plaf;

import com.renvorio.pacs.base.swing.icon.PIcon;
import com.renvorio.pacs.listtext.swingx.icon.ITreeIconProvider;
import com.renvorio.pacs.listtext.swingx.icon.StandardIcon;
import com.renvorio.pacs.listtext.swingx.util.graphics.ColorUtils;
import com.renvorio.pacs.listtext.swingx.util.graphics.FontUtils;

import java.awt.Color;
import java.awt.Font;

import javax.swing.UIManager;

public class WorklistSkin
{
	/**
	 * The skin classes hold no fields, so each constant can be shared by every caller.
	 */
	public static final IWorklistSkin	DARK	= new DarkWorklistSkin();
	public static final IWorklistSkin	LIGHT	= new LightWorklistSkin();

	/**
	 * The background methods shade ALTERNATE_PER_ROW by row parity and CONTINUOUS_PER_LEVEL by
	 * tree depth; any other value, null included, yields the single base color.
	 */
	public enum RowStyle
	{
		ALTERNATE_PER_ROW, CONTINUOUS_PER_LEVEL;
	}

	/**
	 * Overrides only the four tree expand and collapse icons; snapshot, linked and gender icons,
	 * fonts and all colors come from the interface defaults.
	 */
	private static class DarkWorklistSkin implements IWorklistSkin
	{

		@Override
		public PIcon getCollapsedIcon()
		{
			return StandardIcon.TREE_COLLAPSED.getLTAIcon();
		}

		@Override
		public PIcon getCollapsedRolloverIcon()
		{
			return StandardIcon.TREE_COLLAPSED_ROLLOVER.getLTAIcon();
		}

		@Override
		public PIcon getExpandedIcon()
		{
			return StandardIcon.TREE_EXPANDED.getLTAIcon();
		}

		@Override
		public PIcon getExpandedRolloverIcon()
		{
			return StandardIcon.TREE_EXPANDED_ROLLOVER.getLTAIcon();
		}
	}

	/**
	 * Swaps in the light tree icons and the black icon variants, and replaces the load-button,
	 * foreground and background colors with its own rules.
	 */
	private static class LightWorklistSkin implements IWorklistSkin
	{

		@Override
		public PIcon getCollapsedIcon()
		{
			return StandardIcon.WORKLIST_TREE_LIGHT_COLLAPSED.getLTAIcon();
		}

		@Override
		public PIcon getCollapsedRolloverIcon()
		{
			return StandardIcon.WORKLIST_TREE_LIGHT_COLLAPSED_ROLLOVER.getLTAIcon();
		}

		@Override
		public PIcon getExpandedIcon()
		{
			return StandardIcon.WORKLIST_TREE_LIGHT_EXPANDED.getLTAIcon();
		}

		@Override
		public PIcon getExpandedRolloverIcon()
		{
			return StandardIcon.WORKLIST_TREE_LIGHT_EXPANDED_ROLLOVER.getLTAIcon();
		}

		@Override
		public PIcon getSnapshotIcon()
		{
			return StandardIcon.CAMERA_BLACK.getLTAIcon();
		}

		@Override
		public PIcon getLinkedIcon()
		{
			return StandardIcon.STATUS_LINKED_BLACK.getLTAIcon();
		}

		@Override
		public PIcon getGenderIcon(Gender gender)
		{
			// Switching on a null gender throws NullPointerException; UNKNOWN and any other value
			// fall through to the unknown icon.
			switch (gender)
			{
			case MALE:
				return StandardIcon.GENDER_MALE_BLACK.getLTAIcon();
			case FEMALE:
				return StandardIcon.GENDER_FEMALE_BLACK.getLTAIcon();
			case TRANSGENDER:
				return StandardIcon.GENDER_OTHER_BLACK.getLTAIcon();
			case UNKNOWN:
			default:
				return StandardIcon.GENDER_UNKNOWN_BLACK.getLTAIcon();
			}
		}

		@Override
		public Color getLoadButtonBackground(boolean isColorMonitor, boolean isRollover)
		{
			// Unlike the interface default, which returns null, a non-rollover button gets
			// Secondary4 here.
			if (isRollover)
			{
				return ColorUtils.getPrimary3();
			}
			else
			{
				return ColorUtils.getSecondary4();
			}
		}

		@Override
		public Color getNonSelectionForegroundColor(RowStyle rowStyle, int depth, int row, int column, boolean isMarked,
				boolean isColorMonitor)
		{
			// The theme is read from LookAndFeelManager at call time, not from which skin constant
			// is in use; unmarked rows get Secondary2 at every depth.
			if (isMarked)
			{
				if (LookAndFeelManager.getInstance().isLightTheme())
				{
					return ColorUtils.ensureAWTColor(isColorMonitor ? ColorUtils.getSecondary2()
							: ColorUtils.getWhite());
				}
				else
				{
					return ColorUtils.ensureAWTColor(ColorUtils.getSecondary1());
				}
			}
			return ColorUtils.ensureAWTColor(ColorUtils.getSecondary2());
		}

		@Override
		public Color getSelectionForegroundColor(RowStyle rowStyle, int depth, int row, int column, boolean isMarked,
				boolean isColorMonitor)
		{
			// Selected cells share the unselected foreground in this skin, so selection shows only
			// through the background.
			return getNonSelectionForegroundColor(rowStyle, depth, row, column, isMarked, isColorMonitor);
		}

		@Override
		public Color getNonSelectionBackgroundColor(RowStyle rowStyle, int depth, int row, int column, boolean isMarked,
				boolean isColorMonitor)
		{
			Color background = null;
			// Marked rows return before row style is considered, so depth and row index do not
			// affect their color.
			if (isMarked)
			{
				if (isColorMonitor)
				{
					return ColorUtils.getSelection5();
				}
				else
				{
					if (LookAndFeelManager.getInstance().isLightTheme())
					{
						return ColorUtils.getSecondary2();
					}
					else
					{
						return ColorUtils.getSecondary5();
					}
				}
			}

			// The base color for the background coloring
			Color baseColor = ColorUtils.getSecondary5();
			// If ColorUtils gives no Secondary5, the look-and-feel table background becomes the
			// base.
			if (baseColor == null)
				baseColor = UIManager.getColor("Table.background");

			if (RowStyle.ALTERNATE_PER_ROW == rowStyle)
			{
				// Uses the row number for decision
				float scaleFactor = 0.8f;
				// Java's remainder keeps the sign, so a negative odd row gives -1 and is treated
				// as odd; for example, row 3 gets brighter(base, 0.8f).
				boolean evenRow = (row % 2) == 0;
				if (evenRow)
				{
					// even rows standard background
					background = baseColor;
				}
				else
				{
					// odd rows slightly brighter
					background = ColorUtils.brighter(baseColor, scaleFactor);
				}
				// Only reached when both the base color and its brightened form are null; the
				// table background is used instead, and odd rows get AWT Color.brighter().
				if (background == null)
				{
					background = UIManager.getColor("Table.background");
					if (!evenRow && background != null)
						background = background.brighter();
				}
			}
			else if (RowStyle.CONTINUOUS_PER_LEVEL == rowStyle)
			{
				// Uses the level depth for decision
				switch (depth)
				{
				// Depth 0 uses the base color, depth 1 uses factor 0.85, and depth 2, deeper
				// levels and negative depths use 0.65.
				case 0:
					background = baseColor;
					break;
				case 1:
					background = ColorUtils.brighter(baseColor, 0.85f);
					break;
				case 2:
					background = ColorUtils.brighter(baseColor, 0.65f);
					break;
				default:
					background = ColorUtils.brighter(baseColor, 0.65f);
					break;
				}
			}
			else
			{
				// No row style, assume one color for all cases
				background = baseColor;
			}
			return background;
		}

		@Override
		public Color getSelectionBackgroundColor(RowStyle rowStyle, int depth, int row, int column, boolean isMarked,
				boolean isColorMonitor)
		{
			Color background = null;
			// A selected marked row returns its unselected background, so it looks the same as
			// when unselected.
			if (isMarked)
			{
				background = getNonSelectionBackgroundColor(rowStyle, depth, row, column, isMarked, isColorMonitor);
			}
			else
			{
				background = ColorUtils.getSelection2();
				if (background == null)
					background = UIManager.getColor("Table.selectionBackground");
			}
			return background;
		}

	}

	/**
	 * Default skin behavior; an implementation overrides only what it changes, and selection
	 * methods call back into the non-selection ones through this interface.
	 */
	public static interface IWorklistSkin extends ITreeIconProvider
	{
		public static enum Gender
		{
			MALE, FEMALE, TRANSGENDER, UNKNOWN;
		}

		/**
		 * With these defaults, a skin that does not override the tree icons returns null for all
		 * four.
		 */
		@Override
		default public PIcon getCollapsedIcon()
		{
			return null;
		}

		@Override
		default public PIcon getCollapsedRolloverIcon()
		{
			return null;
		}

		@Override
		default public PIcon getExpandedIcon()
		{
			return null;
		}

		@Override
		default public PIcon getExpandedRolloverIcon()
		{
			return null;
		}

		default public PIcon getSnapshotIcon()
		{
			return StandardIcon.CAMERA_WHITE.getLTAIcon();
		}

		default public PIcon getLinkedIcon()
		{
			return StandardIcon.STATUS_LINKED.getLTAIcon();
		}

		default public PIcon getGenderIcon(Gender gender)
		{
			switch (gender)
			{
			case MALE:
				return StandardIcon.GENDER_MALE_BLUE.getLTAIcon();
			case FEMALE:
				return StandardIcon.GENDER_FEMALE_BLUE.getLTAIcon();
			case TRANSGENDER:
				return StandardIcon.GENDER_OTHER_BLUE.getLTAIcon();
			case UNKNOWN:
			default:
				return StandardIcon.GENDER_UNKNOWN_BLUE.getLTAIcon();
			}
		}

		/**
		 * A non-rollover button gets null here rather than a color.
		 */
		default public Color getLoadButtonBackground(boolean isColorMonitor, boolean isRollover)
		{
			if (isRollover)
			{
				return ColorUtils.getPrimary3();
			}
			else
			{
				return null;
			}
		}

		default public float getNonSelectionFontSize(RowStyle rowStyle, int depth, int row, int column,
				boolean isMarked)
		{
			// The size follows the default font; 10.0f is used only when no default font is
			// available.
			Font font = FontUtils.getAgfaFontDefault();
			if (font != null)
				return font.getSize2D();
			else
				return 10.0f;
		}

		default public float getSelectionFontSize(RowStyle rowStyle, int depth, int row, int column, boolean isMarked)
		{
			return getNonSelectionFontSize(rowStyle, depth, row, column, isMarked);
		}

		default public int getNonSelectionFontStyle(RowStyle rowStyle, int depth, int row, int column, boolean isMarked)
		{
			// Bold font for marked rows and top level rows
			boolean bold = false;
			// For example, depth 2 unmarked gives PLAIN, while depth 0 or any marked row gives
			// BOLD.
			if (isMarked || depth == 0)
			{
				bold = true;
			}
			return bold ? Font.BOLD : Font.PLAIN;
		}

		default public int getSelectionFontStyle(RowStyle rowStyle, int depth, int row, int column, boolean isMarked)
		{
			return getNonSelectionFontStyle(rowStyle, depth, row, column, isMarked);
		}

		default public Color getNonSelectionForegroundColor(RowStyle rowStyle, int depth, int row, int column,
				boolean isMarked, boolean isColorMonitor)
		{
			// The informational foreground for marked rows
			if (isMarked)
				return ColorUtils.ensureAWTColor(ColorUtils.getSecondary1());

			// Otherwise depth depending foreground colors
			switch (depth)
			{
			// Depth 0 gets Primary6; depth 1, deeper levels and negative depths all get
			// Secondary5.
			case 0:
				return ColorUtils.ensureAWTColor(ColorUtils.getPrimary6());
			case 1:
				return ColorUtils.ensureAWTColor(ColorUtils.getSecondary5());
			default:
				return ColorUtils.ensureAWTColor(ColorUtils.getSecondary5());
			}
		}

		default public Color getSelectionForegroundColor(RowStyle rowStyle, int depth, int row, int column,
				boolean isMarked, boolean isColorMonitor)
		{
			// Let's get the default selection foreground color
			Color foreground = ColorUtils.getWhite();
			// Only top-level rows on a color monitor differ from white; a null result falls back
			// to the table selection foreground.
			if (isColorMonitor && depth == 0)
				foreground = ColorUtils.getPrimary8();
			// In case the above is null return the standard selection
			// foreground
			if (foreground == null)
				foreground = UIManager.getColor("Table.selectionForeground");
			return ColorUtils.ensureAWTColor(foreground);
		}

		default public Color getSelectionWarningForegroundColor(RowStyle rowStyle, int depth, int row, int column,
				boolean isMarked, boolean isColorMonitor)
		{
			Color color = null;
			// On a color monitor, selected warning text is Error2 when marked and white otherwise;
			// without one, it uses the theme-based black or white.
			if (isColorMonitor)
			{
				color = isMarked ? ColorUtils.getError2() : ColorUtils.getWhite();
			}
			else
			{
				color = getWarningColor(isMarked);
			}
			return ColorUtils.ensureAWTColor(color);
		}

		default public Color getNonSelectionWarningForegroundColor(RowStyle rowStyle, int depth, int row, int column,
				boolean isMarked, boolean isColorMonitor)
		{
			Color color = null;
			// Unselected warning text on a color monitor is always Error2, whatever the mark.
			if (isColorMonitor)
			{
				color = ColorUtils.getError2();
			}
			else
			{
				color = getWarningColor(isMarked);
			}
			return ColorUtils.ensureAWTColor(color);
		}

		default public Color getWarningColor(boolean isMarked)
		{
			// Black and white swap with both theme and mark: a light theme gives white when marked
			// and black otherwise, and a dark theme gives the reverse.
			boolean lightTheme = LookAndFeelManager.getInstance().isLightTheme();
			if (lightTheme)
			{
				return isMarked ? ColorUtils.getWhite() : ColorUtils.getBlack();
			}
			else
			{
				return isMarked ? ColorUtils.getBlack() : ColorUtils.getWhite();
			}
		}

		default public Color getNonSelectionBackgroundColor(RowStyle rowStyle, int depth, int row, int column,
				boolean isMarked, boolean isColorMonitor)
		{
			Color background = null;
			// Marked rows skip row style: Selection5 on a color monitor, otherwise Secondary5.
			if (isMarked)
				return isColorMonitor ? ColorUtils.getSelection5() : ColorUtils.getSecondary5();

			// The base color for the background coloring
			Color baseColor = ColorUtils.getSecondary1();
			if (baseColor == null)
				baseColor = UIManager.getColor("Table.background");

			if (RowStyle.ALTERNATE_PER_ROW == rowStyle)
			{
				// Uses the row number for decision
				float scaleFactor = 0.6f;
				boolean evenRow = (row % 2) == 0;
				if (evenRow)
				{
					// even rows standard background
					background = baseColor;
				}
				else
				{
					// odd rows slightly brighter
					background = ColorUtils.brighter(baseColor, scaleFactor);
				}
				if (background == null)
				{
					background = UIManager.getColor("Table.background");
					if (!evenRow && background != null)
						background = background.brighter();
				}
			}
			else if (RowStyle.CONTINUOUS_PER_LEVEL == rowStyle)
			{
				// Uses the level depth for decision
				switch (depth)
				{
				// Depth 0 uses the base, depth 1 uses factor 0.6, and depth 2, deeper levels and
				// negative depths use 0.4.
				case 0:
					background = baseColor;
					break;
				case 1:
					background = ColorUtils.brighter(baseColor, 0.6f);
					break;
				case 2:
					background = ColorUtils.brighter(baseColor, 0.4f);
					break;
				default:
					background = ColorUtils.brighter(baseColor, 0.4f);
					break;
				}
			}
			else
			{
				// No row style, assume one color for all cases
				background = baseColor;
			}
			return background;
		}

		default public Color getSelectionBackgroundColor(RowStyle rowStyle, int depth, int row, int column,
				boolean isMarked, boolean isColorMonitor)
		{
			Color background = null;
			if (isMarked)
			{
				background = getNonSelectionBackgroundColor(rowStyle, depth, row, column, isMarked, isColorMonitor);
			}
			else
			{
				// Unmarked selection uses Selection1 on a color monitor and Secondary3 otherwise,
				// with the table selection background as the null fallback.
				background = isColorMonitor ? ColorUtils.getSelection1() : ColorUtils.getSecondary3();
				if (background == null)
					background = UIManager.getColor("Table.selectionBackground");
			}
			return background;
		}
	}

}

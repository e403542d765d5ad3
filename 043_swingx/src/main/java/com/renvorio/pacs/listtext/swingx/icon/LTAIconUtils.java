/*
 * Holds a fixed set of SVG icons as static shared instances and hands each one out through its own
 * getter. Four fixed-size factories are built first, when the class initializes. All four are for
 * colour monitors, and each has one height: 24, 20, 16 or 13, passed through GUI.getScaledInt.
 * Each icon field then calls loadIcon once on the factory for its size. Every getter returns that
 * same stored object on every call, so state set on a returned PIcon, such as a description or a
 * new source, is seen by every other caller.
 */
package com.renvorio.pacs.listtext.swingx.icon;

import com.renvorio.pacs.base.swing.util.GUI;

import javax.swing.Icon;

public class LTAIconUtils
{
	/**
	 * The factory fields must stay declared above the icon fields. Static initializers run in
	 * textual order, so an icon field placed earlier would call loadIcon on a still-null factory,
	 * and class initialization would fail with a NullPointerException. The false argument is the
	 * isMonochromeMonitor flag, so every icon here is loaded in colour mode. This 24-high factory
	 * serves only the exit, help, image area, menu and white menu icons.
	 */
	private static final PIconFactory FIXED_SIZE_ICON_FACTORY_24 = PIconFactory.createdFixedSizeIconFactory(false, GUI.getScaledInt(24));
	/**
	 * Only the three square icons use this 20-high factory: complete, cancel and red cancel.
	 */
	private static final PIconFactory FIXED_SIZE_ICON_FACTORY_20 = PIconFactory.createdFixedSizeIconFactory(false, GUI.getScaledInt(20));
	/**
	 * The 16-high factory is the common size here. It serves camera, delete, eye, gender, link,
	 * sort, patient navigation, area and plus/minus icons.
	 */
	private static final PIconFactory FIXED_SIZE_ICON_FACTORY_16 = PIconFactory.createdFixedSizeIconFactory(false, GUI.getScaledInt(16));
	/**
	 * The 13-high factory serves only the eight arrow icons: a white and a rollover variant for
	 * each of the four directions.
	 */
	private static final PIconFactory FIXED_SIZE_ICON_FACTORY_13 = PIconFactory.createdFixedSizeIconFactory(false, GUI.getScaledInt(13));

	/**
	 * Each loadIcon call resolves the path through LTAIconUtils' class loader. If loading throws,
	 * the factory logs the file name and returns null instead of rethrowing, so this field and its
	 * getter then hold null while the class still initializes.
	 */
	private static final PIcon ARROW_EAST_WHITE_ICON = FIXED_SIZE_ICON_FACTORY_13.loadIcon(LTAIconUtils.class, "/nice/icons/arrow_button_right_white.svg");
	private static final PIcon ARROW_EAST_ROLLOVER_ICON = FIXED_SIZE_ICON_FACTORY_13.loadIcon(LTAIconUtils.class, "/nice/icons/arrow_button_right_rollover.svg");
	private static final PIcon ARROW_NORTH_WHITE_ICON = FIXED_SIZE_ICON_FACTORY_13.loadIcon(LTAIconUtils.class, "/nice/icons/arrow_button_up_white.svg");
	private static final PIcon ARROW_NORTH_ROLLOVER_ICON = FIXED_SIZE_ICON_FACTORY_13.loadIcon(LTAIconUtils.class, "/nice/icons/arrow_button_up_rollover.svg");
	private static final PIcon ARROW_SOUTH_WHITE_ICON = FIXED_SIZE_ICON_FACTORY_13.loadIcon(LTAIconUtils.class, "/nice/icons/arrow_button_down_white.svg");
	private static final PIcon ARROW_SOUTH_ROLLOVER_ICON = FIXED_SIZE_ICON_FACTORY_13.loadIcon(LTAIconUtils.class, "/nice/icons/arrow_button_down_rollover.svg");
	private static final PIcon ARROW_WEST_WHITE_ICON = FIXED_SIZE_ICON_FACTORY_13.loadIcon(LTAIconUtils.class, "/nice/icons/arrow_button_left_white.svg");
	private static final PIcon ARROW_WEST_ROLLOVER_ICON = FIXED_SIZE_ICON_FACTORY_13.loadIcon(LTAIconUtils.class, "/nice/icons/arrow_button_left_rollover.svg");
	/**
	 * Several icons come in a plain variant plus black, white or blue variants. Each variant is a
	 * separate SVG file loaded into its own field, not one icon recoloured at runtime.
	 */
	private static final PIcon CAMERA_ICON = FIXED_SIZE_ICON_FACTORY_16.loadIcon(LTAIconUtils.class, "/nice/icons/camera.svg");
	private static final PIcon CAMERA_BLACK_ICON = FIXED_SIZE_ICON_FACTORY_16.loadIcon(LTAIconUtils.class, "/nice/icons/camera_black.svg");
	private static final PIcon CONFIGAREA_ICON = FIXED_SIZE_ICON_FACTORY_16.loadIcon(LTAIconUtils.class, "/nice/icons/configarea.svg");
	private static final PIcon DELETE_ICON = FIXED_SIZE_ICON_FACTORY_16.loadIcon(LTAIconUtils.class, "/nice/icons/delete.svg");
	private static final PIcon DELETE_WHITE_ICON = FIXED_SIZE_ICON_FACTORY_16.loadIcon(LTAIconUtils.class, "/nice/icons/delete_white.svg");
	private static final PIcon EXIT_ICON = FIXED_SIZE_ICON_FACTORY_24.loadIcon(LTAIconUtils.class, "/nice/icons/exit.svg");
	private static final PIcon EYE_ICON = FIXED_SIZE_ICON_FACTORY_16.loadIcon(LTAIconUtils.class, "/nice/icons/eye.svg");
	private static final PIcon EYE_WHITE_ICON = FIXED_SIZE_ICON_FACTORY_16.loadIcon(LTAIconUtils.class, "/nice/icons/eye_white.svg");
	private static final PIcon FEMALE_ICON = FIXED_SIZE_ICON_FACTORY_16.loadIcon(LTAIconUtils.class, "/nice/icons/female.svg");
	private static final PIcon FEMALE_BLACK_ICON = FIXED_SIZE_ICON_FACTORY_16.loadIcon(LTAIconUtils.class, "/nice/icons/female_black.svg");
	private static final PIcon FEMALE_BLUE_ICON = FIXED_SIZE_ICON_FACTORY_16.loadIcon(LTAIconUtils.class, "/nice/icons/female_blue.svg");
	private static final PIcon GENDER_UNKNOWN_ICON = FIXED_SIZE_ICON_FACTORY_16.loadIcon(LTAIconUtils.class, "/nice/icons/gender_unknown.svg");
	private static final PIcon GENDER_UNKNOWN_BLACK_ICON = FIXED_SIZE_ICON_FACTORY_16.loadIcon(LTAIconUtils.class, "/nice/icons/gender_unknown_black.svg");
	private static final PIcon GENDER_UNKNOWN_BLUE_ICON = FIXED_SIZE_ICON_FACTORY_16.loadIcon(LTAIconUtils.class, "/nice/icons/gender_unknown_blue.svg");
	private static final PIcon HELP_ICON = FIXED_SIZE_ICON_FACTORY_24.loadIcon(LTAIconUtils.class, "/nice/icons/help.svg");
	private static final PIcon IMAGEAREA_ICON = FIXED_SIZE_ICON_FACTORY_24.loadIcon(LTAIconUtils.class, "/nice/icons/imagearea.svg");
	private static final PIcon INFO_GREY_ICON = FIXED_SIZE_ICON_FACTORY_16.loadIcon(LTAIconUtils.class, "/nice/icons/info_solid_grey.svg");
	private static final PIcon LINKED_ICON = FIXED_SIZE_ICON_FACTORY_16.loadIcon(LTAIconUtils.class, "/nice/icons/linked.svg");
	private static final PIcon LINKED_BLACK_ICON = FIXED_SIZE_ICON_FACTORY_16.loadIcon(LTAIconUtils.class, "/nice/icons/linked_black.svg");
	private static final PIcon LISTAREA_ICON = FIXED_SIZE_ICON_FACTORY_16.loadIcon(LTAIconUtils.class, "/nice/icons/listarea.svg");
	private static final PIcon MALE_ICON = FIXED_SIZE_ICON_FACTORY_16.loadIcon(LTAIconUtils.class, "/nice/icons/male.svg");
	private static final PIcon MALE_BLACK_ICON = FIXED_SIZE_ICON_FACTORY_16.loadIcon(LTAIconUtils.class, "/nice/icons/male_black.svg");
	private static final PIcon MALE_BLUE_ICON = FIXED_SIZE_ICON_FACTORY_16.loadIcon(LTAIconUtils.class, "/nice/icons/male_blue.svg");
	private static final PIcon MENU_ICON = FIXED_SIZE_ICON_FACTORY_24.loadIcon(LTAIconUtils.class, "/nice/icons/menu.svg");
	private static final PIcon MENU_WHITE_ICON = FIXED_SIZE_ICON_FACTORY_24.loadIcon(LTAIconUtils.class, "/nice/icons/menu_white.svg");
	private static final PIcon MINUS_ICON = FIXED_SIZE_ICON_FACTORY_16.loadIcon(LTAIconUtils.class, "/nice/icons/minus.svg");
	/**
	 * The minus rollover and minus square fields load the tree_expanded artwork, and the plus
	 * rollover and plus square fields below load tree_collapsed. The plain minus and plus icons,
	 * and the light rollover variants, use their own minus and plus files.
	 */
	private static final PIcon MINUS_ROLLOVER_ICON = FIXED_SIZE_ICON_FACTORY_16.loadIcon(LTAIconUtils.class, "/nice/icons/tree_expanded_rollover.svg");
	private static final PIcon MINUS_ROLLOVER_LIGHT_ICON = FIXED_SIZE_ICON_FACTORY_16.loadIcon(LTAIconUtils.class, "/nice/icons/minus_rollover_light.svg");
	private static final PIcon MINUS_SQUARE_ICON = FIXED_SIZE_ICON_FACTORY_16.loadIcon(LTAIconUtils.class, "/nice/icons/tree_expanded.svg");
	private static final PIcon NEXT_PATIENT_ICON = FIXED_SIZE_ICON_FACTORY_16.loadIcon(LTAIconUtils.class, "/nice/icons/next_patient.svg");
	private static final PIcon PLUS_ICON = FIXED_SIZE_ICON_FACTORY_16.loadIcon(LTAIconUtils.class, "/nice/icons/plus.svg");
	private static final PIcon PLUS_ROLLOVER_ICON = FIXED_SIZE_ICON_FACTORY_16.loadIcon(LTAIconUtils.class, "/nice/icons/tree_collapsed_rollover.svg");
	private static final PIcon PLUS_ROLLOVER_LIGHT_ICON = FIXED_SIZE_ICON_FACTORY_16.loadIcon(LTAIconUtils.class, "/nice/icons/plus_rollover_light.svg");
	private static final PIcon PLUS_SQUARE_ICON = FIXED_SIZE_ICON_FACTORY_16.loadIcon(LTAIconUtils.class, "/nice/icons/tree_collapsed.svg");
	private static final PIcon PREVIOUS_PATIENT_ICON = FIXED_SIZE_ICON_FACTORY_16.loadIcon(LTAIconUtils.class, "/nice/icons/previous_patient.svg");
	private static final PIcon SORT_ALPHA_ASCENDING_ICON = FIXED_SIZE_ICON_FACTORY_16.loadIcon(LTAIconUtils.class, "/nice/icons/sort_alpha_ascending.svg");
	private static final PIcon SORT_ALPHA_DESCENDING_ICON = FIXED_SIZE_ICON_FACTORY_16.loadIcon(LTAIconUtils.class, "/nice/icons/sort_alpha_descending.svg");
	private static final PIcon SORT_TIME_ASCENDING_ICON = FIXED_SIZE_ICON_FACTORY_16.loadIcon(LTAIconUtils.class, "/nice/icons/sort_time_ascending.svg");
	private static final PIcon SORT_TIME_DESCENDING_ICON = FIXED_SIZE_ICON_FACTORY_16.loadIcon(LTAIconUtils.class, "/nice/icons/sort_time_descending.svg");
	/**
	 * These three square icons are the only ones at the 20 height. A caller mixing them with
	 * 16-high icons in one row gets different sizes.
	 */
	private static final PIcon SQUARE_COMPLETE_ICON = FIXED_SIZE_ICON_FACTORY_20.loadIcon(LTAIconUtils.class, "/nice/icons/complete_square_solid.svg");
	private static final PIcon SQUARE_CANCEL_ICON = FIXED_SIZE_ICON_FACTORY_20.loadIcon(LTAIconUtils.class, "/nice/icons/cancel_square_solid.svg");
	private static final PIcon SQUARE_CANCEL_RED_ICON = FIXED_SIZE_ICON_FACTORY_20.loadIcon(LTAIconUtils.class, "/nice/icons/cancel_square_solid_red.svg");
	private static final PIcon TEXTAREA_ICON = FIXED_SIZE_ICON_FACTORY_16.loadIcon(LTAIconUtils.class, "/nice/icons/textarea.svg");
	private static final PIcon TRANSGENDER_ICON = FIXED_SIZE_ICON_FACTORY_16.loadIcon(LTAIconUtils.class, "/nice/icons/transgender.svg");
	private static final PIcon TRANSGENDER_BLACK_ICON = FIXED_SIZE_ICON_FACTORY_16.loadIcon(LTAIconUtils.class, "/nice/icons/transgender_black.svg");
	private static final PIcon TRANSGENDER_BLUE_ICON = FIXED_SIZE_ICON_FACTORY_16.loadIcon(LTAIconUtils.class, "/nice/icons/transgender_blue.svg");
	private static final PIcon UNLINKED_ICON = FIXED_SIZE_ICON_FACTORY_16.loadIcon(LTAIconUtils.class, "/nice/icons/unlinked.svg");

	/**
	 * Returns the static field itself, not a copy, so every caller shares one object. It can be
	 * null if loading this resource failed when the class initialized.
	 */
	public static Icon getArrowEastWhiteIcon()
	{
		return ARROW_EAST_WHITE_ICON;
	}

	public static Icon getArrowEastRolloverIcon()
	{
		return ARROW_EAST_ROLLOVER_ICON;
	}

	public static Icon getArrowNorthWhiteIcon()
	{
		return ARROW_NORTH_WHITE_ICON;
	}

	/**
	 * This getter is declared to return PIcon rather than Icon. Callers can therefore add load
	 * listeners, derive variants or call darkenIcon without a cast.
	 */
	public static PIcon getArrowNorthRolloverIcon()
	{
		return ARROW_NORTH_ROLLOVER_ICON;
	}

	public static Icon getArrowSouthWhiteIcon()
	{
		return ARROW_SOUTH_WHITE_ICON;
	}

	/**
	 * Like the north rollover getter, this returns PIcon. The east and west rollover getters
	 * return only Icon, so code written for one direction may need a cast when moved to another.
	 */
	public static PIcon getArrowSouthRolloverIcon()
	{
		return ARROW_SOUTH_ROLLOVER_ICON;
	}

	public static Icon getArrowWestWhiteIcon()
	{
		return ARROW_WEST_WHITE_ICON;
	}

	public static Icon getArrowWestRolloverIcon()
	{
		return ARROW_WEST_ROLLOVER_ICON;
	}

	public static Icon getCameraIcon()
	{
		return CAMERA_ICON;
	}

	public static Icon getCameraBlackIcon()
	{
		return CAMERA_BLACK_ICON;
	}

	public static Icon getConfigAreaIcon()
	{
		return CONFIGAREA_ICON;
	}

	public static Icon getDeleteIcon()
	{
		return DELETE_ICON;
	}

	public static Icon getDeleteWhiteIcon()
	{
		return DELETE_WHITE_ICON;
	}

	/**
	 * The exit icon comes from the 24-high factory, larger than most icons here that are handed to
	 * the same kinds of callers.
	 */
	public static Icon getExitIcon()
	{
		return EXIT_ICON;
	}

	public static Icon getEyeIcon()
	{
		return EYE_ICON;
	}

	public static Icon getEyeWhiteIcon()
	{
		return EYE_WHITE_ICON;
	}

	/**
	 * The gender icons have plain, black and blue variants. A caller picks the colour by choosing
	 * the getter, not by passing a parameter.
	 */
	public static Icon getFemaleIcon()
	{
		return FEMALE_ICON;
	}

	public static Icon getFemaleBlackIcon()
	{
		return FEMALE_BLACK_ICON;
	}

	public static Icon getFemaleBlueIcon()
	{
		return FEMALE_BLUE_ICON;
	}

	public static Icon getGenderUnknownIcon()
	{
		return GENDER_UNKNOWN_ICON;
	}

	public static Icon getGenderUnknownBlackIcon()
	{
		return GENDER_UNKNOWN_BLACK_ICON;
	}

	public static Icon getGenderUnknownBlueIcon()
	{
		return GENDER_UNKNOWN_BLUE_ICON;
	}

	/**
	 * Help, image area and both menu icons also come from the 24-high factory.
	 */
	public static Icon getHelpIcon()
	{
		return HELP_ICON;
	}

	public static Icon getImageAreaIcon()
	{
		return IMAGEAREA_ICON;
	}

	public static Icon getInfoGreyIcon()
	{
		return INFO_GREY_ICON;
	}

	public static Icon getLinkedIcon()
	{
		return LINKED_ICON;
	}

	public static Icon getLinkedBlackIcon()
	{
		return LINKED_BLACK_ICON;
	}

	public static Icon getListAreaIcon()
	{
		return LISTAREA_ICON;
	}

	public static Icon getMaleIcon()
	{
		return MALE_ICON;
	}

	public static Icon getMaleBlackIcon()
	{
		return MALE_BLACK_ICON;
	}

	public static Icon getMaleBlueIcon()
	{
		return MALE_BLUE_ICON;
	}

	public static Icon getMenuIcon()
	{
		return MENU_ICON;
	}

	public static Icon getMenuWhiteIcon()
	{
		return MENU_WHITE_ICON;
	}

	public static Icon getMinusIcon()
	{
		return MINUS_ICON;
	}

	/**
	 * Returns the tree_expanded_rollover artwork, the hover partner of the minus square icon, not
	 * of the plain minus icon.
	 */
	public static Icon getMinusRolloverIcon()
	{
		return MINUS_ROLLOVER_ICON;
	}

	public static Icon getMinusRolloverLightIcon()
	{
		return MINUS_ROLLOVER_LIGHT_ICON;
	}

	public static Icon getMinusSquareIcon()
	{
		return MINUS_SQUARE_ICON;
	}

	public static Icon getNextPatientIcon()
	{
		return NEXT_PATIENT_ICON;
	}

	public static Icon getPlusIcon()
	{
		return PLUS_ICON;
	}

	/**
	 * Returns the tree_collapsed_rollover artwork, the hover partner of the plus square icon.
	 */
	public static Icon getPlusRolloverIcon()
	{
		return PLUS_ROLLOVER_ICON;
	}

	public static Icon getPlusRolloverLightIcon()
	{
		return PLUS_ROLLOVER_LIGHT_ICON;
	}

	public static Icon getPlusSquareIcon()
	{
		return PLUS_SQUARE_ICON;
	}

	public static Icon getPreviousPatientIcon()
	{
		return PREVIOUS_PATIENT_ICON;
	}

	/**
	 * The four sort icons form ascending and descending pairs for alphabetical and time ordering,
	 * all at the 16 height.
	 */
	public static Icon getSortAlphaAscendingIcon()
	{
		return SORT_ALPHA_ASCENDING_ICON;
	}

	public static Icon getSortAlphaDescendingIcon()
	{
		return SORT_ALPHA_DESCENDING_ICON;
	}

	public static Icon getSortTimeAscendingIcon()
	{
		return SORT_TIME_ASCENDING_ICON;
	}

	public static Icon getSortTimeDescendingIcon()
	{
		return SORT_TIME_DESCENDING_ICON;
	}

	/**
	 * The getters list cancel before complete, while the fields declare complete first. Order has
	 * no effect, because each getter reads only its own field.
	 */
	public static Icon getSquareCancelIcon()
	{
		return SQUARE_CANCEL_ICON;
	}

	public static Icon getSquareCancelRedIcon()
	{
		return SQUARE_CANCEL_RED_ICON;
	}

	public static Icon getSquareCompleteIcon()
	{
		return SQUARE_COMPLETE_ICON;
	}

	public static Icon getTextAreaIcon()
	{
		return TEXTAREA_ICON;
	}

	public static Icon getTransgenderIcon()
	{
		return TRANSGENDER_ICON;
	}

	public static Icon getTransgenderBlackIcon()
	{
		return TRANSGENDER_BLACK_ICON;
	}

	public static Icon getTransgenderBlueIcon()
	{
		return TRANSGENDER_BLUE_ICON;
	}

	/**
	 * The unlinked icon has only a plain variant, while the linked icon also has a black one.
	 */
	public static Icon getUnlinkedIcon()
	{
		return UNLINKED_ICON;
	}
}

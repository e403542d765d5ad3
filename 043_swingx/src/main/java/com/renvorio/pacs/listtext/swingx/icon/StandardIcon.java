/*
 * Enumerates the standard icons. Each one is either loaded from a resource under /nice/icons/ or
 * built from a painted-icon constructor, and each carries a default unscaled height. Every icon is
 * created when the enum class initializes, which init() can force. Loaded icons of the same
 * default height share one PIconFactory. Callers never get the stored icon itself; they get
 * icon.derive at a pixel height scaled from an unscaled one.
 */
package com.renvorio.pacs.listtext.swingx.icon;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.base.swing.icon.PIcon;
import com.renvorio.pacs.base.swing.icon.PIconFactory;
import com.renvorio.pacs.base.swing.util.GUI;

import java.util.HashMap;
import java.util.Map;
import java.util.function.IntFunction;

public enum StandardIcon {

	ADD( "add.svg" ),
	COPY( "copy.svg" ),
	DELETE( "trashBin.svg" ),
	EDIT( "edit.svg" ),
	EXPORT( "export.svg" ),
	IMPORT( "import.svg" ),
	MOVE_DOWN( "move_down.svg" ),
	MOVE_UP( "move_up.svg" ),
	PASTE( "paste.svg" ),
	PRINT( "print.svg" ),
	REFRESH( "refresh.png" ),
	SORTING( "sorting.gif" ),

	ARROW_EAST_WHITE( "arrow_button_right_white.svg", DefaultIconSizes.ARROW ),
	ARROW_EAST_ROLLOVER( "arrow_button_right_rollover.svg", DefaultIconSizes.ARROW ),
	ARROW_NORTH_WHITE( "arrow_button_up_white.svg", DefaultIconSizes.ARROW ),
	ARROW_NORTH_ROLLOVER( "arrow_button_up_rollover.svg", DefaultIconSizes.ARROW ),
	ARROW_SOUTH_WHITE( "arrow_button_down_white.svg", DefaultIconSizes.ARROW ),
	ARROW_SOUTH_ROLLOVER( "arrow_button_down_rollover.svg", DefaultIconSizes.ARROW ),
	ARROW_WEST_WHITE( "arrow_button_left_white.svg", DefaultIconSizes.ARROW ),
	ARROW_WEST_ROLLOVER( "arrow_button_left_rollover.svg", DefaultIconSizes.ARROW ),

	CALENDAR( "calendar.gif" ),

	CAMERA_WHITE( "camera.svg", DefaultIconSizes.CAMERA ),
	CAMERA_BLACK( "camera_black.svg", DefaultIconSizes.CAMERA ),

	CLOSE( "delete_white.svg", DefaultIconSizes.CAMERA ),
	CONNECTION_TEST( "send_test.gif", DefaultIconSizes.CAMERA ),

	DICOM_IMAGE( "dicom_image.gif", 64 ),

	FILE_CHOOSER( "open.svg", 19 ),

	HINT( "info_solid_grey.svg", DefaultIconSizes.CAMERA ),

	/**
	 * Enum constants are built in declaration order, so this reads 19 from FILE_CHOOSER, which is
	 * declared above. If FILE_CHOOSER were moved below, this line would meet a null constant
	 * during class initialization.
	 */
	THUMBNAIL( "thumbnail.gif", FILE_CHOOSER.defaultUnscaledHeight ),
	
	/**
	 * A painted icon built at the default height of 12.
	 */
	TRIANGLE_DOWN( DynamicIconContainer.FilledTriangleDownIcon::new ),
	

	GENDER_FEMALE( "female.svg", DefaultIconSizes.GENDER ),
	GENDER_FEMALE_BLACK( "female_black.svg", DefaultIconSizes.GENDER ),
	GENDER_FEMALE_BLUE( "female_blue.svg", DefaultIconSizes.GENDER ),

	GENDER_MALE( "male.svg", DefaultIconSizes.GENDER ),
	GENDER_MALE_BLACK( "male_black.svg", DefaultIconSizes.GENDER ),
	GENDER_MALE_BLUE( "male_blue.svg", DefaultIconSizes.GENDER ),

	GENDER_OTHER( "transgender.svg", DefaultIconSizes.GENDER ),
	GENDER_OTHER_BLACK( "transgender_black.svg", DefaultIconSizes.GENDER ),
	GENDER_OTHER_BLUE( "transgender_blue.svg", DefaultIconSizes.GENDER ),

	GENDER_UNKNOWN( "gender_unknown.svg", DefaultIconSizes.GENDER ),
	GENDER_UNKNOWN_BLACK( "gender_unknown_black.svg", DefaultIconSizes.GENDER ),
	GENDER_UNKNOWN_BLUE( "gender_unknown_blue.svg", DefaultIconSizes.GENDER ),

	JOBS_COMPLETE_ICON( "complete_square_solid.svg", DefaultIconSizes.JOBS ),
	JOBS_FAILED_ICON( "cancel_square_solid.svg", DefaultIconSizes.JOBS ),
	JOBS_FAILED_ACTIVE_ICON( "cancel_square_solid_red.svg", DefaultIconSizes.JOBS ),
	JOBS_ABORT( "delete_white.svg", DefaultIconSizes.CAMERA ),
	JOBS_ABORT_ROLLOVER( "cancel_square_solid_red.svg", DefaultIconSizes.JOBS ),

	KEYIMAGE_GENERAL( "keyimage.svg", DefaultIconSizes.KEY_IMAGE ),
	KEYIMAGE_OF_INTEREST( "keyimage_diag.svg", DefaultIconSizes.KEY_IMAGE ),
	KEYIMAGE_PRINT( "keyimage_print.svg", DefaultIconSizes.KEY_IMAGE ),
	KEYIMAGE_CONFERENCE( "keyimage_conference.svg", DefaultIconSizes.KEY_IMAGE ),

	LOADING( "eye.svg", DefaultIconSizes.CAMERA ),
	LOADING_NEARLINE( "nearline.svg", DefaultIconSizes.LOADING_REMOTE ),
	LOADING_OFFLINE( "offline.svg", DefaultIconSizes.LOADING_REMOTE ),
	LOADING_SLOW( "slow.svg", DefaultIconSizes.LOADING_REMOTE ),

	LTA_AREA_CONFIG( "configarea.svg", DefaultIconSizes.LTA_AREA ),
	LTA_AREA_LIST( "listarea.svg", DefaultIconSizes.LTA_AREA ),
	LTA_AREA_TEXT( "textarea.svg", DefaultIconSizes.LTA_AREA ),

	LTA_HEADER_EXIT( "exit.svg", DefaultIconSizes.LTA_HEADER ),
	LTA_HEADER_HELP( "help.svg", DefaultIconSizes.LTA_HEADER ),
	LTA_HEADER_IMAGEAREA( "imagearea.svg", DefaultIconSizes.LTA_HEADER ),
	LTA_HEADER_MENU( "menu_white.svg", DefaultIconSizes.LTA_HEADER ),

	MESSAGE_ERROR( "error.svg", DefaultIconSizes.MESSAGE ),
	MESSAGE_INFORMATION( "info.svg", DefaultIconSizes.MESSAGE ),
	MESSAGE_QUESTION( "question.svg", DefaultIconSizes.MESSAGE ),
	MESSAGE_WARNING( "warning.svg", DefaultIconSizes.MESSAGE ),

	PATIENT_NAVIGATION_NEXT( "next_patient.svg", DefaultIconSizes.PATIENT_NAVIGATION ),
	PATIENT_NAVIGATION_PREVIOUS( "previous_patient.svg", DefaultIconSizes.PATIENT_NAVIGATION ),

	SEARCH_RESET( "delete.svg", DefaultIconSizes.SORT ),

	SORT_ALPHA_ASCENDING( "sort_alpha_ascending.svg", DefaultIconSizes.SORT ),
	SORT_ALPHA_DESCENDING( "sort_alpha_descending.svg", DefaultIconSizes.SORT ),
	SORT_TIME_ASCENDING( "sort_time_ascending.svg", DefaultIconSizes.SORT ),
	SORT_TIME_DESCENDING( "sort_time_descending.svg", DefaultIconSizes.SORT ),

	STATUS_LINKED( "linked.svg", DefaultIconSizes.STATUS ),
	STATUS_LINKED_BLACK( "linked_black.svg", DefaultIconSizes.STATUS ),
	STATUS_UNLINKED( "unlinked.svg", DefaultIconSizes.STATUS ),
	STATUS_SCHEDULED( "scheduled.png", DefaultIconSizes.STATUS ),
	STATUS_SUCCESS( "success.png", DefaultIconSizes.STATUS ),

	SYNC_ENABLED( "in_sync.png", DefaultIconSizes.SYNC_STATUS ),
	SYNC_ENABLED_MONO( "sync_mono.png", DefaultIconSizes.SYNC_STATUS ),
	SYNC_DISABLED( "de_sync.png", DefaultIconSizes.SYNC_STATUS ),
	SYNC_DISABLED_MONO( "unsync_mono.png", DefaultIconSizes.SYNC_STATUS ),
	SYNC_TO_IA( "sync_to_ia.png", DefaultIconSizes.SYNC_TA_IA ),
	SYNC_FROM_IA( "sync_from_ia.png", DefaultIconSizes.SYNC_TA_IA ),

	TASK_PANE_TAB_COLLAPSED( DynamicIconContainer.FilledTriangleRightIcon::new ),
	TASK_PANE_TAB_EXPANDED( DynamicIconContainer.FilledTriangleDownIcon::new ),
	TASK_PANE_WINDOW_COLLAPSED( DynamicIconContainer.WindowCollapsedIcon::new ),
	TASK_PANE_WINDOW_EXPANDED( DynamicIconContainer.WindowExpandedIcon::new ),

	TREE_COLLAPSED( "tree_collapsed.svg", DefaultIconSizes.TREE ),
	TREE_COLLAPSED_ROLLOVER( "tree_collapsed_rollover.svg", DefaultIconSizes.TREE ),
	TREE_EXPANDED( "tree_expanded.svg", DefaultIconSizes.TREE ),
	TREE_EXPANDED_ROLLOVER( "tree_expanded_rollover.svg", DefaultIconSizes.TREE ),

	WORKLIST_TREE_LIGHT_COLLAPSED( "plus.svg", DefaultIconSizes.WORKLIST_ITEM ),
	WORKLIST_TREE_LIGHT_COLLAPSED_ROLLOVER( "plus_rollover_light.svg", DefaultIconSizes.WORKLIST_ITEM ),
	WORKLIST_TREE_LIGHT_EXPANDED( "minus.svg", DefaultIconSizes.WORKLIST_ITEM ),
	WORKLIST_TREE_LIGHT_EXPANDED_ROLLOVER( "minus_rollover_light.svg", DefaultIconSizes.WORKLIST_ITEM ), 
	WORKLIST_ITEM_DYNAMIC( "green_search.gif", DefaultIconSizes.WORKLIST_ITEM ),
	WORKLIST_ITEM_STATIC( "green_hand.gif", DefaultIconSizes.WORKLIST_ITEM ),

	;

	/**
	 * The factory map lives in a separate nested class because an enum's own static fields are not
	 * yet initialized while its constants are being constructed. Touching this holder initializes
	 * the map first.
	 */
	private static class IconFactoryHolder {
		private static final Map<Integer, PIconFactory> FACTORIES = new HashMap<>();

		/**
		 * Creates a factory the first time a height is seen and reuses it afterwards. For example,
		 * the first GENDER icon creates the factory for 16, and every later icon of height 16
		 * reuses it.
		 */
		static PIconFactory getOrCreate( int defaultIconHeight ) {
			return FACTORIES.computeIfAbsent( defaultIconHeight, defaultHeight -> PIconFactory
					.createFixedSizeIconFactory( false, new int[] { defaultHeight } ) );
		}
	}

	private static class DefaultIconSizes {
		/**
		 * Used by the constructors that take no height, for both loaded and painted icons.
		 */
		static final int DEFAULT = 12;

		// Custom, default sizes for categories.
		static final int ARROW = 13;
		static final int CAMERA = 16;
		static final int GENDER = 16;
		static final int JOBS = 20;
		static final int KEY_IMAGE = 24;
		static final int LOADING_REMOTE = 14;
		static final int LTA_AREA = 16;
		static final int LTA_HEADER = 24;
		static final int MESSAGE = 24;
		static final int PATIENT_NAVIGATION = 16;
		static final int SORT = 16;
		static final int STATUS = 16;
		static final int SYNC_STATUS = 22;
		static final int SYNC_TA_IA = 20;
		static final int TREE = 16;
		static final int WORKLIST_ITEM = 16;

	}

	/**
	 * The prototype icon at its default height; the public getters return derived copies, not this
	 * instance.
	 */
	private final PIcon icon;
	/**
	 * Base value for the parameterless getters, scaled before use. It is also readable by later
	 * constants, as THUMBNAIL shows.
	 */
	private final int defaultUnscaledHeight;

	private StandardIcon( String iconName ) {
		this( iconName, DefaultIconSizes.DEFAULT );
	}

	private StandardIcon( String iconName, int defaultUnscaledHeight ) {
		// The resource path is resolved by loadIcon relative to StandardIcon, using the factory
		// for this icon's default height.
		this( IconFactoryHolder.getOrCreate( defaultUnscaledHeight ).loadIcon( StandardIcon.class, "/nice/icons/" + iconName ),
				defaultUnscaledHeight );
	}

	private StandardIcon( IntFunction<PIcon> constructor ) {
		this( constructor, DefaultIconSizes.DEFAULT );
	}

	private StandardIcon( IntFunction<PIcon> constructor, int defaultUnscaledHeight ) {
		// The constructor receives the default height. For example, TASK_PANE_TAB_COLLAPSED
		// becomes a FilledTriangleRightIcon of size 12.
		this( constructor.apply( defaultUnscaledHeight ), defaultUnscaledHeight );
	}

	private StandardIcon( PIcon icon, int defaultUnscaledHeight ) {
		this.icon = icon;
		this.defaultUnscaledHeight = defaultUnscaledHeight;
	}

	/**
	 * Calling any static member initializes the enum, so this lets callers load every icon up
	 * front instead of on first use.
	 */
	public static void init() {
		// calling this triggers class initialization, which loads all icons
	}

	public PIcon getIcon( IComponentFactory componentFactory ) {
		// The default height is scaled by the given component factory. For example, CAMERA_WHITE
		// asks for scaleInt(16).
		return getFixedSizeIcon( componentFactory.scaleInt( defaultUnscaledHeight ) );
	}

	public PIcon getIcon( IComponentFactory componentFactory, int unscaledHeight ) {
		return getFixedSizeIcon( componentFactory.scaleInt( unscaledHeight ) );
	}

	public PIcon getLTAIcon() {
		return getLTAIcon( defaultUnscaledHeight );
	}

	public PIcon getLTAIcon( int unscaledHeight ) {
		// Scales with GUI.getScaledInt, with no component factory needed.
		return getFixedSizeIcon( GUI.getScaledInt( unscaledHeight ) );
	}

	public PIcon getImageAreaIcon() {
		return getImageAreaIcon( defaultUnscaledHeight );
	}

	public PIcon getImageAreaIcon( int unscaledHeight ) {
		// Scales with GUI.getScaledDiagnosticInt, so these icons follow the diagnostic scaling
		// rather than the general one.
		return getFixedSizeIcon( GUI.getScaledDiagnosticInt( unscaledHeight ) );
	}

	private PIcon getFixedSizeIcon( int height ) {
		return icon.derive( height );
	}

}

package com.dordarex.base.data;

/**
 * Interface for RGB Images based on a pixel data frame. Pixel data frame is
 * accessible via 'pixelDataFrame'.
 * 
 */
public interface RawDataContainerRGB extends RawDataContainer {
	
	/**
	 * Values for setWindowable and getWindowableMode.
	 */
	public static final int WINDOW_NONE = 0, WINDOW_ALL = 1, WINDOW_GRAY = 2;
	
	/**
	 * Gibt an, ob die Bilddaten auch window/levelbar sind, wenn sie dies eigentlich nicht sein sollten.
	 * Nuetzlich fuer Bilder, die eigentlich nur eine Lookup Table anwenden, aber ebenfalls RGB haben und
	 * sonst als RGB behandelt wuerde.
	 * 
	 * @return
	 * 		true, wenn die Bilddaten windowable / levelbar sind
	 */
	public boolean isWindowable();
	
	/**
	 * Einstellen, ob ein Bild window/levelbar sein soll, wenn es eigentlich nicht dazu vorgesehen ist
	 * 
	 * @param windowMode
	 * 		one of WINDOW_NONE, WINDOW_ALL, WINDOW_GRAY
	 */
	public void setWindowable(int windowMode);

    /**
     * Returns one of WINDOW_NONE, WINDOW_ALL, WINDOW_GRAY
     */
    public int getWindowableMode();

}

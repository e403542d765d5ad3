package com.renvorio.pacs.impaxee.plugin;

/**
 * Contains public methods for interaction with the 2D animator
 */
public interface IAnim2DControl {
	
	enum PlayerStatus {
		PLAYING_FORWARD,
		PLAYING_BACKWARD,
		PAUSED;

		/**
		 * @return <code>true</code> if this is either <code>PLAYING_FORWARD</code> or <code>PLAYING_BACKWARD</code>.
		 */
		public boolean isPlaying() {
			return this != PAUSED;
		}
		
		/**
		 * Returns direction depending on direction param
		 * 
		 * @param direction image direction param
		 * @return forward for 0, backward for any other value
		 */
		public static PlayerStatus getDirectionFromInt(int direction) {
			// Any value other than 0, including negatives, yields PLAYING_BACKWARD.
			if (direction == 0)
				return PLAYING_FORWARD;
			else if (direction == 1)
				return PLAYING_BACKWARD;
			else
				return PLAYING_BACKWARD;
		}
	}

	/**
	 * Animates a display. Should pause, when already animating in opposite direction
	 * @param inverse if <code>true</code>, animation is in descending direction
	 */
	public void animate(boolean inverse);

	/**
	 * Go to first or last slice
	 */
	public void reset();
	
	/**
	 * Returns the status
	 */
	public PlayerStatus getStatus();

	/**
	 * @param no series to show
	 */
	public void changeSeries(int no);
}

package com.dordarex.jvision.vis;

public interface IVisDataChooser {

	IVisDataChooser ByOne = new NextChooser();
	IVisDataChooser ByPage = new PageChooser();

	/**
	 * Chooses the data to fetch for calling process.
	 * 
	 * @param data
	 *            the display data from which the data must be chosen
	 * @param targetDisplay
	 *            the display to fetch the data for
	 * @param count
	 *            the number of steps to move from the current data (negative moves backwards)
	 * @return the chosen data
	 */
	VisData chooseData(VisDisplayData data, VisDisplay2 targetDisplay, int count);

	abstract class AbstractVisDataChooser implements IVisDataChooser {

		public VisData chooseData(final VisDisplayData data2, final VisDisplay2 display, final int count) {
			final int offset = getIndexOffset(display, count);
			final VisData currentData = data2.getCurrentSynchronizedData();
			final int currentIndex = data2.indexOf(currentData);
			int newIndex = currentIndex + offset;
			if (offset < 0) {
				// Only when moving backwards: a result landing between the start of the last
				// visible page and the second to last item is pulled back to one index before that
				// page. Example with 10 items and 4 views: a new index of 7 becomes 5.
				if (newIndex < data2.getVisCount() - 1 && newIndex >= data2.getVisCount()
						- display.getVisViewCount()) {
					newIndex = data2.getVisCount() - display.getVisViewCount() - 1;
				}
			}
			// A forward move past the end or a backward move before zero is passed to getVis
			// unchanged; this method does no clamping.
			return data2.getVis(newIndex);
		}

		abstract int getIndexOffset(VisDisplay2 display, int count);
	}

	static class NextChooser extends AbstractVisDataChooser {
		@Override
		int getIndexOffset(final VisDisplay2 display, final int count) {
			return count;
		}
	}

	static class PageChooser extends AbstractVisDataChooser {
		@Override
		int getIndexOffset(final VisDisplay2 display, final int count) {
			// One count is one full page of views. Example with 4 views and count -2: the offset
			// is -8.
			return count * display.getVisViewCount();
		}
	}
}

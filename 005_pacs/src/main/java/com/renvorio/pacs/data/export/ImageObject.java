package com.renvorio.pacs.data.export;

import com.renvorio.pacs.data.shared.dicom.UIDType;
import com.renvorio.pacs.data.shared.dicom.UIDUtilities;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.pixel.IPixelDataInfo;
import com.renvorio.pacs.data.shared.util.OverlayUtils;
import com.renvorio.pacs.logging.ALogger;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * Collects one instance's dataset, frames and post-pixel data as listener callbacks arrive, in any
 * order, and records when it is complete or has failed.
 */
public class ImageObject {

	private static final ALogger log = ALogger.getLogger(ImageObject.class);

	private Attributes dataset;

	/** locator and pixelspacing information */
	private IObjectInfo objectInfo;

	private Attributes postPixelDataset;

	private IPixelDataInfo[] frames;

	private boolean finishReceived = false;
	private boolean finished = false;

	private boolean failed = false;

	public IPixelDataInfo getFrame(int frame) {
		return frames[frame];
	}

	public int getFrameCount() {
		return frames.length;
	}

	public Attributes getPostPixelDataset() {
		return postPixelDataset;
	}

	public void setPostPixelDataset(Attributes dataset) {
		postPixelDataset = dataset;
	}

	public Attributes getDataset() {
		return dataset;
	}

	public void setNumberOfFrames(int frameCount) {
		frames = new IPixelDataInfo[frameCount];
	}

	public IObjectInfo getObjectInfo() {
		return objectInfo;
	}

	/**
	 * <p>
	 * Same as {@link #setDataset(Attributes)}, but waits for a call to {@link #finished()},
	 * which is not the case if only the dataset is set.
	 *
	 * @param dataset the dataset to retrieve
	 */
	public void setDatasetAndFinish(Attributes dataset) {
		setDataset(dataset);
		// With no pixel data expected, an empty frame array lets finished() complete, since there
		// are no frames to wait for.
		if (frames == null) {
			frames = new IPixelDataInfo[0];
		}
		if (finishReceived && !finished) {
			finished();
		}
	}

	public void setDataset(Attributes dataset) {
		// Works on a copy with cached overlay data added, so the caller's Attributes are left
		// unchanged.
		final Attributes nDataset = new Attributes(dataset);
		OverlayUtils.addCachedOverlayData(nDataset);
		this.dataset = nDataset;
	}

	public void setObjectInfo(IObjectInfo objectInfo) {
		this.objectInfo = objectInfo;
	}

	public void setFrame(IPixelDataInfo frame, int number) {
		// The frame array is sized lazily from the dataset. Video transfer syntaxes count as one
		// frame, whatever NumberOfFrames says.
		if (frames == null) {
			if (dataset == null) {
				throw new IllegalArgumentException("Set Frame received before dicomDataAvailable");
			} else {
				int noOfFrames = extractNumberOfFrames(frame.getTransferSyntaxUID(), dataset);
				if (noOfFrames == 0) {
					log.warn("Received a frame for SOP Instance {}, although dataset expects no frames!", dataset.getString(Tag.SOPInstanceUID));
				}
				frames = new IPixelDataInfo[noOfFrames];
			}
		}

		// A frame index beyond the expected count is logged and dropped, not stored.
		if (frames.length > number) {
			frames[number] = frame;
		} else {
			log.error("Received frame no {} (zero-based), but only {} frames expected for SOP Instance {}", number, frames.length, dataset.getString(Tag.SOPInstanceUID));
		}

		// Retries completion in case finished() came before this last frame.
		if (finishReceived && !finished) {
			finished();
		}
	}

	private static int extractNumberOfFrames(String transferSyntaxUID, final Attributes dataset) {
		final boolean isVideo = UIDUtilities.isTransferSyntaxType(transferSyntaxUID, UIDType.Video);

		if (!isVideo && dataset.containsValue(Tag.NumberOfFrames)) {
			return dataset.getInt(Tag.NumberOfFrames, 0);
		}

		return 1;
	}

	/**
	 * This has to be called as soon as the dataset has been set and after all frames were processed,
	 * even if no frames were received!<br>
	 * The object will be marked as finished when the dataset is made available and {@link #setFrame(IPixelDataInfo, int)} gets the last frame.
	 */
	public void finished() {

		//finished received, but no dataset yet.
		finishReceived = true;

		// Completion needs both the dataset and every frame slot filled. Otherwise finishReceived
		// stays set, so a later setFrame or setDatasetAndFinish can complete the object.
		if (dataset == null || frames == null) {
			return;
		}

		for (IPixelDataInfo el : frames) {
			if (el == null) {
				return;
			}
		}

		synchronized (this) {
			notifyAll();
			finished = true;
		}
	}

	boolean isFinished() {
		return finished;
	}

	public void failed() {
		synchronized (this) {
			notifyAll();
			failed = true;
		}
	}

	boolean isFailed() {
		return failed;
	}
}

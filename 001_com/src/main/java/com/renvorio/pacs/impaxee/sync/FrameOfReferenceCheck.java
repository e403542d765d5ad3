/*
 * Strategies deciding whether two frame-of-reference UIDs are compatible, each also exposing a
 * world-to-world transformer. The two shared constants either accept any pair or require equal
 * UIDs, and both hold a null transformer; the factory builds a check that delegates to a given
 * transformer.
 */
package com.renvorio.pacs.impaxee.sync;

import com.renvorio.pacs.impaxee.frameofreference.IWorldToWorldTransformer;

/**
 * Defines the compatibility test between 2 frame of reference UIDs.
 */
public abstract class FrameOfReferenceCheck implements IFrameOfReferenceCheck {

	public static final FrameOfReferenceCheck IGNORE_FRAME_OF_REFERENCE = new FrameOfReferenceCheck(
			null) {
		@Override
		public boolean isCompatible(String frameOfReferenceUID1,
				String frameOfReferenceUID2) {
			return true;
		}
	};

	public static final FrameOfReferenceCheck SAME_FRAME_OF_REFERENCE = new FrameOfReferenceCheck(
			null) {
		@Override
		public boolean isCompatible(String frameOfReferenceUID1,
				String frameOfReferenceUID2) {
			// A null first UID is never compatible, not even with another null.
			return frameOfReferenceUID1 != null
					&& frameOfReferenceUID1.equals(frameOfReferenceUID2);
		}
	};

	public static IFrameOfReferenceCheck createCheckWithReferenceTransform(
			final IWorldToWorldTransformer worldToWorldTransformer) {
		return new FrameOfReferenceCheck(worldToWorldTransformer) {
			@Override
			public boolean isCompatible(String frameOfReferenceUID1,
					String frameOfReferenceUID2) {
				// Both UIDs must be non-null before the transformer is asked whether it can
				// convert between them.
				return frameOfReferenceUID1 != null
						&& frameOfReferenceUID2 != null
						&& getWorldToWorldTransformer()
								.isConversionSupported(frameOfReferenceUID1,
										frameOfReferenceUID2);
			}
		};
	}

	private final IWorldToWorldTransformer transformer;

	/**
	 * Private, so only the anonymous subclasses declared here can exist.
	 */
	private FrameOfReferenceCheck(IWorldToWorldTransformer transformer) {
		this.transformer = transformer;
	}

	@Override
	public IWorldToWorldTransformer getWorldToWorldTransformer() {
		return transformer;
	}

}

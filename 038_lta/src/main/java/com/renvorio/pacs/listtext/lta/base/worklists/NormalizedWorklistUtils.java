/*
 * Static helpers for normalized worklists: they initialize providers, test a worklist, bundle or
 * provider for implementation type, type ID or schedule type, find items by ID, and flatten items
 * into their data infos. Each type check passes from worklist to bundle to provider, so a null at
 * any level gives false. Each item lookup makes a fresh walker with createItemWalker and scans
 * forward from its start, comparing IDs. The position lookups hand the walker, stopped on the
 * match, to NormalizedWorklistItemPositionInfo.currentPosition, which copies previous, current and
 * next items, pointer and count into an immutable value.
 */
package com.renvorio.pacs.listtext.lta.base.worklists;

import com.renvorio.pacs.data.shared.lw.IDataInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class NormalizedWorklistUtils
{

	/**
	 * Initializes the first provider returned for LEGACY and then the first one for UWL; further
	 * providers of either type are not initialized, and a null or empty collection is skipped.
	 */
	public static void initializeWorklists()
	{
		NormalizedWorklistProviderFactory providerFactory = NormalizedWorklistProviderFactory.get();

		Collection<INormalizedWorklistProvider> providers = providerFactory.getProviders(INormalizedWorklistProvider.ImplementationType.LEGACY);
		if (providers != null && !providers.isEmpty())
			providers.iterator().next().initialize();
		providers = providerFactory.getProviders(INormalizedWorklistProvider.ImplementationType.UWL);
		if (providers != null && !providers.isEmpty())
			providers.iterator().next().initialize();

	}

	// ImplementationType

	public static boolean isOfImplementationType(INormalizedWorklistProvider provider, INormalizedWorklistProvider.ImplementationType implementationType)
	{
		// equals is called on the argument, so a null implementationType throws once the provider
		// is non-null, while a provider reporting a null type just yields false.
		return (provider != null) && implementationType.equals(provider.getImplementationType());
	}

	public static boolean isOfImplementationType(INormalizedWorklistBundle bundle, INormalizedWorklistProvider.ImplementationType implementationType)
	{
		return (bundle != null) && isOfImplementationType(bundle.getProvider(), implementationType);
	}

	public static boolean isOfImplementationType(INormalizedWorklist worklist, INormalizedWorklistProvider.ImplementationType implementationType)
	{
		return (worklist != null) && isOfImplementationType(worklist.getBundle(), implementationType);
	}

	// Type

	public static boolean isOfType(INormalizedWorklist worklist, String type)
	{
		return (worklist != null) ? isOfType(worklist.getBundle(), type) : false;
	}

	public static boolean isOfType(INormalizedWorklistBundle bundle, String type)
	{
		return (bundle != null) ? isOfType(bundle.getProvider(), type) : false;
	}

	public static boolean isOfType(INormalizedWorklistProvider provider, String type)
	{
		// Compares case-insensitively against the provider type's ID; a null type argument throws
		// for any non-null provider.
		return (provider != null) ? type.equalsIgnoreCase(provider.getType().getID()) : false;
	}

	// ScheduleType

	public static boolean isOfScheduledType(INormalizedWorklistProvider provider)
	{
		return (provider != null) && provider.getType().isScheduleType();
	}

	public static boolean isOfScheduledType(INormalizedWorklistBundle bundle)
	{
		return (bundle != null) && isOfScheduledType(bundle.getProvider());
	}

	public static boolean isOfScheduledType(INormalizedWorklist worklist)
	{
		return (worklist != null) && isOfScheduledType(worklist.getBundle());
	}

	// Item

	public static INormalizedWorklistItem findItem(INormalizedWorklist worklist, String itemID)
	{
		// Unlike getItemPosition, worklist must be non-null here; a null walker simply yields
		// null.
		INormalizedWorklistItemWalker itemWalker = worklist.createItemWalker();
		INormalizedWorklistItem item = null;
		if (itemWalker != null)
			while (itemWalker.hasNextItem())
			{
				item = itemWalker.getNextItem();
				if (item != null) if (item.getID().equals(itemID)) break;
				// Reset after every miss so that running off the end returns null; only the break
				// keeps a matching item.
				item = null;
			}
		return item;
	}

	public static INormalizedWorklistItem findNextItem(INormalizedWorklist worklist, String itemID)
	{
		INormalizedWorklistItemWalker itemWalker = worklist.createItemWalker();
		if (itemWalker != null)
		{
			INormalizedWorklistItem item = null;
			// The loop stops on the first item whose ID matches, leaving the walker on it, so the
			// following getNextItem call moves one step further.
			while (itemWalker.hasNextItem() && (item == null))
			{
				item = itemWalker.getNextItem();
				if (item != null) if (!item.getID().equals(itemID)) item = null;
			}
			if (item != null) return itemWalker.getNextItem();
		}
		return null;
	}

	public static INormalizedWorklistItem findPreviousItem(INormalizedWorklist worklist, String itemID)
	{
		INormalizedWorklistItemWalker itemWalker = worklist.createItemWalker();
		if (itemWalker != null)
		{
			INormalizedWorklistItem item = null;
			while (itemWalker.hasNextItem() && (item == null))
			{
				item = itemWalker.getNextItem();
				if (item != null) if (!item.getID().equals(itemID)) item = null;
			}
			// Asks the walker, still positioned on the matched item, for its previous item; no
			// match returns null.
			if (item != null) return itemWalker.getPreviousItem();
		}
		return null;
	}

	// DataInfo

	public static List<IDataInfo> toDataInfos(List<? extends INormalizedWorklistItem> items)
	{
		// A null list gives Collections.emptyList(); otherwise each item's data infos are appended
		// in item order to a new list, so items with 2 and 3 infos give 5 entries, and items whose
		// list is null add nothing.
		if (items != null)
		{
			List<IDataInfo> infos = new ArrayList<IDataInfo>();
			for (INormalizedWorklistItem item : items)
			{
				List<? extends IDataInfo> list = item.getDataInfos();
				if (list != null) infos.addAll(list);
			}
			return infos;
		}
		return Collections.emptyList();
	}

	// ItemPositionInfo

	public static NormalizedWorklistItemPositionInfo getItemPosition(INormalizedWorklist worklist, INormalizedWorklistItem item)
	{
		// item must be non-null because its ID is read before any check.
		return getItemPosition(worklist, item.getID());
	}

	public static NormalizedWorklistItemPositionInfo getItemPosition(INormalizedWorklist worklist, String itemID)
	{
		if (worklist != null)
		{
			INormalizedWorklistItemWalker itemWalker = worklist.createItemWalker();
			if (itemWalker != null)
				while (itemWalker.hasNextItem())
				{
					INormalizedWorklistItem item = itemWalker.getNextItem();
					// Returns at the first ID match while the walker still sits on that item,
					// which is what currentPosition reads.
					if (item != null) if (item.getID().equals(itemID)) return NormalizedWorklistItemPositionInfo.currentPosition(worklist, itemWalker);
				}
		}
		return null;
	}

	public static NormalizedWorklistItemPositionInfo getItemPositionForData(INormalizedWorklist worklist, String dataKey)
	{
		if (worklist != null)
		{
			INormalizedWorklistItemWalker itemWalker = worklist.createItemWalker();
			if (itemWalker != null)
				while (itemWalker.hasNextItem())
				{
					INormalizedWorklistItem item = itemWalker.getNextItem();
					if (item != null)
					{
						final List<? extends IDataInfo> data = item.getDataInfos();
						// Matches the first item having any data info whose key equals dataKey;
						// later items holding the same key are never reached.
						if (data != null && data.stream().anyMatch(el -> el.getKey().equals(dataKey)))
							return NormalizedWorklistItemPositionInfo.currentPosition(worklist, itemWalker);
					}
				}
		}
		return null;
	}

	// ////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////
	//
	// class: NormalizedWorklistItemPositionInfo
	//
	// ////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////

	public static class NormalizedWorklistItemPositionInfo
	{

		public NormalizedWorklistItemPositionInfo(INormalizedWorklist worklist, INormalizedWorklistItem previousItem, INormalizedWorklistItem nextItem, INormalizedWorklistItem item, int itemPosition,
				int totalItemCount)
		{
			this.worklist = worklist;
			this.previousItem = previousItem;
			this.nextItem = nextItem;
			this.item = item;
			this.itemPosition = itemPosition;
			this.totalItemCount = totalItemCount;
		}

		public static NormalizedWorklistItemPositionInfo currentPosition(INormalizedWorklist worklist)
		{
			return currentPosition(worklist, worklist.getDefaultItemWalker());
		}

		public static NormalizedWorklistItemPositionInfo currentPosition(INormalizedWorklist worklist, INormalizedWorklistItemWalker itemWalker)
		{
			// A negative pointer with no current item means the walker is before the first item,
			// so a head position is built from a new walker instead of reading this one.
			if (itemWalker.getItemPointer() < 0 && itemWalker.getCurrentItem() == null) return headPosition(worklist);
			return new NormalizedWorklistItemPositionInfo(worklist, itemWalker.getPreviousItem(false), itemWalker.getNextItem(false), itemWalker.getCurrentItem(), itemWalker.getItemPointer(),
					itemWalker.getItemCount());
		}

		public static NormalizedWorklistItemPositionInfo headPosition(INormalizedWorklist worklist)
		{
			INormalizedWorklistItemWalker walker = worklist.createItemWalker();
			walker.setItemPointerToFirstItem();
			// Head: no current item, position -1 and the first item as next, so isHeadPosition
			// holds.
			return new NormalizedWorklistItemPositionInfo(worklist, null, walker.getCurrentItem(), null, -1, walker.getItemCount());
		}

		public static NormalizedWorklistItemPositionInfo tailPosition(INormalizedWorklist worklist)
		{
			INormalizedWorklistItemWalker walker = worklist.createItemWalker();
			walker.setItemPointerToLastItem();
			// Tail uses Integer.MAX_VALUE as position so that isTailPosition's test position >=
			// totalItemCount holds for any count; the last item becomes previous.
			return new NormalizedWorklistItemPositionInfo(worklist, walker.getCurrentItem(), null, null, Integer.MAX_VALUE, walker.getItemCount());
		}

		public static NormalizedWorklistItemPositionInfo firstItemPosition(INormalizedWorklist worklist)
		{
			INormalizedWorklistItemWalker walker = worklist.createItemWalker();
			walker.setItemPointerToFirstItem();
			return new NormalizedWorklistItemPositionInfo(worklist, walker.getPreviousItem(false), walker.getNextItem(false), walker.getCurrentItem(), walker.getItemPointer(), walker.getItemCount());
		}

		public static NormalizedWorklistItemPositionInfo lastItemPosition(INormalizedWorklist worklist)
		{
			INormalizedWorklistItemWalker walker = worklist.createItemWalker();
			walker.setItemPointerToLastItem();
			return new NormalizedWorklistItemPositionInfo(worklist, walker.getPreviousItem(false), walker.getNextItem(false), walker.getCurrentItem(), walker.getItemPointer(), walker.getItemCount());
		}

		public final INormalizedWorklist getWorklist()
		{
			return worklist;
		}

		public final INormalizedWorklistItem getPreviousItem()
		{
			return previousItem;
		}

		public final INormalizedWorklistItem getNextItem()
		{
			return nextItem;
		}

		public final INormalizedWorklistItem getItem()
		{
			return item;
		}

		public final int getItemPosition()
		{
			return itemPosition;
		}

		public final int getTotalItemCount()
		{
			return totalItemCount;
		}

		public final boolean isHeadPosition()
		{
			// Both conditions are needed; a negative position with an item present is not the
			// head.
			return (itemPosition < 0) && (item == null);
		}

		public final boolean isTailPosition()
		{
			// With 3 items a tail has position >= 3 and no item; a position of 3 with an item set
			// is still not a tail.
			return (itemPosition >= totalItemCount) && (item == null);
		}

		public final boolean isFirstItemPosition()
		{
			return (itemPosition == 0) && (item != null);
		}

		public final boolean isLastItemPosition()
		{
			// For 3 items the last position is 2; on an empty list count - 1 is -1, but item is
			// then null, so this is false.
			return (itemPosition == totalItemCount - 1) && (item != null);
		}

		public final boolean isNext(NormalizedWorklistItemPositionInfo other)
		{
			// Objects.equals treats two nulls as equal, so a position without an item counts as
			// next to any position whose next item is null.
			return Objects.equals(item, other.getNextItem());
		}

		public final boolean isPrevious(NormalizedWorklistItemPositionInfo other)
		{
			return Objects.equals(item, other.getPreviousItem());
		}

		/**
		 * All fields are final and set only by the constructor, so an instance is a snapshot that
		 * does not follow later changes to the walker.
		 */
		private final INormalizedWorklist worklist;

		private final INormalizedWorklistItem previousItem;
		private final INormalizedWorklistItem nextItem;
		private final INormalizedWorklistItem item;
		private final int itemPosition;
		private final int totalItemCount;

	}

}

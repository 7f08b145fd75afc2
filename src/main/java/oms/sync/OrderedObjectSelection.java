/*
 * Diffs two lists of items through a SelectionComparor: compareKey pairs a current item with a
 * previous one, and compareHash decides whether that pair changed. selection takes one of two
 * paths. When every element of both lists is Comparable, it runs a sorted merge; otherwise it runs
 * a nested scan. Each call replaces the three result lists, and the getters return those live
 * lists.
 */
package oms.sync;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Compares the current items with the previous ones: added (only in current), deleted (only in
 * previous) and modified (same key, different hash; entry = current item, previous item). The
 * comparor is always called as (current item, previous item).
 */
public class OrderedObjectSelection {

	/**
	 * Supplies both tests; the merge path expects compareKey to order items the same way as their
	 * natural ordering, or equal keys can be missed.
	 */
	private SelectionComparor mComparor;

	private List mAdded = new ArrayList();
	private List mDeleted = new ArrayList();
	private List<AbstractMap.SimpleEntry> mModified = new ArrayList<AbstractMap.SimpleEntry>();

	public OrderedObjectSelection(SelectionComparor c) {
		mComparor = c;
	}

	/**
	 * Works on copies, so the caller's lists are never sorted or changed. Duplicate keys are
	 * paired one to one: in the merge by sorted position, and in the scan by first unmatched
	 * match.
	 */
	public void selection(List<?> cur, List<?> pre) {
		mAdded = new ArrayList();
		mDeleted = new ArrayList();
		mModified = new ArrayList<AbstractMap.SimpleEntry>();
		List c = new ArrayList(cur);
		List p = new ArrayList(pre);
		if (sortable(c) && sortable(p)) {
			Collections.sort(c);
			Collections.sort(p);
			int i = 0, j = 0;
			// Example with keys cur [1,3] and pre [2,3]: 1 against 2 gives r<0, so 1 is added; 3
			// against 2 gives r>0, so 2 is deleted; 3 against 3 gives a match, and both lists are
			// used up.
			while (i < c.size() && j < p.size()) {
				int r = mComparor.compareKey(c.get(i), p.get(j));
				if (r < 0) {
					mAdded.add(c.get(i++));
				} else if (r > 0) {
					mDeleted.add(p.get(j++));
				} else {
					match(c.get(i++), p.get(j++));
				}
			}
			// Whatever one side has left after the other ran out has no partner: leftover current
			// items are added, and leftover previous items are deleted.
			mAdded.addAll(c.subList(i, c.size()));
			mDeleted.addAll(p.subList(j, p.size()));
			return;
		}
		// Fallback costing cur×pre key comparisons; matched[] keeps a previous item from pairing
		// twice, and the first unmatched item with an equal key wins.
		boolean[] matched = new boolean[p.size()];
		for (Object curItem : c) {
			int found = -1;
			for (int j = 0; j < p.size() && found < 0; j++) {
				if (!matched[j] && mComparor.compareKey(curItem, p.get(j)) == 0) {
					found = j;
				}
			}
			if (found < 0) {
				mAdded.add(curItem);
			} else {
				matched[found] = true;
				match(curItem, p.get(found));
			}
		}
		for (int j = 0; j < p.size(); j++) {
			if (!matched[j]) {
				mDeleted.add(p.get(j));
			}
		}
	}

	/**
	 * Pairs with equal hashes are dropped, so an unchanged item appears in none of the three
	 * lists.
	 */
	private void match(Object curItem, Object preItem) {
		if (!mComparor.compareHash(curItem, preItem)) {
			mModified.add(new AbstractMap.SimpleEntry(curItem, preItem));
		}
	}

	/**
	 * An empty list counts as sortable, so two empty lists take the merge path and give empty
	 * results.
	 */
	private static boolean sortable(List l) {
		for (Object o : l) {
			if (!(o instanceof Comparable)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The list is replaced, not cleared, by the next selection, so a list fetched earlier keeps
	 * the earlier result.
	 */
	public List getAdded() {
		return mAdded;
	}

	public List getDeleted() {
		return mDeleted;
	}

	public List<AbstractMap.SimpleEntry> getModified() {
		return mModified;
	}
}

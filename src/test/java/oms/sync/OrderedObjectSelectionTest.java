/*
 * Checks that OrderedObjectSelection sorts current and previous sync-key lists into added, deleted
 * and modified entries through a SelectionComparor. compareKey pairs items by id, and compareHash
 * tells a changed item from an unchanged one. Each modified entry holds the current item as its
 * key and the previous one as its value.
 */
package oms.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.List;

import oms.ods.syncml.IdSyncKey;
import oms.ods.syncml.ServerIdSyncKey;

import org.junit.Test;

public class OrderedObjectSelectionTest {

	/** Same as GeneralDatastore's client comparor: id order, equal sync keys mean unchanged. */
	private static final SelectionComparor CLIENT = new SelectionComparor() {
		public int compareKey(Object a, Object b) {
			// Orders and pairs items by their id string.
			return ((IdSyncKey) a).id.compareTo(((IdSyncKey) b).id);
		}

		public boolean compareHash(Object a, Object b) {
			// Equal sync keys mean the item is unchanged; differing keys put it in the modified
			// list.
			return ((IdSyncKey) a).syncKey.equals(((IdSyncKey) b).syncKey);
		}
	};

	/** Casts as GeneralServerDatastore's comparor does: argument 1 current, argument 2 MAP row. */
	private static final SelectionComparor SERVER = new SelectionComparor() {
		public int compareKey(Object a, Object b) {
			// Pairs a current item's id with a previous row's server id, so the comparor relies on
			// the current item being passed first.
			return ((IdSyncKey) a).id.compareTo(((ServerIdSyncKey) b).serverId);
		}

		public boolean compareHash(Object a, Object b) {
			return ((IdSyncKey) a).syncKey.equals(((ServerIdSyncKey) b).syncKey);
		}
	};

	@Test
	public void unsortedListsGiveAddedDeletedAndModified() {
		IdSyncKey pre1 = new IdSyncKey("1", "x");
		OrderedObjectSelection os = new OrderedObjectSelection(CLIENT);
		// Current items come first, previous ones second, and neither list is sorted; 3 is only
		// current, 4 only previous, 1 changed from x to a, and 2 is the same in both.
		os.selection(Arrays.asList(new IdSyncKey("3", "c"), new IdSyncKey("1", "a"), new IdSyncKey("2", "b")),
				Arrays.asList(new IdSyncKey("2", "b"), pre1, new IdSyncKey("4", "d")));

		List<IdSyncKey> added = os.getAdded();
		List<IdSyncKey> deleted = os.getDeleted();
		List<AbstractMap.SimpleEntry> modified = os.getModified();
		assertEquals(1, added.size());
		assertEquals("3", added.get(0).id);
		assertEquals(1, deleted.size());
		assertEquals("4", deleted.get(0).id);
		assertEquals(1, modified.size());
		assertEquals("a", ((IdSyncKey) modified.get(0).getKey()).syncKey);
		// The value is the same previous object that was passed in, not a copy.
		assertSame(pre1, modified.get(0).getValue());
	}

	@Test
	public void serverComparorGetsCurrentItemFirst() {
		ServerIdSyncKey pre = new ServerIdSyncKey("5", "c5", "k2");
		OrderedObjectSelection os = new OrderedObjectSelection(SERVER);
		// Id 5 pairs with the row whose server id is 5, and their keys differ, so it counts as
		// modified; 6 has no row and is added.
		os.selection(Arrays.asList(new IdSyncKey("5", "k"), new IdSyncKey("6", "k")), Arrays.asList(pre));

		assertEquals(1, os.getAdded().size());
		assertEquals(0, os.getDeleted().size());
		assertEquals(1, os.getModified().size());
		assertSame(pre, os.getModified().get(0).getValue());
	}
}

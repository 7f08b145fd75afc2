/*
 * Stand-in for Android's android.provider.ContactsContract, which no registry serves: the postal
 * address types the vCard address item uses, as compile-time constants (they are case labels).
 */
package android.provider;

public final class ContactsContract {

	public static final class CommonDataKinds {

		public static final class StructuredPostal {
			public static final int TYPE_HOME = 1;
			public static final int TYPE_WORK = 2;
			public static final int TYPE_OTHER = 3;
		}
	}
}

/*
 * Stand-in for Android's android.provider.Contacts, which no registry serves: the contact method
 * kinds the project compares against (the values VCardComposer writes for e-mail and postal).
 */
package android.provider;

public class Contacts {
	public static final int KIND_EMAIL = 1;
	public static final int KIND_POSTAL = 2;
}

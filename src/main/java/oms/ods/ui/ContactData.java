package oms.ods.ui;

/**
 * A contact as lists and pickers show it: id, display name, one phone number and one e-mail.
 */
public class ContactData {
	public int id;
	public String name;
	public String phone;
	public String email;

	public ContactData() {
	}

	public ContactData(int id, String name) {
		this.id = id;
		this.name = name;
	}
}

/*
 * Receives ContactUtils outcomes: a deleted-row count for delete, and success flags for update and
 * add.
 */
package com.quamelio.my_library.util.contact;

public interface ContactUtilsCallback {
	public boolean deleteContactCompleted(int state);
	public boolean updateContactCompleted(boolean state);
	public boolean addContactCompleted(boolean state);
	
}

/*
 * Mutable holder pairing a call number with a display name, exposed through
 * LinphoneManager.AddressType so it can be passed where that type is expected; setText and getText
 * read and write the number.
 */
package org.linphone.util;

import org.linphone.LinphoneManager;

public class MyCallBean implements LinphoneManager.AddressType {
	private CharSequence callNumber;
	private String displayName;
	
	public MyCallBean() {
	}
	public MyCallBean(CharSequence callNumber, String displayName) {
		super();
		this.callNumber = callNumber;
		this.displayName = displayName;
	}
	@Override
	public void setText(CharSequence s) {
		this.callNumber=s;
	}
	@Override
	public CharSequence getText() {
		return callNumber;
	}
	@Override
	public void setDisplayedName(String s) {
		this.displayName=s;
	}
	@Override
	public String getDisplayedName() {
		return displayName;
	}
	@Override
	public String toString() {
		// An unset field prints as null, as after the no-arg constructor.
		return "MyCallBean [callNumber=" + callNumber + ", displayName=" + displayName + "]";
	}
}

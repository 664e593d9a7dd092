/*
 * Simple holder of one public string member.
 */
package com.solmevo.r01f.xml.marshalling;

public class TestChildObj {
	public String childMember1 = null;
	
	public TestChildObj() {
		super();
	}
	public TestChildObj(final String mem) {
		this();
		this.childMember1 = mem;
	}
}

/*
 * Declares an empty public class with no fields, constructors beyond the default, or methods.
 */
package net.renveno.android.customresources;

public class CDynamicList {
	
}

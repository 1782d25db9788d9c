/*
 * Keeps a list of strings and returns one picked uniformly at random on each call; with an empty
 * list, nextInt throws.
 */
package net.renveno.android.resources;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class RRandomString extends IResource { 
	List<String> m_nsstrValue = null;

	RRandomString() {
		m_nsstrValue = new LinkedList<String>();
	}

	public String getValue() {
		Random rand = new Random();
		int n = rand.nextInt(m_nsstrValue.size());

		return m_nsstrValue.get(n);
	}

	public void addValue(String value) {
		m_nsstrValue.add(value);
	}
}

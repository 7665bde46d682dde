package com.telvizo.sampleutility.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class DesignEntryInfoTest {

	/**
	 * equality needs the same design name and build at a different index; an entry at its own
	 * index is never equal
	 */
	@Test
	public void entriesOfTheSameDesignAndBuildAtOtherIndexesAreDuplicates() {
		DesignEntryInfo first = new DesignEntryInfo(0, "Design One", "hg19");
		List<DesignEntryInfo> entries = Arrays.asList(first, new DesignEntryInfo(1, "Design Two", "hg19"),
				new DesignEntryInfo(2, "Design One", "hg18"), new DesignEntryInfo(3, "Design One", "hg19"));

		// the list is searched for another entry equal to the first: the one at index 3
		assertEquals(3, entries.lastIndexOf(first));
		// equal entries must share a hash code, or the set below would keep both duplicates
		assertEquals(first.hashCode(), entries.get(3).hashCode());
		// an entry at the same index is never its duplicate, another build or design is none
		assertFalse(first.equals(new DesignEntryInfo(0, "Design One", "hg19")));
		assertFalse(first.equals(entries.get(1)) || first.equals(entries.get(2)));
		// a set keeps one of the two duplicates
		assertEquals(3, new HashSet<DesignEntryInfo>(entries).size());
	}
}

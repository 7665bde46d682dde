package com.telvizo.sampleutility.ui;

import java.util.Objects;

/**
 * <p>
 * Class to hold the design entry information such as design name, build name.
 */
class DesignEntryInfo
{
	int index;
	String designName;
	String buildName;

	public DesignEntryInfo(int index, String designName, String buildName)
	{
		this.index = index;
		this.designName = designName;
		this.buildName = buildName;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof DesignEntryInfo)
		{
			DesignEntryInfo anotherInfo = (DesignEntryInfo) obj;
			// an entry at the same index is never reported as a duplicate
			if (this.index == anotherInfo.index)
				return false;
			if (this.designName.equals(anotherInfo.designName) && this.buildName.equals(anotherInfo.buildName))
				return true;
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		// The index is left out so that entries with the same design and build hash alike and
		// reach equals.
		return Objects.hash(designName, buildName);
	}
}

package com.telvizo.cgh.application.framework;

/**
 * An external reference sample of a single-cell run: its id, name and channel samples.
 * References are equal when their ids are (they are kept in sets while their channel
 * names change).
 */
public class SingleCellExternalReference {

	private final String referenceId;

	private final String name;

	private String redChannel;

	private String greenChannel;

	public SingleCellExternalReference(String referenceId, String name, String redChannel, String greenChannel) {
		this.referenceId = referenceId;
		this.name = name;
		this.redChannel = redChannel;
		this.greenChannel = greenChannel;
	}

	public String getId() {
		return referenceId;
	}

	public String getName() {
		return name;
	}

	public String getRedChannel() {
		return redChannel;
	}

	public void setRedChannel(String redChannel) {
		this.redChannel = redChannel;
	}

	public String getGreenChannel() {
		return greenChannel;
	}

	public void setGreenChannel(String greenChannel) {
		this.greenChannel = greenChannel;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof SingleCellExternalReference
				&& referenceId.equals(((SingleCellExternalReference) other).referenceId);
	}

	@Override
	public int hashCode() {
		return referenceId.hashCode();
	}
}

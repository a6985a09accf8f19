package net.sf.lanrania.util.meta;

/**
 * Build data of an artifact.
 */
public class Meta {

	private final String version;

	public Meta(final String version) {
		this.version = version;
	}

	public String getVersion() {
		return version;
	}

}

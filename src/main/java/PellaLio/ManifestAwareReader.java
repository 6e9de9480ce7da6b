/*
 * Archive reader that keeps track of the manifest entry. After the entry list is loaded it stores
 * the content of META-INF/MANIFEST.MF. When that entry is read, the stored text is passed to
 * extractEntry together with the entry's content, unless raw mode is on or the text is empty.
 * setManifest lets callers replace the text but raises an error while the component is busy.
 */
package PellaLio;

import java.io.IOException;

public class ManifestAwareReader extends ArchiveComponent {
	private byte[] signature;
	private String manifest = "";

	private void initSignature() {
		signature = new byte[4];
		signature[0] = -2;
		signature[1] = -54;
		signature[2] = 0;
		signature[3] = 0;
	}

	public ManifestAwareReader(Object source, Object settings) {
		super(source, settings);
		this.initSignature();
		this.setEncoding("UTF-8");
		if (source instanceof ArchiveOwner) {
			this.owner = (ArchiveOwner) source;
		}

	}

	public String getManifest() {
		return this.manifest;
	}

	public void setManifest(String value) throws ComponentException {
		if (this.state == 2) {
			this.raiseError(125, "Component is busy.");
		}

		this.manifest = this.prepareString(value);
	}

	@Override
	protected void createEntry() {
		this.entries.add(new ArchiveEntry());
	}

	@Override
	public void loadManifest() throws ComponentException {
		super.loadManifest();

		// Cleared first so that an archive without a manifest entry leaves it empty instead of
		// keeping the previous archive's text.
		this.manifest = "";

		for (int index = 0; index < this.entries.size(); ++index) {
			// Paths are upper-cased, so the match ignores case and accepts an optional leading
			// slash; the first matching entry is kept.
			String path = this.entries.elementAt(index).getPath().toUpperCase();
			if (path.equals("META-INF/MANIFEST.MF") || path.equals("/META-INF/MANIFEST.MF")) {
				this.manifest = this.entries.elementAt(index).getContent();
				break;
			}
		}

	}

	@Override
	protected void readEntry(int index) throws ComponentException {
		String path = this.entries.elementAt(index).getPath().toUpperCase();
		// Raw mode or an empty stored manifest sends even the manifest entry through the normal
		// read path.
		if ((path.equals("META-INF/MANIFEST.MF") || path.equals("/META-INF/MANIFEST.MF")) && !this.manifest.equals("")
				&& !this.raw) {
			try {
				this.extractEntry(this.entries.elementAt(index).getContent(), this.manifest,
						this.targets.getTargetPath(index), this.targets.getTarget(index).getMode(), index,
						this.entries.elementAt(index).getExtraData());
			} catch (IOException e) {
				// I/O failures are reported through the component rather than thrown to the
				// caller.
				this.reportError(e);
			}
		} else {
			super.readEntry(index);
		}

	}

	@Override
	public void reset() throws ComponentException {
		super.reset();
		// Restores what the constructor set up: an empty manifest and UTF-8 encoding.
		this.setManifest("");
		this.setEncoding("UTF-8");
	}
}

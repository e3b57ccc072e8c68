package nlk.base;

import java.io.Serializable;

/**
 * One part a PartWriter asks to write: its name, its MIME type and the data (a File, a URL,
 * a Resource, a String, bytes, any Serializable, or a DeleteResourcePart to remove the part);
 * null data keeps the part already stored.
 */
public class PartWriterData implements Serializable {
	private static final long serialVersionUID = 1L;

	private String _partName;
	private String _mimeType;
	/**
	 * Typed as Object because any of the kinds listed above can be given; null and
	 * DeleteResourcePart have their own meanings.
	 */
	private Object _generatedData;

	public PartWriterData(String partName, String mimeType, Object generatedData) {
		_partName = partName;
		_mimeType = mimeType;
		_generatedData = generatedData;
	}

	public String getPartName() {
		return _partName;
	}

	public String getMIMEType() {
		return _mimeType;
	}

	public Object getGeneratedData() {
		return _generatedData;
	}

	/**
	 * The data can be swapped after getData returns, for example to null so the stored part is
	 * kept.
	 */
	public void setGeneratedData(Object data) {
		_generatedData = data;
	}
}

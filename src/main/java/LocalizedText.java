/**
 * Plain holder of three public strings: key, label and detail.
 */
public final class LocalizedText {
	
	public String key, label, detail;
}

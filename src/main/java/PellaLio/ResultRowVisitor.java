package PellaLio;

public interface ResultRowVisitor extends BaseVisitor {

	/**
	 * Called once per result row with its number and its values as strings.
	 */
	void onResult(int rowNumber, String[] row);
}

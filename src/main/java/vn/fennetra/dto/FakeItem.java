/*
 * Holds title, terms text, note and a three-value STATE enum.
 */
package vn.fennetra.dto;

public class FakeItem {
	public enum STATE {
		NOT_PAY, PAY, CANCEL
	};

	public String Title;
	public String TermUse;
	public STATE State;
	public String Note;
}

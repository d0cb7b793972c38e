/*
 * Checked exception that holds the content string given to it, readable through getContent. No
 * message is set.
 */
package de.fendelia.vvo.exceptions;

public class UnexpectedContentException extends Exception {

	private static final long serialVersionUID = 2440978483141960574L;

	private String _content;
	
	public UnexpectedContentException(String content) {
		_content = content;
	}
	
	public String getContent() {
		return _content;
	}
	
}

/*
 * Plain holder for a disturbance notice, with title, link and description set through setters.
 */
package de.fendelia.vvo.models;

public class Disturbance {
	
	private String _title;
	private String _link;
	private String _description;
	
	public String getTitle() {
		return _title;
	}
	
	public String getLink() {
		return _link;
	}
	
	public String getDescription() {
		return _description;
	}

	public void setTitle(String _title) {
		this._title = _title;
	}

	public void setLink(String _link) {
		this._link = _link;
	}

	public void setDescription(String _description) {
		this._description = _description;
	}
	
	/**
	 * Output uses the label Change and the raw field names, e.g. "Change [_title=..., _link=...,
	 * _description=...]".
	 */
	@Override
	public String toString() {
		return "Change [_title=" + _title + ", _link=" + _link
				+ ", _description=" + _description + "]";
	}

	
	

}

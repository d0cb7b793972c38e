/*
 * Lets a response carry an integer request id, read and written through a getter and setter.
 */
package de.fendelia.vvo.responses;

public interface IVVOResponse
{
	public int getRequestID();
	public void setRequestID(int id);
}

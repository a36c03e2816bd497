/*
 * Carries an event's type string and its payload object from a dispatcher to each handler.
 */
package All_Events;

/**
 * An event of a type, with the object it carries.
 */
public class Event1
{
	String type;
	public Object obj;

	public Event1(String type, Object obj)
	{
		this.type = type;
		this.obj = obj;
	}

	public String getStrType()
	{
		return type;
	}
}

/*
 * Pairs an event type with its handler, and is returned by addEventListner as the handle for
 * removing that one registration.
 */
package BrataVex;

import All_Interfaces.EventHandler_yo;

/**
 * A handler registered for one event type.
 */
public class Listner
{
	String type;
	public EventHandler_yo handler;

	public Listner(String type, EventHandler_yo handler)
	{
		this.type = type;
		this.handler = handler;
	}

	public String getType()
	{
		return type;
	}

	public EventHandler_yo getHandler()
	{
		return handler;
	}
}

/*
 * Contract for registering EventHandler_yo callbacks by type string and dispatching events to
 * them. addEventListner returns the Listner handle that one removeEventListner overload takes
 * back.
 */
package BrataVex;

import All_Events.Event1;

import All_Interfaces.EventHandler_yo;

import java.util.List;

public interface Event1Disopatcher
{
	boolean hasEventListener(String _type);

	Listner addEventListner(String _type, EventHandler_yo _evh);

	void dispatchEvent(Event1 _event);

	void removeAllListners();

	void removeEventListner(String _type);

	void removeEventListner(Listner _listner);

	void removeEventListner(EventHandler_yo _evh);

	void removeEventListner(List<Listner> _listners);
}

/*
 * Single-method callback that receives an Event1, used both for dispatched events and for one-shot
 * results.
 */
package All_Interfaces;

import All_Events.Event1;

public interface EventHandler_yo
{
	void callback(Event1 event);
}

/*
 * Routes Event1 objects to handlers registered by type string. Each Listner pairs a type with an
 * EventHandler_yo in the public listners list. dispatchEvent walks that list in insertion order
 * and calls every matching handler, and myCallback wraps any object in an Event1 before
 * dispatching it.
 */
package BrataVex;

import All_Events.Event1;

import All_Interfaces.EventHandler_yo;

import java.util.ArrayList;
import java.util.List;

public class My_EventDispatcher implements Event1Disopatcher 
{
	public ArrayList<Listner> listners=new ArrayList<Listner>();

	public My_EventDispatcher()
	{
		 
	}
	@Override
	public boolean hasEventListener( String _type )
	{
		return false;
	}

	@Override
	public Listner addEventListner( String _type , EventHandler_yo _evh )
	{
		// The new pair is returned so the caller can later hand it to removeEventListner(Listner).
		Listner s = new Listner( _type, _evh );
		removeEventListner( _type );
		listners.add( s );
		return s;
	}

	/**
	 * Dispatches a new event of this type carrying obj.
	 */
	public void myCallback( Object obj , String type )
	{
		dispatchEvent( new Event1( type, obj ) );
	}

	@Override
	public void dispatchEvent( Event1 _event )
	{
		if( listners != null )
		{
			for ( int i = 0; i < listners.size(); i++ )
			{
				Listner s = listners.get( i );
				// Types match by reference or by equals. size() is reread on each pass, so a
				// handler that removes listeners changes which later ones run.
				if( s != null && ((s.getType() == _event.getStrType())||(s.getType().equals(_event.getStrType())))  )
				{
					EventHandler_yo ev = s.getHandler();
					ev.callback( _event );
				}
			}
		}
	}

	@Override
	public void removeAllListners( )
	{
		if( listners != null )
		{
			listners.clear();
		}
	}

	@Override
	public void removeEventListner( String _type )
	{
		
	}

	@Override
	public void removeEventListner( Listner _listner )
	{
		try
		{
			listners.remove( _listner );
		}
		catch( Exception e )
		{			
		}
		
	}

	@Override
	public void removeEventListner( EventHandler_yo _evh )
	{
		try
		{

			if( listners != null && listners.size() > 0 )
			{
				for ( int i = 0; i < listners.size(); i++ )
				{

					if( listners.get( i ).handler != null )
					{						
						// Only the first listener whose handler matches is removed; later ones
						// with the same handler stay.
						if( listners.get( i ).handler.equals( _evh ) || listners.get( i ).handler == _evh )
						{
							listners.remove( i );
							return;
						}
					}				
				}
			}
		}
		catch( Exception e )
		{			
		}
	}

	@Override
	public void removeEventListner( List<Listner> _listners )
	{
		for ( int i = 0; i < _listners.size(); i++ )
		{
			try
			{
				// Each entry is removed by equality from the shared list, and a failure is ignored
				// so the loop goes on.
				listners.remove( _listners.get( i ) );
			}
			catch( Exception e )
			{			
			}
		}
		
	}	
}

/*
 * Runs on its own thread to check stored resource links one at a time, taking each from a shared
 * workshop and handing broken ones back to it. For each link it asks the resource service, through
 * a blocking event exchange, for a reader of the referenced resource, falling back to the map's
 * own server and then project, and compares what comes back with the link's stored data. A broken
 * link is reported as a three-element array of code, message and link, while web URL links are
 * passed back to the workshop for a separate check.
 */
package nlk.linkvalidator;

import core.base.Core;
import core.exception.InvalidParameterXcp;
import core.util.EventSynchronizer;

import java.util.Vector;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.event.resourceManager.GetFolderPathToResourceEvt;
import nlk.event.resourceManager.GetFolderPathToResourceRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.exception.resio.ResioXcp;

public class LinkValidator extends Thread
{

	protected LinksWorkShop _linksWorkShop;
	
	/**
	 * Public so another thread can set it; the loop also overwrites it after each pass with the
	 * workshop's answer.
	 */
	public boolean _end;
	
	protected LinkValidatorMod _mod;
	
	protected Core _core;
	
	private boolean _iAmTheLastOne; 
	
	private Vector _urlsToCheck;

	public LinkValidator(LinksWorkShop workShop, LinkValidatorMod mod, Core core)
	{
		_linksWorkShop = workShop;
		_end = false;
		_mod=mod;
		_core=core;
		setName("LinkValidator");
	}
			    
	public void run()
	{
	    
		// Runs until told to stop or the workshop reports a cancel; a null from the workshop just
		// leads to the end check, so the loop keeps polling.
		while (!_end && !_linksWorkShop.isCaneled()) 
		{
			ResourceLinkBuilder resourceLinkBuilder= _linksWorkShop.getResourceToValidate();
			
			if ( resourceLinkBuilder != null )
			{
				// Publishes which concept and link are being checked before the lookup, which
				// blocks.
				_linksWorkShop.setActualConcept(resourceLinkBuilder.getConceptLabel());
				_linksWorkShop.setActualRLink(resourceLinkBuilder.getResourceLinkLabel());
				
				Object[] vectorReferences = isLinkBroken(resourceLinkBuilder);
				
				if ( vectorReferences != null)
					_linksWorkShop.putResourceToFix(vectorReferences);
				else
					vectorReferences = null;
				
			}

			// _end=true If we want to stop the cycle automatically
			_end = _linksWorkShop.endGettingResourcesToValidate();
	   }

	   // Tells the workshop, once, that this thread will put no more URLs to check.
	   _linksWorkShop.setEndPuttingUrlsToValidate();

    }

	
	/**
	 * Returns null when the link is fine or was passed on for a URL check, otherwise an array from
	 * getVectorData.
	 */
	public Object[] isLinkBroken(ResourceLinkBuilder resourceLinkBuilder)
	{
				
		GetResourceReaderRepEvt grRre = null;
		
		ObjectId resourceServerId	= resourceLinkBuilder.getResRefServerId();
		ObjectId resourceProjectId	= resourceLinkBuilder.getResRefProjectId();
		ObjectId resourceResId		= resourceLinkBuilder.getResRefResId();
		
		//Primero intentamos pedir el servidor en donde estuvo alojado el recurso,
		//sin embargo si se cambio el recurso de servidor, el servicio no lo va a
		//encontrar y haremos una segunda evocacion a la clase GetResourceReaderEvt,
		//pero ahora pidiendole al servidor del mapa local.
		try
		{
		  // At most three requests: stored server and project, then the map's server, then the
		  // map's project as well. Each fallback assigns the map's id, so its != test fails on the
		  // next pass and the loop ends.
		  do
		  {
			GetResourceReaderEvt getResourceReaderEvt = new GetResourceReaderEvt(_mod, resourceServerId, resourceProjectId, resourceResId, "guest", "guest", null);
			EventSynchronizer sync = new EventSynchronizer( _core, _mod );
			sync.addEventToPost( getResourceReaderEvt ); 
			sync.addExpectedReplyEvent( new GetResourceReaderRepEvt() );
			sync.setNrExpectedReplies(1);
			sync.setTimeout(-1);
			sync.go(0, 17 );
			grRre = (GetResourceReaderRepEvt) sync.getReplyEvent();

			if ((grRre != null)&&(grRre._resourceReader != null))
			{
			  break; 
			}
			else if (resourceServerId != resourceLinkBuilder.getCmapServerId())
			         resourceServerId = resourceLinkBuilder.getCmapServerId();
			else if (resourceProjectId != resourceLinkBuilder.getCmapProjectId())
		             resourceProjectId = resourceLinkBuilder.getCmapProjectId();
			else break;
		  }
		  while (true);
		}
		catch(Exception ex)
		{
			// A failure in the exchange is only logged; grRre keeps the last reply, possibly null,
			// and the checks below run on it.
			System.out.println("==Exception getting the GetResourceReaderRepEvt");
		}
		
		//Managing the exceptions.
		ResioXcp re = (grRre != null) ? grRre._exception : null;
		
		// An error carried by the reply outranks every other check and keeps its own code; a
		// missing message becomes the moved-or-deleted text.
		if (re != null)
		{
			System.out.println(re.getErrMsg());
			System.out.println(re.getErrorMsg());
			
			int errCode = re.getCode();
			String errMsg = re.getErrorMsg();
			
			if (errMsg == null)
				errMsg = "The resource has been moved or deleted";
			
			return getVectorData(errCode, errMsg, resourceLinkBuilder);
		}
		//ends the exceptions.
		
		if (grRre != null)
		{
		   // The checks run in this order, so a resource found at a different place is reported as
		   // 56 even when it is also a URL link.
		   if (!areEquals(grRre._resourceReader.getResourceInfo(), resourceLinkBuilder))
		   {
				return getVectorData(56, "The resource has been moved or deleted", resourceLinkBuilder);  
		   }
		   else if (!_mod.isLocalMap(resourceLinkBuilder) && (_mod.isLocalResource(resourceLinkBuilder)) && (_mod.isResourceInServer(resourceLinkBuilder)))
		   {
				return getVectorData(57, "The resource has been moved or deleted", resourceLinkBuilder);
		   }
		   else if (resourceLinkBuilder.getRlinkMIMEType().toString().equalsIgnoreCase("text/x-url")) // Path = URL
		   {
				// Web links are left to the URL check and are not reported here.
				_linksWorkShop.putURLtoCheck(resourceLinkBuilder);
				return null;
		   }		   
		   else if (resourceLinkBuilder.getRlinkResourceName() == null)
		   {
				// Stores the ids that did find the resource, which may be the map's fallbacks,
				// before reporting the missing name.
				resourceLinkBuilder.setGoodProjectId(resourceProjectId);
				resourceLinkBuilder.setGoodServerId(resourceServerId);
				return getVectorData(-1, "No name", resourceLinkBuilder);
		   }

		}
		return null;
	
	}
	
  public static Object[] getVectorData(int codeError, String message, ResourceLinkBuilder resourceLinkBuilder)
  {
	// Fixed layout: index 0 the code boxed as Integer, 1 the message, 2 the link; for example (56,
	// msg, link) gives {56, msg, link}.
	Object[] vectorData = new Object[3];
	vectorData[0] = new Integer(codeError);
	vectorData[1] = message;
	vectorData[2] = resourceLinkBuilder;

	return vectorData;

  }
	
  /**
   * A link matches only if folder path, server, project, name and resource id all equal the values
   * found now; a link without a name is compared on the other fields only, so that the caller
   * reports it as having no name. Any failure counts as not equal.
   */
  public boolean areEquals(ResourceInfo resourceInfo, ResourceLinkBuilder resourceLinkBuilder)
  {
	try
	{
		GetFolderPathToResourceRepEvt gfprt = null;
		// Asks for the resource's folder path using the ids the service reports now, not the
		// link's stored ones.
		GetFolderPathToResourceEvt getFolderPathToResourceEvt = new GetFolderPathToResourceEvt(_mod, 
								resourceInfo.getCachedServerId(), resourceInfo.getCachedProjectId(), resourceInfo.getResourceId(), "guest", "guest");
		EventSynchronizer sync = new EventSynchronizer( _core, _mod );
		sync.addEventToPost( getFolderPathToResourceEvt ); 
		sync.addExpectedReplyEvent( new GetFolderPathToResourceRepEvt() );
		sync.setNrExpectedReplies(1);
		sync.setTimeout(-1);
		sync.go(0, 17 );
		gfprt = (GetFolderPathToResourceRepEvt) sync.getReplyEvent();

		return ((equalsVectors(resourceLinkBuilder.getCachedPathToResource(), gfprt._folderPath)) &&
			    (resourceLinkBuilder.getResRefServerId().equals(resourceInfo.getCachedServerId())) &&
				(resourceLinkBuilder.getResRefProjectId().equals(resourceInfo.getCachedProjectId())) &&
				(resourceLinkBuilder.getRlinkResourceName() == null || resourceLinkBuilder.getRlinkResourceName().equals(resourceInfo.getResourceName())) &&
			    (resourceLinkBuilder.getResRefResId().equals(resourceInfo.getResourceId())));
	}
	catch(InvalidParameterXcp ipx)
	{
		// Only this exception type is printed; any other, including a null reply, falls through
		// silently to false.
		ipx.printStackTrace();
	}
	catch(Exception ex)
	{}
	
	return false;
  }

  /**
   * Order matters and elements are compared with equals: [a, b] against [b, a] gives false, and
   * lists of different sizes are unequal before any element is read.
   */
  public boolean equalsVectors(Vector first, Vector second)
  {
	if (first.size() != second.size())
		return false;
	
	for (int i=0;i<first.size();i++)
	{
		if (!first.elementAt(i).equals(second.elementAt(i)))
			return false;
	}
	
	return true;
  
  }

}

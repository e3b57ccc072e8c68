package nlk.cmap;
import core.base.Core;
import core.base.Module;
import core.util.EventSynchronizer;
import core.util.ImageLoader;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;

import nlk.base.AliasResource;
import nlk.base.ExtIcon;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;

import us.ihmc.util.ImageUtils;

public class CMapEditMod implements Module {

    protected Core         _core;
  
    protected Module       _thisMod         = this;

    // GET IMAGE METHODS.

    public AliasResource getAliasResource(ObjectId serverId, ObjectId projectId, ObjectId resourceId) throws Exception {
       //Get Resource Reader for existing alias resource
        GetResourceReaderEvt getResourceEv = new GetResourceReaderEvt(_thisMod, serverId, projectId, 
                                                                       resourceId, "guest", "guest", null);

        //Use EventSynchronizer helper class to post event to core, and expect reply.
        EventSynchronizer sync = new EventSynchronizer(_core, _thisMod);
        sync.addEventToPost(getResourceEv);
        sync.addExpectedReplyEvent(new GetResourceReaderRepEvt());
        sync.setNrExpectedReplies(1);
        sync.setTimeout(-1);//wait until reply received.
        sync.go(0L, 17);

        //Get reply event, process results
        GetResourceReaderRepEvt repEv = (GetResourceReaderRepEvt)sync.getReplyEvent();
        // A failure reported in the reply is rethrown, so the caller sees it like a local one.
        if(repEv._exception != null)
            throw repEv._exception;
        else { 
            // Any reply that is not an AliasResource raises ClassCastException to the caller.
            AliasResource alias =(AliasResource)repEv._resourceReader.readResource();
	        return alias; 
        }
    }

    /**
     * Resolves aliases, then loads the image. Returns null when no URL is found or loading fails,
     * including on OutOfMemoryError.
     */
    public ExtIcon getImage(ResourceInfo ri) {
        URL url = null;
        String filename = ri.getFilename();
        ObjectId _serverId = ri.getCachedServerId();
        ObjectId _projectId = ri.getCachedProjectId();
        ObjectId _resourceId = ri.getResourceId();
        MIMEType mt = ri.getResourceMIMETypeRef();

        if (mt.getMajorType().equals("x-nlk-alias")) {
            try {
                AliasResource alias = getAliasResource(_serverId,_projectId,_resourceId);
                if (alias.isTargetExternalFile()) {
                    filename = alias.getTargetURL().getFile();
                    _serverId  = null;
                    _projectId = null;
                    _resourceId = null;
                }
                else {
                    _serverId  = alias.getTargetServerId();
                    _projectId = alias.getTargetProjectId();
                    _resourceId = alias.getTargetResourceIdRef();
                    // Only internal targets take over the target's MIME type. An external target
                    // keeps the alias type, so it falls through to the plain loader.
                    mt = (MIMEType)ri.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        } 
	
        // Reached for external alias targets, whose ids were cleared above, and for resources with
        // no cached server or project. The filename is then used as a local path.
        if (_projectId == null || _serverId == null) {
	        try {
	            url = new File(filename).toURL();
	        }
	        catch (Exception e) {
	            e.printStackTrace();
	            url = null;
	        }
	    }
	    else {//Server & project known: ask the core for the resource URL.
	        try {
	            EventSynchronizer sync = new EventSynchronizer(_core, _thisMod);
                    GetResourceReaderEvt getResourceEv = new GetResourceReaderEvt(_thisMod, _serverId, _projectId, 
                                                                                  _resourceId, "guest", "guest", null);

                    //Use EventSynchronizer helper class to post event to core, and expect reply.
                    sync.reset();
                    sync.addEventToPost(getResourceEv);
                    sync.addExpectedReplyEvent(new GetResourceReaderRepEvt());
                    sync.setNrExpectedReplies(1);
                    sync.setTimeout(-1);//wait until reply received.
                    sync.go(0L, 17);

                    //Get reply event, process results
                    GetResourceReaderRepEvt repEv = (GetResourceReaderRepEvt)sync.getReplyEvent();
		    url = repEv._resourceReader.getURLToResource();
	        }//try
	        catch (Exception e) {
	            e.printStackTrace();
	        }
	        catch(OutOfMemoryError ome) {
	          System.out.println("***>>> OutOfMemoryError.");
                  ome.printStackTrace();
                }
	    }

        if (url == null)
            return null;
	    
        try {
	        //Special-case non-standard MIME types (e.g. "image/x-bmp")
            String strmt = mt.toString();
	        ExtIcon result;
	        // Matching ignores case, and "image/x-bmp" is routed as "image/bmp".
	        if (strmt.equalsIgnoreCase("image/x-bmp"))
		        result = getImage(url, "image/bmp");
	        else if (strmt.equalsIgnoreCase("image/tiff"))
		        result = getImage(url, "image/tiff");
	        else if (strmt.equalsIgnoreCase("image/pict"))
		        result = getImage(url, "image/pict");
	        else
		        result = getImage(url);
	        if (result != null) {
		        return result;
	        }
	        else return null;
        }//try
        catch (Exception e) { e.printStackTrace();}
        catch(OutOfMemoryError ome) {
             System.out.println("***>>> OutOfMemoryError.");
             ome.printStackTrace();
        }
        return null;
    }

    /**
     * A null array means the load failed and gives null. Any other array becomes an icon as is.
     */
    public ExtIcon getImage(byte[] imagedata) {
        ExtIcon result = null;
        if (imagedata != null) {
           System.out.println("");
           System.out.println("***>>> Image Byte Array size = " + imagedata.length);
	       System.out.println("");
           result = new ExtIcon(imagedata);
           return result;
        } else 
           return null;//e.g. couldn't load image
    }

    /**
     * Null from the loader passes through as a null icon.
     */
    public ExtIcon getImage(URL imgURL) {
        byte[] temp = ImageLoader.returnImageData(imgURL);
        return getImage(temp);
    }

    public ExtIcon getImage(URL imgURL, String targetMIMETypeStr) {
	    byte[] imagedata = ImageLoader.returnImageData(imgURL);
        if (imagedata == null) return null;//Couldn't load data.
	    BufferedImage img = ImageUtils.loadImage(new ByteArrayInputStream(imagedata));
        if (img == null) return null; //Couldn't Load Image
	    // The decoded image is re-encoded as JPEG at quality 0.8, so the icon gets JPEG bytes
	    // rather than BMP, TIFF or PICT.
	    byte[] imageBytes = ImageUtils.getImageBytes(img, "jpg", 0.8f);
	    img.flush();
	    if (imageBytes != null)
	        return getImage(imageBytes);
	    else {
	        // If re-encoding yields nothing, the undecoded source bytes are used instead.
	        return getImage(imagedata); //Backstop to original bytes if can't convert.
	    }
    }

}//Class

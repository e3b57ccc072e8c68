package nlk.indexer;

import core.base.Core;
import core.base.Module;

import java.io.IOException;
import java.util.Vector;

import nlk.IndexServer.ISRHClient;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;
import nlk.util.FolderFetcher;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.RAMDirectory;

/**
 * The index of My Cmaps that finds resources by name: a Lucene index, kept in memory, with one
 * document per resource (fields sid, pid, rid, title, mimeType, desc). Making it ready rebuilds
 * it from the store when it is out of date; a change of the store makes it out of date. It also
 * hands out the client of the index server.
 */
public class CMIndex
{
	public static final String SID = "sid";
	public static final String PID = "pid";
	public static final String RID = "rid";
	public static final String TITLE = "title";
	public static final String MIME_TYPE = "mimeType";
	public static final String DESC = "desc";

	private static final String FOLDER_MAJOR_TYPE = "x-nlk-project";
	private static final int MAX_DEPTH = 64;

	private static Core _core;
	private static Module _module;
	private static Directory _directory;
	/**
	 * This is volatile so setReady(false) can clear it without the lock while a rebuild holds that
	 * lock.
	 */
	private static volatile boolean _ready;

	/** Remembers the Core and module through which the store is read. */
	public static synchronized void init(Core core, Module module)
	{
		_core = core;
		_module = module;
		_ready = false;
	}

	/**
	 * With true, makes sure the index holds My Cmaps as it is now, rebuilding it when it is out of
	 * date (it stays out of date when the store cannot be read); with false, marks it out of date,
	 * also while a rebuild runs, without waiting for it.
	 */
	public static void setReady(boolean ready)
	{
		// Marking out of date takes no lock, so store-change handlers never wait on a rebuild.
		if (!ready)
		{
			_ready = false;
			return;
		}
		synchronized (CMIndex.class)
		{
			if (_ready)
				return;
			// This is set before building. A store change during the rebuild then clears it, and
			// the next setReady(true) rebuilds again instead of keeping a stale index.
			_ready = true;
			try
			{
				_directory = build(listLocalResources());
			}
			catch (Exception ex)
			{
				// After a failure the index stays out of date and the last built _directory is
				// kept.
				_ready = false;
				ex.printStackTrace();
			}
		}
	}

	/** The index last built, or null when none was built yet. */
	public static synchronized Directory getDirectory()
	{
		return _directory;
	}

	/** The client of the index server, or null when there is no Core to reach it through. */
	public static synchronized ISRHClient getISClient()
	{
		if (_core == null)
			return null;
		return new ISRHClient(_core, _module);
	}

	/** Every resource (not folder) of My Cmaps, each with its server and folder ids. */
	static Vector listLocalResources() throws ResioXcp
	{
		FolderFetcher fetcher = new FolderFetcher(_core, _module);
		ResourceInfo root = fetcher.getLocalInfo();
		Vector resources = new Vector();
		addFolder(fetcher, root, resources, 0);
		return resources;
	}

	private static void addFolder(FolderFetcher fetcher, ResourceInfo folder, Vector resources, int depth) throws ResioXcp
	{
		// Folders nested deeper than MAX_DEPTH are silently skipped; this bounds the recursion.
		if (depth > MAX_DEPTH)
			return;
		Vector toc = fetcher.getFolderTOC(folder.getCachedServerId(), folder.getResourceId(), "guest", "guest", null);
		for (int i = 0; toc != null && i < toc.size(); i++)
		{
			ResourceInfo ri = (ResourceInfo) toc.elementAt(i);
			// An entry without its own server id takes its folder's id, so that build can index
			// it.
			if (ri.getCachedServerId() == null)
				ri.cacheServerId(folder.getCachedServerId());
			if (isFolder(ri))
				addFolder(fetcher, ri, resources, depth + 1);
			else
				resources.addElement(ri);
		}
	}

	public static boolean isFolder(ResourceInfo ri)
	{
		return ri.getResourceMIMETypeRef() != null && ri.getResourceMIMETypeRef().getMajorType().equalsIgnoreCase(FOLDER_MAJOR_TYPE);
	}

	/** An index of the resources: ResourceInfos with their cached server and folder ids. */
	public static Directory build(Vector resourceInfos) throws IOException
	{
		RAMDirectory dir = new RAMDirectory();
		// The third argument, true, makes a new empty index in the fresh RAMDirectory.
		IndexWriter writer = new IndexWriter(dir, new StandardAnalyzer(), true, IndexWriter.MaxFieldLength.UNLIMITED);
		try
		{
			for (int i = 0; i < resourceInfos.size(); i++)
			{
				ResourceInfo ri = (ResourceInfo) resourceInfos.elementAt(i);
				// An entry lacking a name, server id or folder id is left out of the index.
				if (ri.getResourceName() == null || ri.getCachedServerId() == null || ri.getCachedProjectId() == null)
					continue;
				Document doc = new Document();
				doc.add(new Field(SID, ri.getCachedServerId().toString(), Field.Store.YES, Field.Index.NOT_ANALYZED));
				doc.add(new Field(PID, ri.getCachedProjectId().toString(), Field.Store.YES, Field.Index.NOT_ANALYZED));
				doc.add(new Field(RID, ri.getResourceId().toString(), Field.Store.YES, Field.Index.NOT_ANALYZED));
				// Title and description are analyzed so single words can be found. The ids are
				// stored as one token each so they read back verbatim.
				doc.add(new Field(TITLE, ri.getResourceName(), Field.Store.YES, Field.Index.ANALYZED));
				// With no MIME type this stores the text "null".
				doc.add(new Field(MIME_TYPE, String.valueOf(ri.getResourceMIMETypeRef()), Field.Store.YES, Field.Index.NOT_ANALYZED));
				String desc = ri.getResourceDescription();
				doc.add(new Field(DESC, desc == null ? "" : desc, Field.Store.YES, Field.Index.ANALYZED));
				writer.addDocument(doc);
			}
			writer.optimize();
		}
		finally
		{
			// The writer is closed even when adding a document fails; the exception still
			// propagates.
			writer.close();
		}
		return dir;
	}
}

package nlk.indexer;

import java.util.Vector;

import nlk.base.MIMEType;
import nlk.base.ObjectId;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.Directory;

/**
 * Searches the index of My Cmaps (CMIndex) with a Lucene query such as title:"report", giving
 * the resources found as ResourceSearchResults, best first.
 */
public class CMQuery
{
	private static final int MAX_HITS = 200;

	private static IndexSearcher _searcher;

	/** Opens a searcher on the index as it is now; without an index there is none. */
	public static synchronized void init()
	{
		try
		{
			// A searcher sees the index as it was when opened, so this must run again after
			// CMIndex rebuilds.
			if (_searcher != null)
				_searcher.close();
			_searcher = null;
			Directory dir = CMIndex.getDirectory();
			if (dir != null)
				_searcher = new IndexSearcher(dir);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * The resources matching the query (its default field is the title), or null when there is no
	 * index to search. A query the parser refuses is searched as the phrase of the words it holds.
	 */
	public static synchronized Vector submitLocal(String queryString)
	{
		if (_searcher == null)
			return null;
		try
		{
			return search(_searcher, parse(queryString));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}

	static Query parse(String queryString) throws ParseException
	{
		QueryParser parser = new QueryParser(CMIndex.TITLE, new StandardAnalyzer());
		try
		{
			return parser.parse(queryString);
		}
		catch (ParseException ex)
		{
			// Example: 'title: a (b' fails to parse; the prefix is stripped and the words are
			// searched as the phrase "a \(b". A second ParseException propagates, and submitLocal
			// then returns null.
			String words = queryString.replaceFirst("^\\s*" + CMIndex.TITLE + "\\s*:", "").replace('"', ' ').trim();
			return parser.parse("\"" + QueryParser.escape(words) + "\"");
		}
	}

	static Vector search(IndexSearcher searcher, Query query) throws Exception
	{
		Vector results = new Vector();
		// At most MAX_HITS results are returned, in descending score order.
		TopDocs top = searcher.search(query, null, MAX_HITS);
		ScoreDoc[] docs = top.scoreDocs;
		for (int i = 0; i < docs.length; i++)
		{
			Document d = searcher.doc(docs[i].doc);
			// SID is read back with its ':' characters; ResourceSearchResult rewrites them.
			results.addElement(new ResourceSearchResult(new ObjectId(d.get(CMIndex.SID)), new ObjectId(d.get(CMIndex.PID)),
				new ObjectId(d.get(CMIndex.RID)), d.get(CMIndex.TITLE), new MIMEType(d.get(CMIndex.MIME_TYPE)), d.get(CMIndex.DESC)));
		}
		return results;
	}
}

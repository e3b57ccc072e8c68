package nlk.spellChecker;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JScrollPane;

import nlk.base.DrawingContext;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.event.cmap.CMapCenterViewPortEvt;
import nlk.event.cmap.CMapDeselectAllEntitiesEvt;
import nlk.event.cmap.CMapModifyEntityTextEvt;
import nlk.event.cmap.CMapSelectEntityEvt;
import nlk.event.cmap.CMapSelectVectorOfEntitiesEvt;
import nlk.util.CMapComponent;
import nlk.util.nodeTextHandlers.MathMLDrawHandler;

import org.dts.spell.finder.Word;
import org.dts.spell.finder.WordFinder;

/**
 * Presents concept map node labels to the spell checker one word at a time. The selection and
 * scroll position are saved when checking starts and put back when it ends.
 */
public class ConceptMapSpellCheckable implements SpellCheckable
{
	//============================================================
	// Construction
	//============================================================

	public ConceptMapSpellCheckable(CMapComponent cmc, SpellCheckerMod mod)
	{
		_cmc = cmc;
		_mod = mod;
		// The word list is fixed here, from the selection as it is at construction time, so later
		// selection changes do not alter which nodes get checked.
		_wordFinderWrapper = new CMapWordFinderWrapper(cmc);
	}
	//============================================================
	// implement SpellCheckable
	//============================================================
	
	/**
	 * Called immediately before spell-checking starts. Obtain references here.
	 */
	public void startChecking ()
	{
		log("beginChecking.");
		saveCMapWndState();
	}

	/**
	 * Called immediately after spell-checking ends. Clean-up code goes here.
	 */
	public void endChecking ()
	{
		restoreCMapWndState();
	}

	/**
	 * Called when the user selects to ignore the present occurrence of a
	 * misspelled word.
	 */
	public void ignore ()
	{
		// Clears the highlight on the current node. Advancing to the next word is left to the
		// spell checker.
		CMapDeselectAllEntitiesEvt deselectAllEntsEvt = new CMapDeselectAllEntitiesEvt(_mod);
		deselectAllEntsEvt._cmapComp = _cmc;
		try
		{
			_mod._core.postModuleEvt(deselectAllEntsEvt);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Called when the user selects to ignore each occurrence of the misspelled
	 * word.
	 */
	public void ignoreAll ()
	{
		// Only the highlight is cleared here. Skipping later occurrences is done by the caller
		// through the checker's ignore list.
		CMapDeselectAllEntitiesEvt deselectAllEntsEvt = new CMapDeselectAllEntitiesEvt(_mod);
		deselectAllEntsEvt._cmapComp = _cmc;
		try
		{
			_mod._core.postModuleEvt(deselectAllEntsEvt);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Provides the context of the current word. Here this is
	 * the current word itself.
	 * @return The current word context.
	 */
	public String getCurrentWordContext()
	{
		// This is the same string as getCurrentWord(): a single token, not the surrounding label.
		return _wordFinderWrapper._currentString;
	}
	
	/**
	 * Provides text of the current word.
	 * @return The current word text.
	 */
	public String getCurrentWord()
	{
		// After replace() this still holds the old word, because the wrapper only changes it on
		// the next call to next(). replace-all relies on that to map old to new.
		return _wordFinderWrapper._currentString;
	}

	/**
	 * Checks to see if the document has more words to spell-check.
	 * @return A boolean value indicating whether there are more words or not.
	 */
	public boolean hasNext ()
	{
		return _wordFinderWrapper.hasNext();
	}

	/**
	 * Gets the next word to spell-check.
	 * @return The next word.
	 */
	public Word next ()
	{
		return _wordFinderWrapper.next();
	}

	/**
	 * Replaces the current word with the word provided.
	 * @param newWord the word to replace the current word with.
	 */
	public void replace (String newWord)
	{
		_wordFinderWrapper.replace(newWord);
	}

	/**
	 * Gets the current word. Used at the point of rendering.
	 * @return The current word.
	 */
	public Word current ()
	{
		return _wordFinderWrapper.current();
	}
	
	/**
	 * Retrives the current locale.
	 */
	public Locale getLocale ()
	{
		// This assumes the component has a concept map with resource info attached. If the locale
		// is null, the caller falls back to the default locale.
		return _cmc.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().getLocale();
	}
	
	/**
	 * Only GraphicalNode entries are remembered, so any other selected entity types are not
	 * reselected by restoreCMapWndState.
	 */
	private void saveCMapWndState()
	{
		_originalSelectedEntities = new Vector();
		Enumeration eEnts = _cmc.getSelectedGraphicalEntitys();
		for(;eEnts.hasMoreElements();)
		{
			Object o = eEnts.nextElement();
			if(o instanceof GraphicalNode)
				_originalSelectedEntities.add(o);
		}
		
		Rectangle visibleRect = _cmc.getVisibleRect();
		// Only the top-left corner of the visible area is kept. It is later written straight into
		// the scroll bars as their values.
		_originalLocation = new Point(visibleRect.x, visibleRect.y);
	}
	
	/**
	 * The order matters. Deselecting first drops the highlight left by the last misspelling before
	 * the original selection is reselected, and scrolling happens last so it is not undone by any
	 * view centering that selection may trigger.
	 */
	private void restoreCMapWndState()
	{
		CMapDeselectAllEntitiesEvt deselectAllEntsEvt = new CMapDeselectAllEntitiesEvt(_mod);
		deselectAllEntsEvt._cmapComp = _cmc;
		try
		{
			_mod._core.postModuleEvt(deselectAllEntsEvt);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		//-----------------------------------------------------
		// select original selected entities
		//-----------------------------------------------------
		CMapSelectVectorOfEntitiesEvt selectVectorOfNodesEvt = new CMapSelectVectorOfEntitiesEvt(_mod);
		selectVectorOfNodesEvt._cmapComp = _cmc;
		selectVectorOfNodesEvt._vEntities = _originalSelectedEntities;
		
		try
		{
			_mod._core.postModuleEvt(selectVectorOfNodesEvt);
		}
		catch (Exception exp)
		{
			exp.printStackTrace();
		}
		
		//-----------------------------------------------------
		// scroll back to original location 
		//-----------------------------------------------------
		JScrollPane jsp = _cmc.getContainingScrollPane();
		jsp.getHorizontalScrollBar().setValue(_originalLocation.x);
		jsp.getVerticalScrollBar().setValue(_originalLocation.y);
		jsp.repaint();
		// Hiding and reshowing the scroll pane is done right after the scroll bar values are set,
		// before the component itself is repainted.
		jsp.setVisible(false);
		jsp.setVisible(true);		
		_cmc.repaint();
	}
	
	//============================================================
	// Utility methods
	//============================================================
	
	/** Sorts the given Vector of GraphicalNodes by their coordinates.
	
	  If <code>yFirst</code> is true, the y coordinate is the primary
	  key, otherwise the x coordinate. If <code>snapToGrid</code> is true,
	  locations are rounded down to multiples of 50 pixels.
	 */
	public static Vector sortNodesByCoords(Vector nodes, boolean yFirst, boolean snapToGrid, DrawingContext ctx)
	{
	
	  // Every numeric field is left-padded to exactly five characters so that plain string order
	  // matches numeric order. For that to hold, each coordinate and each index must be
	  // non-negative and at most five digits; a longer key makes substring() throw.
	  String padding = "     ";
	
	  int i;
	  int nodeCount = nodes.size();
	
	  // The SortableVector class does all the real work here 
      SortableVector strings = new SortableVector(nodeCount + 1);
	  
	  for (i = 0; i < nodeCount; i++)
	  {
	    Rectangle bounds = ((GraphicalNode)nodes.elementAt(i)).getBounds(ctx);
	    String key1, key2, templateString;
	
	    // Package the graphics coordinates as keys in the Vector 
		if (snapToGrid == true)
		{
		  // This rounds down to a 50 pixel grid. For example, y=137 gives 100 and y=62 gives 50,
		  // so nodes in the same band compare equal on this key.
		  key1 = Integer.toString(bounds.y - (bounds.y % 50));
		  key2 = Integer.toString(bounds.x - (bounds.x % 50));
		}
		else
		{
		  key1 = Integer.toString(bounds.y);
          key2 = Integer.toString(bounds.x);
		}
        // The original position is the last field. It breaks ties between nodes with equal keys,
        // keeping them in input order, and is how each key is mapped back to its node.
        templateString = Integer.toString(i);
	
	    if (yFirst == true)
		{
		  StringBuffer sb = new StringBuffer();
	      sb.append(padding.substring(0, 5 - key1.length()));
		  sb.append(key1);
	      sb.append(padding.substring(0, 5 - key2.length()));
		  sb.append(key2);
	      sb.append(padding.substring(0, 5 - templateString.length()));
		  sb.append(templateString);
		  strings.addElement(sb.toString());
		} 
		else 
		{
          StringBuffer sb = new StringBuffer();
	      sb.append(padding.substring(0, 5 - key2.length()));
		  sb.append(key2); 
	      sb.append(padding.substring(0, 5 - key1.length()));
		  sb.append(key1); 
	      sb.append(padding.substring(0, 5 - templateString.length()));
		  sb.append(templateString);
		  strings.addElement(sb.toString());
		}
	  }
	
	  // Now do  the sort 
	  strings.sort();
	
	  // Rebuild the return vector 
	  Vector stringStrings = new Vector(nodeCount+1);
	  for (i = 0; i < nodeCount; i++)
	  {
		  // The first ten characters are the two five-character coordinate fields; what remains is
		  // the padded index.
		  String s = ((String)strings.elementAt(i)).substring(10).trim();
        	stringStrings.addElement(nodes.elementAt(Integer.parseInt(s)));
	  }
	
	  return stringStrings;
	}
	
	/**
	 * Returns the center point of <code>rect</code>
	 */
	public static Point centerOfRect(Rectangle rect)
	{
		// Integer division truncates, so odd sizes round toward the top-left. For example, a
		// 0,0,5,5 rectangle gives 2,2.
		return new Point(rect.x + rect.width / 2, rect.y + rect.height / 2);
	}
	
	/**
	 * Shows the node that holds the current word by clearing the selection, selecting only that
	 * node and centering the view on it. This must run after hasNext() has set the current node,
	 * or node is null here.
	 */
	public void highlightCurrent ()
	{
		CMapDeselectAllEntitiesEvt deselectAllEntsEvt = new CMapDeselectAllEntitiesEvt(_mod);
		deselectAllEntsEvt._cmapComp = _cmc;
		try
		{
			_mod._core.postModuleEvt(deselectAllEntsEvt);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
				
		//-----------------------------------------------------
		// select the current node
		//-----------------------------------------------------
		GraphicalNode node = _wordFinderWrapper._currNode;
		CMapSelectEntityEvt sel = new CMapSelectEntityEvt(_mod);
		sel._cmapComp = _cmc;
		sel._ge = node;
		try
		{
			_mod._core.postModuleEvt(sel);
		}
		catch (Exception exp)
		{
			exp.printStackTrace();
		}
		
		//-----------------------------------------------------
		// center viewport around the selected entity
		//-----------------------------------------------------
		Point center = centerOfRect(node.getBounds(_cmc.getDrawingContext()));
		CMapCenterViewPortEvt ev = new CMapCenterViewPortEvt(_mod, _cmc, center.x, center.y);
		try {
			_mod._core.postModuleEvt(ev);
		} catch (Exception e) {e.printStackTrace();}
	}
	
	//============================================================
	// CMapWordFinderWrapper
	//============================================================
	
	/**
	 * The word finder class for the concept map only reports
	 * those words that are within a node label.
	 */
	public class CMapWordFinderWrapper implements WordFinder
	{
		public CMapWordFinderWrapper(CMapComponent cmc)
		{
			_cmc = cmc;
			// If any nodes are selected, only those are checked. Otherwise every concept and
			// linking phrase is checked.
			Vector v = new Vector(50, 50);
			
			//-----------------------------------------------------
			// check for selected entities
			//-----------------------------------------------------
			Enumeration eEnts = cmc.getSelectedGraphicalEntitys();
			for (; eEnts.hasMoreElements();)
			{
				Object o = eEnts.nextElement();
				if (o instanceof GraphicalNode)
					v.add(o);
			}
			
			//-----------------------------------------------------
			// check all entities
			//-----------------------------------------------------
			if (v.isEmpty())
			{
				eEnts = cmc.getAllGraphicalEntitys();
				for (; eEnts.hasMoreElements();)
				{
					Object o = eEnts.nextElement();
					if (o instanceof GraphicalConcept || o instanceof GraphicalLinkingPhrase)
						v.add(o);
				}
			}
			
			//-----------------------------------------------------
			// sort nodes according to position
			//-----------------------------------------------------
			Vector result = ConceptMapSpellCheckable.sortNodesByCoords(v, false, true, _cmc.getDrawingContext());
			_entities = result.elements();
		}
		
		/**
		 * Provides the word found in the concept map.
		 * @return The Word.
		 */
		public Word current ()
		{
			log("calling current()");
			return _currWord;
		}
		
		/**
		 * Checks to see if there are more words in the present document.
		 * @return <code>true</code>, if the document has more words.
		 */
		public boolean hasNext ()
		{
			log("calling hasNext()");
			// Calling this again is harmless while tokens remain in the current node. Otherwise it
			// moves on to the next node that has at least one token, and it also sets the current
			// node that replace() and highlightCurrent() use.
			if (_currObjTokens == null || _currObjIndex >= _currObjTokens.length)
			{
				for (; _entities.hasMoreElements();)
				{
					Object o = _entities.nextElement();
					// Labels drawn by the MathML handler are skipped entirely. Nodes with empty
					// labels or only delimiters give zero tokens and are passed over as well.
					if ((_currNode = (GraphicalNode)o).getDrawHandler() instanceof MathMLDrawHandler)
						continue;
						
					String s = _currNode.getNodeLabel();
					_currObjTokens = splitString(s, "\t\n\r!\"#$%&()*+,-/:;<=>?@[\\]^_`{|}~ ");
					_currObjIndex = 0;
					if (_currObjTokens.length > 0)
						return true;
				}
				return false;
			}
			else
			{
				return true;
			}
		}
		
		/**
		 * Provides the next word in the document and
		 * advances the cursor.
		 * @return The next word in the document. 
		 */
		public Word next ()
		{
			// After a replacement the index has been stepped back, so the token at that index is
			// returned without advancing. This makes the checker re-examine the corrected word.
			if (_holdCurrent)
			{
				_holdCurrent = false;
				_currTokenIndex = _currObjIndex;
				_currentString = _currObjTokens[_currObjIndex];
				// The offset is always 0, because each token is treated as a standalone text
				// rather than a position in the label.
				_currWord = new Word(_currentString, 0);
				return _currWord;
			}
			log("calling next()");
			if (_currObjTokens.length > _currObjIndex)
			{
				_currTokenIndex = _currObjIndex;
				_currentString = _currObjTokens[_currObjIndex++];
				_currWord = new Word(_currentString, 0);
				log("returning " + _currWord.getText());									
				return _currWord;
			}
			else
			{
				// This is reached only when next() is called without a preceding hasNext()
				// returning true.
				log("+++ THIS SHOULDN'T HAPPEN!!!!!!! +++ [" + _currObjTokens.length + "]");
				return _currWord = null;
			}
		}
		
		/**
		 * An empty target gives an empty array. The array is sized from countTokens() before
		 * tokenizing, so the two always agree.
		 */
		public String[] splitString(String target, String delims)
		{
			StringTokenizer tokenizer = new StringTokenizer(target, delims);
			String[] res = new String[tokenizer.countTokens()];
			int index = 0;
			while (tokenizer.hasMoreTokens())
			{
				res[index] = tokenizer.nextToken();
				index++;
			}
			return res;
		}
		
		private int tokenOffset(String target, String delims, int tokenIndex)
		{
			StringTokenizer tokenizer = new StringTokenizer(target, delims, true);
			int offset = 0;
			int count = 0;
			while (tokenizer.hasMoreTokens())
			{
				String tok = tokenizer.nextToken();
				if (delims.indexOf(tok.charAt(0)) < 0)
				{
					if (count == tokenIndex)
						return offset;
					count++;
				}
				offset += tok.length();
			}
			return -1;
		}
		
		public void setHoldCurrent (boolean hold)
		{
			_holdCurrent = hold;
		}
		
		/**
		 * Replaces the current word in the document.
		 * @param newWord The new word.
		 */
		public void replace (String newWord)
		{
			log("replace:: (" + _currentString + ") -> (" + newWord + ")");
			String nodeLabel = _currNode.getNodeLabel();
			// the word and its replacement are literal text, not patterns
			int start = tokenOffset(nodeLabel, "\t\n\r!\"#$%&()*+,-/:;<=>?@[\\]^_`{|}~ ", _currTokenIndex);
			String newNodeLabel = (start >= 0 && nodeLabel.startsWith(_currentString, start))
				? nodeLabel.substring(0, start) + newWord + nodeLabel.substring(start + _currentString.length())
				: nodeLabel.replaceFirst(Pattern.quote(_currentString), Matcher.quoteReplacement(newWord));
			//-----------------------------------------------------
			// replace word
			//-----------------------------------------------------
			CMapModifyEntityTextEvt ev = new CMapModifyEntityTextEvt(_mod);
			ev._cmapComp = _cmc;
			ev._ge = _currNode;
			ev._text = newNodeLabel;
			
			try
			{
				_mod._core.postModuleEvt(ev);
			}
			catch (Exception e)
			{
				e.printStackTrace();	
			}
			
			//-----------------------------------------------------
			// refresh _currObjTokens to reflect spell change
			//-----------------------------------------------------
			setHoldCurrent(true);
			// The label is re-split because the replacement can change the number of tokens. Later
			// words are then read from the new label.
			_currObjTokens = splitString(newNodeLabel, "\t\n\r!\"#$%&()*+,-/:;<=>?@[\\]^_`{|}~ ");
			_currObjIndex = _currTokenIndex;
		}
		
		//============================================================
		// Utilities
		//============================================================
		
		private void log(String msg)
		{
			if (_debug)
				System.out.println("[CMapWordFinderWrapper] " + msg);
		}
		
		//============================================================
		// data
		//============================================================
		
		private CMapComponent _cmc;
		private Enumeration _entities;
		
		private String[] _currObjTokens;
		private int _currObjIndex = 0;
		private int _currTokenIndex = 0;
		private String _currentString = null;
		private GraphicalNode _currNode = null;
		private Word _currWord;
		private boolean _holdCurrent = false;
		
		private final boolean _debug = false;
	}
	
	//============================================================
	// utilities
	//============================================================
	
	private void log(String msg)
	{
		System.out.println("[CMapSpellChecker] " + msg);
	}

	//============================================================
	// data
	//============================================================
	private CMapWordFinderWrapper _wordFinderWrapper; 
	private CMapComponent _cmc;
	private SpellCheckerMod _mod;
	
	private Vector _originalSelectedEntities;
	private Point _originalLocation;
}

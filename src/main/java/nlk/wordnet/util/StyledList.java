/*
 * Builds a titled, scrollable Swing list whose rows are grouped under optional section headings,
 * with an optional message strip below. Callers add and remove arbitrary objects by index; each
 * object is shown as a StyledItem row inside a StyledSection panel, and the sections are stacked
 * in a JVerticalPanel inside the scroll pane. Four parallel lists and a section-to-rows table are
 * kept in step: _objectList and _graphicalObjectList share one flat index, and _sectionList and
 * _graphicalSectionList share another. Pressing a row selects it and notifies the single
 * registered StyledListSelectionListener with that flat index.
 */
package nlk.wordnet.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import nlk.util.GeneralUtils;

public class StyledList extends JPanel	{

	/**
	 * Sentinel section for elements added without one; its StyledSection gets no title label. Only
	 * this instance matches it, since Object.equals compares identity.
	 */
	private final static Object NULL_SECTION_OBJECT=new Object();
	/**
	 * A section holding this many rows refuses further adds, and addElement then returns
	 * Integer.MIN_VALUE.
	 */
	private final static int MAX_ELEMENTS_PER_SECTION=511;
	private final static Font DEFAULT_WINDOW_TITLE_FONT=GeneralUtils.FONT_TAHOMA_11;
	private final static Font DEFAULT_BOTTOM_MESSAGE_FONT=GeneralUtils.FONT_TAHOMA_11;
	private final static Font DEFAULT_SECTION_TITLE_FONT=new Font(DEFAULT_WINDOW_TITLE_FONT.getName(),Font.BOLD,DEFAULT_WINDOW_TITLE_FONT.getSize());
	private final static Font DEFAULT_ITEM_FONT=GeneralUtils.FONT_TAHOMA_11;
	private final static Color GENERAL_BACKGROUND_COLOR=Color.white;
	private final static Color GENERAL_FOREGROUND_COLOR=Color.black;
	private final static Color WINDOW_TITLE_BACKGROUND_COLOR=new Color(225,231,237);
	private final static Color BOTTOM_MESSAGE_BACKGROUND_C0LOR=new Color(225,231,237);
	private final static Color SELECTED_ITEM_BACKGROUND_COLOR=Color.lightGray;
	private final static Color SELECTED_ITEM_FOREGROUND_COLOR=Color.black;
	private final static int GENERAL_HORIZONTAL_MARGIN=3;
	private final static int GENERAL_VERTICAL_MARGIN=2;
	private final static Insets GENERAL_INSETS=new Insets(GENERAL_VERTICAL_MARGIN,GENERAL_HORIZONTAL_MARGIN,GENERAL_VERTICAL_MARGIN,GENERAL_HORIZONTAL_MARGIN);
	private final static int SECTION_TITLE_TOP_VERTICAL_MARGIN=6;
	private final static int SECTION_TITLE_BOTTOM_VERTICAL_MARGIN=2;
	private final static int TITLE_HORIZONTAL_MARGIN=0;
	private final static int TITLE_VERTICAL_MARGIN=0;
	private final static Insets TITLE_INSETS=new Insets(TITLE_VERTICAL_MARGIN,TITLE_HORIZONTAL_MARGIN,TITLE_VERTICAL_MARGIN,TITLE_HORIZONTAL_MARGIN);
	private final static int BOTTOM_MESSAGE_HORIZONTAL_MARGIN=2;
	private final static int BOTTOM_MESSAGE_VERTICAL_MARGIN=2;
	private final static Insets BOTTOM_MESSAGE_INSETS=new Insets(BOTTOM_MESSAGE_VERTICAL_MARGIN,BOTTOM_MESSAGE_HORIZONTAL_MARGIN,
		BOTTOM_MESSAGE_VERTICAL_MARGIN,BOTTOM_MESSAGE_HORIZONTAL_MARGIN);
	private final static String INDENTATION_STRING=" - ";
	
	/**
	 * User objects in display order; index i here matches index i in _graphicalObjectList, so the
	 * public index methods can read either list.
	 */
	private LinkedList _objectList=null;
	/**
	 * Section keys in creation order, aligned by index with _graphicalSectionList; addElement
	 * finds an existing section's panel through this alignment.
	 */
	private LinkedList _sectionList=null;
	private LinkedList _graphicalObjectList=null;
	private LinkedList _graphicalSectionList=null;
	/**
	 * Maps each StyledSection to the LinkedList of its StyledItem rows in display order; a row's
	 * position there plus one is its gridy inside the section panel, row 0 being kept for the
	 * title.
	 */
	private Hashtable _graphicalSectionTable=null;
	/**
	 * Set to this when a title is given; the nested classes reach the outer list's helpers through
	 * it.
	 */
	private StyledList _styledListInstance=null;
	private String _windowName=null;	
	private StyledItem _selectedItem=null;
	private StyledListSelectionListener _listSelectionListener=null;
	private boolean _wordWrap=false;
	private JLabel _windowTitleLabel=null;
	private JLabel _bottomMessageLabel=null;
	private JVerticalPanel _listPane=null;
	private JScrollPane _listScrollPane=null;

	private int _itemVerticalMargin=3;
	private Font _windowTitleFont=DEFAULT_WINDOW_TITLE_FONT;
	private Font _bottomMessageFont=DEFAULT_BOTTOM_MESSAGE_FONT;
	private Font _sectionTitleFont=DEFAULT_SECTION_TITLE_FONT;
	private Font _itemFont=DEFAULT_ITEM_FONT;

	/**
	 * Index meaning append: any index at or past the current size adds at the end.
	 */
	public final static int LAST=Integer.MAX_VALUE;

	/**
	 * A null title skips all setup, leaving the lists and panes null so the instance cannot hold
	 * elements. Otherwise the title strip goes in row 0, the scroll pane in row 1 with all spare
	 * height, and the bottom message in row 2 only when one is given.
	 */
	public StyledList(String windowTitle,String bottomMessage,int itemVerticalMargin,boolean wordWrap)	{
		if (windowTitle != null)	{
			_styledListInstance=this;
			_windowName=windowTitle;
			setBackground(GENERAL_BACKGROUND_COLOR);
			_selectedItem=null;
			_objectList=new LinkedList();
			_sectionList=new LinkedList();
			_graphicalObjectList=new LinkedList();
			_graphicalSectionList=new LinkedList();
			_graphicalSectionTable=new Hashtable();
			GridBagLayout layout=new GridBagLayout();
			super.setLayout(layout);
			_wordWrap=wordWrap;
			_itemVerticalMargin=itemVerticalMargin;
			_windowTitleLabel=new JLabel(windowTitle,JLabel.CENTER);
			_windowTitleLabel.setFont(_windowTitleFont);
			JPanel windowTitlePanel=new JPanel();
			windowTitlePanel.add(_windowTitleLabel);
			windowTitlePanel.setBackground(WINDOW_TITLE_BACKGROUND_COLOR);
		
			JPanel bottomMessagePanel=null;
			if (bottomMessage != null)	{
				_bottomMessageLabel=new JLabel(bottomMessage,JLabel.LEFT);
				_bottomMessageLabel.setFont(_bottomMessageFont);
				bottomMessagePanel=new JPanel(new GridBagLayout());
				GridBagConstraints gbc=new GridBagConstraints();
				gbc.weightx=1;
				gbc.weighty=1;
				gbc.anchor=GridBagConstraints.NORTHWEST;
				gbc.insets=BOTTOM_MESSAGE_INSETS;
				gbc.fill=GridBagConstraints.HORIZONTAL;
				gbc.ipadx=BOTTOM_MESSAGE_HORIZONTAL_MARGIN;
				gbc.ipady=BOTTOM_MESSAGE_VERTICAL_MARGIN;	
				bottomMessagePanel.add(_bottomMessageLabel,gbc);
				bottomMessagePanel.setBackground(BOTTOM_MESSAGE_BACKGROUND_C0LOR);
			}

			_listPane=new JVerticalPanel(this);
			_listPane.setBackground(GENERAL_BACKGROUND_COLOR);
			GridBagLayout listPaneLayout=new GridBagLayout();
			_listPane.setLayout(listPaneLayout);
			_listPane.setAutoscrolls(true);
			// Horizontal scrolling is off, so rows must fit the viewport width; with word wrap,
			// JVerticalPanel reports a width of 1 to keep that true.
			_listScrollPane=new JScrollPane(_listPane,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			_listScrollPane.setBorder(BorderFactory.createEmptyBorder());

			GridBagConstraints gbc=new GridBagConstraints();
			// Kept before the title insets overwrite gbc.insets, so the scroll pane and bottom
			// strip get the default insets back.
			Insets defaultInsets=gbc.insets;

			//Layout
			gbc.gridx=0;
			gbc.gridy=0;
			gbc.fill=GridBagConstraints.HORIZONTAL;
			gbc.weightx=1;
			gbc.weighty=0;
			gbc.insets=TITLE_INSETS;
			layout.setConstraints(windowTitlePanel,gbc);	
			add(windowTitlePanel);
			gbc.gridx=0;
			gbc.gridy=1;
			gbc.fill=GridBagConstraints.BOTH;
			gbc.weightx=1;
			gbc.weighty=1;
			gbc.anchor=GridBagConstraints.NORTH;
			gbc.insets=defaultInsets;
			layout.setConstraints(_listScrollPane,gbc);
			add(_listScrollPane);

			if (bottomMessagePanel != null)	{
				gbc.gridx=0;
				gbc.gridy=2;
				gbc.fill=GridBagConstraints.HORIZONTAL;
				gbc.weightx=0;
				gbc.weighty=0;
				gbc.fill=GridBagConstraints.HORIZONTAL;
				gbc.anchor=GridBagConstraints.NORTHWEST;
				layout.setConstraints(bottomMessagePanel,gbc);
				add(bottomMessagePanel);
			}
			setBorder(BorderFactory.createLoweredBevelBorder());	
		}
	}

	public int addElement(Object table)	{
		return addElement(table,NULL_SECTION_OBJECT,LAST,false);
	}

	public int addElement(Object table,boolean selected)	{
		return addElement(table,NULL_SECTION_OBJECT,LAST,selected);
	}

	public int addElement(Object table,Object section,boolean selected)	{
		return addElement(table,section,LAST,selected);
	}

	public int addElement(Object table,int idx,boolean selected)	{
		return addElement(table,NULL_SECTION_OBJECT,idx,selected);
	}

	/**
	 * The idx is a position inside the section, not in the flat list: the row is put there within
	 * its section and its flat position is derived from its neighbours. The selected flag only
	 * chooses the leading text of the row, " - " when true and a blank otherwise, and does not
	 * select it. Returns the flat index, or Integer.MIN_VALUE for a null element or section or a
	 * full section.
	 */
	public synchronized int addElement(Object element,Object section,int idx,boolean selected)	{
		int retIdx=Integer.MIN_VALUE;
		if ((element != null) && (section != null))	{
			StyledSection window=null;
			if (!_sectionList.contains(section))	{
				window=new StyledSection(this,section);
			} 
			else	{
				// Relies on _sectionList and _graphicalSectionList having the same order.
				window=(StyledSection)_graphicalSectionList.get(_sectionList.indexOf(section));
				if (((LinkedList)_graphicalSectionTable.get(window)).size() >= MAX_ELEMENTS_PER_SECTION)	{
					window=null;
				}
			}

			if (window != null)	{
				StyledItem graphicalElement=new StyledItem(this,element,selected,DEFAULT_ITEM_FONT);
				// The graphical lists are updated first because the flat index they yield is where
				// the object goes in _objectList, keeping both flat lists aligned.
				retIdx=addInObjectLists(element,section,addInGraphicalObjectLists(graphicalElement,window,idx));
				addInListPane(graphicalElement,window);		
			}
		}
		return retIdx;
	}

	public synchronized void removeElementAt(int idx)	{
		if ((idx < _graphicalObjectList.size()) && (idx >= 0))	{
			StyledItem element=(StyledItem)_graphicalObjectList.get(idx);
			StyledSection section=null;
			LinkedList section2IntegrantTable=null;
			// Searches each section's row list for the one holding the item and stops once found,
			// which relies on every row being in some section's list.
			for (Enumeration e=_graphicalSectionTable.keys();(section == null);)	{
				StyledSection currSubSection=(StyledSection)e.nextElement();
				LinkedList currSubSectionTable=(LinkedList)_graphicalSectionTable.get(currSubSection);
				if (currSubSectionTable.contains(element))	{
					section=currSubSection;
					section2IntegrantTable=currSubSectionTable;
				}
			}

			int assIdx=0;
			// Done before the row leaves its section's list, since removeFromListPane uses that
			// list's size to decide whether to drop the whole section and its order to shift the
			// later rows.
			removeFromListPane(element,section);
			section2IntegrantTable.remove(element);	
			boolean sectionWillBeDeleted=((section2IntegrantTable.size() == 0) ? true : false);
			_objectList.remove(idx);	
			if (sectionWillBeDeleted)	{
				// Index taken from _graphicalSectionList before that list drops the section below,
				// so the aligned _sectionList entry is the one removed.
				_sectionList.remove(_graphicalSectionList.indexOf(section));
			}
			_graphicalObjectList.remove(element);	
			if (sectionWillBeDeleted)	{
				_graphicalSectionTable.remove(section);
				_graphicalSectionList.remove(section);
			}
		}
	}

	/**
	 * Clears the selection without notifying the listener.
	 */
	public void removeAllElements()	{
		_objectList=new LinkedList();
		_sectionList=new LinkedList();
		_graphicalObjectList=new LinkedList();
		_graphicalSectionList=new LinkedList();
		_graphicalSectionTable=new Hashtable();
		_listPane.removeAll();
		_listPane.revalidate();
		_listPane.repaint();
		_listScrollPane.revalidate();
		_listPane.repaint();
		_selectedItem=null;
		revalidate();
	}

	public int getItemCount()	{
		return _objectList.size();
	}

	public Object getElementAt(int idx)	{
		Object element=null;
		if ((idx < _objectList.size()) && (idx >= 0))	{
			element=_objectList.get(idx);
		}
		return element;
	}

	public int getIndexOf(Object obj)	{
		return _objectList.indexOf(obj);
	}

	public void setSelectedIndex(int idx)	{
		setSelectedIndex(idx,false);	
	}

	/**
	 * A valid index selects that row and notifies any listener, passing updating on; -1 clears the
	 * selection without an event, and any other index does nothing.
	 */
	public void setSelectedIndex(int idx,boolean updating)	{
		if ((idx < _graphicalObjectList.size()) && (idx >= 0)) 	{
			((StyledItem)(_graphicalObjectList.get(idx))).selectItem(true,updating);
		} 
		else	{
			if ((idx == -1) && (_selectedItem != null))	{
				_selectedItem.graphicalDeselect();
				_selectedItem=null;
			}
		}
	}

	public boolean isSelectionEmpty()	{
		return (_selectedItem == null);
	}

	public int getSelectedIndex()	{
		int retIdx=Integer.MIN_VALUE;
		if (_selectedItem == null)	{
			retIdx=-1;
		} 
		else	{
			// Index in the graphical list, which equals the index of the user object in
			// _objectList.
			retIdx=_graphicalObjectList.indexOf(_selectedItem);
		}
		return retIdx;
	}

	public Object getSelectedValue()	{
		Object selVal=null;
		int idx=getSelectedIndex();
		if (idx >= 0)	{
			selVal=_objectList.get(idx);
		}
		return selVal;
	}

	//Scrolls up...
	public void ensureIndexIsVisible(int idx)	{
		// Only index 0 is handled, by scrolling to the top; other indexes leave the view
		// unchanged.
		if (idx == 0)	{
			_listScrollPane.getVerticalScrollBar().setValue(0);
		}
	}

	/**
	 * Keeps a single listener; a second call replaces the first.
	 */
	public void addStyledListSelectionListener(StyledListSelectionListener listener)	{
		_listSelectionListener=listener;
	}

	/**
	 * Inserts the row at idx inside its section (appending when idx is at or past the section
	 * size), then places it in the flat list right after its previous neighbour in the section, or
	 * at its next neighbour's spot when it is first. Example: section A holds rows at flat 0 and 1
	 * and section B a row at 2; appending to A finds the previous neighbour at 1, inserts at 2 and
	 * pushes B's row to 3. Returns the row's flat index.
	 */
	private int addInGraphicalObjectLists(Object o,Object section,int idx)	{
		if (!_graphicalSectionList.contains(section))	{
			_graphicalSectionList.add(section);
		}
		LinkedList section2OIntegrantTable=(LinkedList)_graphicalSectionTable.get(section);
		if (section2OIntegrantTable == null)	{
			section2OIntegrantTable=new LinkedList();
			_graphicalSectionTable.put(section,section2OIntegrantTable);
		}
		if (idx >= section2OIntegrantTable.size())	{
			section2OIntegrantTable.add(o);
		} 
		else	{
			section2OIntegrantTable.add(idx,o);	
		}
		int idx2=0;

		// A section's first row goes to the end of the flat list, matching new sections being
		// added after all others in the pane.
		if (section2OIntegrantTable.size() <= 1)	{
			idx2=LAST;
		} 
		else	{
			Object prevOIntegrant=null;
			Object nextOIntegrant=null;	
			int idx3=section2OIntegrantTable.indexOf(o);
			if (idx3 > 0)	{
				prevOIntegrant=section2OIntegrantTable.get(idx3-1);
			}
			if (idx3 < (section2OIntegrantTable.size()-1))	{
				nextOIntegrant=section2OIntegrantTable.get(idx3+1);
			}
			if ((prevOIntegrant) != null)	{
				idx2=_graphicalObjectList.indexOf(prevOIntegrant)+1;
			} 
			else	{
				idx2=_graphicalObjectList.indexOf(nextOIntegrant);
			}
		}

		if (idx2 >= _graphicalObjectList.size())	{
			_graphicalObjectList.add(o);
		} 
		else	{
			_graphicalObjectList.add(idx2,o);
		}
		return _graphicalObjectList.indexOf(o);
	}

	/**
	 * idx here is the flat index from addInGraphicalObjectLists. The returned indexOf gives the
	 * first equal object, so an equal element already earlier in the list yields that earlier
	 * index.
	 */
	private int addInObjectLists(Object o,Object section,int idx)	{
		if (!_sectionList.contains(section))	{
			_sectionList.add(section);
		}
		if (idx >= _objectList.size())	{
			_objectList.add(o);
		} 
		else	{
			_objectList.add(idx,o);
		}
		return _objectList.indexOf(o);
	}

	/**
	 * Row i of a section sits at gridy i+1; the rows after the insertion point move down one grid
	 * row before the new row takes its slot.
	 */
	private void addInListPane(Component comp,JPanel sectionWindow)	{
		if (!isComponentInListPane(sectionWindow))	{
			addSectionToListPane(sectionWindow);
		}
		GridBagLayout listPaneSectionWindowLayout=(GridBagLayout)sectionWindow.getLayout();
		LinkedList section2IntegrantTable=(LinkedList)_graphicalSectionTable.get(sectionWindow);
		int compIdx=section2IntegrantTable.indexOf(comp);
		for (int i=compIdx+1;i < section2IntegrantTable.size();i++)	{
			Component aHeadedComp=(Component)section2IntegrantTable.get(i);
			GridBagConstraints newGbc=listPaneSectionWindowLayout.getConstraints(aHeadedComp);
			newGbc.gridy++;
			listPaneSectionWindowLayout.setConstraints(aHeadedComp,newGbc);
		}
	
		GridBagConstraints gbc=getConstraintsForNewElement();
		gbc.gridy=compIdx+1;	
		listPaneSectionWindowLayout.setConstraints(comp,gbc);
		sectionWindow.add(comp);
		sectionWindow.revalidate();	
	}

	private boolean isComponentInListPane(Component comp)	{
		Component[] sectionWindows=_listPane.getComponents();
		boolean found=false;
		for (int i=0;((i < sectionWindows.length) && (!found));i++)	{
			found=sectionWindows[i].equals(comp);
		}
		return found;
	}

	/**
	 * Every existing section drops to a vertical weight of 1 and the new last one gets 1E07, so
	 * nearly all spare height goes to the bottom cell and, with north anchoring, the sections stay
	 * packed at the top.
	 */
	private void addSectionToListPane(Component sectionWindow)	{
		GridBagLayout listPaneLayout=(GridBagLayout)_listPane.getLayout();	
		Component[] sectionWindows=_listPane.getComponents();
		for (int i=0;i < sectionWindows.length;i++)	{
			GridBagConstraints newGbc=listPaneLayout.getConstraints(sectionWindows[i]);
			newGbc.weighty=1D;
			listPaneLayout.setConstraints(sectionWindows[i],newGbc);
		}
		listPaneLayout.setConstraints(sectionWindow,new GridBagConstraints(0,GridBagConstraints.RELATIVE,1,1,1D,1E07,GridBagConstraints.NORTH,
		GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));
		_listPane.add(sectionWindow);
		_listPane.revalidate();
	}

	/**
	 * Removing the section's only row removes the whole section panel; otherwise the later rows
	 * move up one grid row to close the gap.
	 */
	private void removeFromListPane(Component comp,JPanel sectionWindow)	{
		if (((LinkedList)_graphicalSectionTable.get(sectionWindow)).size() == 1)	{
			removeSectionFromListPane(sectionWindow);
		} 
		else	{
			sectionWindow.remove(comp);
			LinkedList section2IntegrantTable=(LinkedList)_graphicalSectionTable.get(sectionWindow);
			GridBagLayout sectionWindowLayout=(GridBagLayout)sectionWindow.getLayout();
			int compIdx=section2IntegrantTable.indexOf(comp);
			for (int i=compIdx+1;i < section2IntegrantTable.size();i++)	{
				Component aHeadedComp=(Component)section2IntegrantTable.get(i);
				GridBagConstraints newGbc=sectionWindowLayout.getConstraints(aHeadedComp);
				newGbc.gridy--;
				sectionWindowLayout.setConstraints(aHeadedComp,newGbc);
			}
		}
		_listPane.revalidate();
	}

	private void removeSectionFromListPane(Component sectionWindow)	{
		_listPane.remove(sectionWindow);
		// _graphicalSectionList still holds the removed section here, so size()-2 is the section
		// that becomes last and takes over the large vertical weight.
		if ((_graphicalSectionList.getLast()) == sectionWindow)	{
			if (_graphicalSectionList.size() > 1)	{
				Component newLastSectionWindow=(Component)_graphicalSectionList.get(_graphicalSectionList.size()-2);
				GridBagLayout listPaneLayout=(GridBagLayout)_listPane.getLayout();
				GridBagConstraints newGbc=listPaneLayout.getConstraints(newLastSectionWindow);
				newGbc.weighty=1E07;
				listPaneLayout.setConstraints(newLastSectionWindow,newGbc);
			}
		}
		_listPane.revalidate();
	}

	/**
	 * Fires only when a listener is registered and a row is selected, carrying the selected flat
	 * index.
	 */
	private void postListSelectionListenerEvt(boolean updating)	{
		if ((_listSelectionListener != null) && (_selectedItem != null))	{
			StyledListSelectionEvent listSelEvt=new StyledListSelectionEvent(this,getSelectedIndex(),updating);
			_listSelectionListener.valueChanged(listSelEvt);
		}
	}

	/**
	 * The gridy is a placeholder that callers replace; the insets put _itemVerticalMargin above
	 * and below each row.
	 */
	private GridBagConstraints getConstraintsForNewElement()	{
		return new GridBagConstraints(0,Integer.MAX_VALUE,1,1,1D,1D,
			GridBagConstraints.NORTH,GridBagConstraints.HORIZONTAL,
			new Insets(_itemVerticalMargin,0,_itemVerticalMargin,0),0,0);
	}

	private GridBagConstraints getConstraintsForNewSectionTitle()	{
		return new GridBagConstraints(0,Integer.MAX_VALUE,1,1,1D,1D,
			GridBagConstraints.NORTH,GridBagConstraints.HORIZONTAL,
			new Insets(SECTION_TITLE_TOP_VERTICAL_MARGIN,0,
			SECTION_TITLE_BOTTOM_VERTICAL_MARGIN,0),0,0);
	}

	/**
	 * A single row: a leading label holding the indent text and, beside it, the object's
	 * toString() as a label or, with word wrap, a wrapping text area.
	 */
	private static class StyledItem extends JPanel		{

		private StyledList styledList;

		/**
		 * A press selects the row and notifies only if it was not selected already; the second
		 * click of a double click reselects it and notifies with updating set. So a double click
		 * on an unselected row fires twice, first with updating off, then on.
		 */
		private static class StyledItemMouseListener extends MouseAdapter	{
			private StyledItem _item=null;

			public void mouseClicked(MouseEvent e)	{
				if (e.getClickCount() >= 2)	{		
					_item.selectItem(true,true);
				}
			}

			public void mousePressed(MouseEvent e)	{
				_item.selectItem(false,false);
			}	

			private StyledItemMouseListener(StyledItem item)	{
				super();
				_item=item;
			}
		}

		/**
		 * Children sit side by side, so the tallest one sets the height. A text area's line count
		 * is its text width divided by the list width less 30, plus one: 500 pixels of text in a
		 * 230-pixel list gives 500/200+1 = 3 lines, each the font height plus 2. Other children
		 * use their preferred height.
		 */
		public int getEstimatedHeight()	{
			int height=Integer.MIN_VALUE;
			Component[] integrants=this.getComponents();
			for (int i=0;i < integrants.length;i++)	{
				int aNewHeight=Integer.MIN_VALUE;
				if (integrants[i] instanceof JTextArea)	{
					JTextArea textArea=(JTextArea)integrants[i];	
					GridBagConstraints gbc=((GridBagLayout)this.getLayout()).getConstraints(integrants[i]);
					int tmpHeight=(gbc.insets.top+gbc.insets.bottom+gbc.ipadx+gbc.ipady); 
					int l=textArea.getFontMetrics(textArea.getFont()).stringWidth(textArea.getText());
					int avail=this.styledList._styledListInstance.getSize().width-30;
					// A zero or negative available width, as before the list is laid out, counts
					// as a single line.
					int divisor=((avail > 0) ? (l/avail) : 0)+1;
					aNewHeight=tmpHeight+(divisor * (textArea.getFontMetrics(textArea.getFont()).getHeight()+2));
				}
				else	{
					aNewHeight=integrants[i].getPreferredSize().height; 
				}
				height=((height < aNewHeight) ? aNewHeight : height);
			}
			return height;
		}

		/**
		 * indented chooses the leading text; the same mouse listener goes on the panel and on each
		 * child so a press anywhere on the row reaches it.
		 */
		private StyledItem(StyledList styledList,Object item,boolean indented,Font font)	{
			this.styledList=styledList;
			this.setBackground(GENERAL_BACKGROUND_COLOR);
			GridBagLayout gridBag=new GridBagLayout();
			setLayout(gridBag);
			String str=(indented ? INDENTATION_STRING : " ");
			JLabel ltLabel=new JLabel(str);
			ltLabel.setFont(font);
			Insets gen=styledList._styledListInstance.getConstraintsForNewElement().insets;
			GridBagConstraints gbc=new GridBagConstraints(0,0,1,1,0D,0D,GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE,gen,0,0);
			gridBag.setConstraints(ltLabel,gbc);
			add(ltLabel);

			JComponent rt=null;
			if (styledList._wordWrap)	{
				JTextArea ta=new JTextArea(item.toString());
				ta.setFont(font);
				ta.setLineWrap(true);
				ta.setWrapStyleWord(true);
				ta.setEditable(true);
				// Without focus and with the default cursor, the text area takes no keyboard focus
				// and shows no text cursor.
				ta.setFocusable(false);
				ta.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				rt=ta;
			} 
			else	{
				rt=new JLabel(item.toString(),JLabel.LEFT);
				rt.setFont(font);
			}

			GridBagConstraints rtGbc=styledList._styledListInstance.getConstraintsForNewElement();
			rtGbc.gridx=1;
			rtGbc.gridy=0;
			// The huge horizontal weight gives the text cell almost all spare width, keeping the
			// leading label at its own size.
			rtGbc.weightx=1000000;
			rtGbc.weighty=1;
			gbc.anchor=GridBagConstraints.WEST;

			gridBag.setConstraints(rt,rtGbc);
			add(rt);
			StyledItemMouseListener mCtr=new StyledItemMouseListener(this);
			this.addMouseListener(mCtr);
			Component[] integrants=this.getComponents();
			for (int i=0;i < integrants.length;i++)	{
				integrants[i].addMouseListener(mCtr);
			}
		}

		/**
		 * Deselects any other selected row first. With the first flag off, reselecting the current
		 * row does nothing; with it on, the row is selected and the listener notified again.
		 */
		private void selectItem(boolean selectItemAsMuchAsItsSelectedIntoComponent,boolean updating)	{
			if ((styledList._selectedItem != null) && (styledList._selectedItem != this))	{
				styledList._selectedItem.graphicalDeselect();
			}
			if ((selectItemAsMuchAsItsSelectedIntoComponent) || (styledList._selectedItem != this))	{
				graphicalSelect();
				styledList._selectedItem=this;
				styledList._styledListInstance.postListSelectionListenerEvt(updating);
			}
		}

		private void graphicalDeselect()	{
			this.setBackground(GENERAL_BACKGROUND_COLOR);
			this.setForeground(GENERAL_FOREGROUND_COLOR);
			Component[] integrants=this.getComponents();
			for (int i=0;i < integrants.length;i++)	{
				integrants[i].setBackground(GENERAL_BACKGROUND_COLOR);
				integrants[i].setForeground(GENERAL_FOREGROUND_COLOR);
			}
		}

		private void graphicalSelect()	{
			this.setBackground(SELECTED_ITEM_BACKGROUND_COLOR);
			this.setForeground(SELECTED_ITEM_FOREGROUND_COLOR);
			Component[] integrants=this.getComponents();
			for (int i=0;i < integrants.length;i++)	{
				integrants[i].setBackground(SELECTED_ITEM_BACKGROUND_COLOR);
				integrants[i].setForeground(SELECTED_ITEM_FOREGROUND_COLOR);
			}
		}
	}

	/**
	 * Holds the section panels inside the scroll pane.
	 */
	private static class JVerticalPanel extends JPanel	{

		private StyledList styledList;

		private JVerticalPanel(StyledList styledList)	{
			this.styledList=styledList;	
		}

		/**
		 * With word wrap it reports width 1, so it never asks for more than the viewport gives,
		 * and a height summed from the sections' estimates plus their cell insets and pads; a
		 * wrapped text area's height depends on its width, which the estimate takes from the list
		 * width.
		 */
		public Dimension getPreferredSize()	{
			Dimension d=null;
			if (styledList._wordWrap)	{
				Component[] sectionWindows=this.getComponents();
				int height=0;
				for (int i=0;i < sectionWindows.length;i++)	{
					StyledSection sectionWindow=(StyledSection)sectionWindows[i];
					height+=sectionWindow.getEstimatedHeight();
					GridBagConstraints gbc=((GridBagLayout)this.getLayout()).getConstraints(sectionWindows[i]);
					height+=(gbc.insets.top+gbc.insets.bottom+gbc.ipadx+gbc.ipady); 
				}
				d=new Dimension(1,height);
			}
			else	{
				d=super.getPreferredSize();
			}
			return d;
		}
	}	
	
	/**
	 * One group of rows stacked in a single column, with a bold title at row 0 for any section but
	 * the sentinel.
	 */
	private static class StyledSection extends JPanel	{

		private StyledList styledList;

		private StyledSection(StyledList styledList,Object section)	{
			this.styledList=styledList;
			setBackground(GENERAL_BACKGROUND_COLOR);
			GridBagLayout layout=new GridBagLayout();
			setLayout(layout);
			if (!section.equals(NULL_SECTION_OBJECT))	{
				// The title is the section's toString() with underscores turned into spaces, after
				// a leading space.
				String title=" "+(section.toString()).replace('_',' ');
				JLabel titleLbl=new JLabel(title,JLabel.LEFT);
				titleLbl.setFont(DEFAULT_SECTION_TITLE_FONT);
				GridBagConstraints gbc=styledList._styledListInstance.getConstraintsForNewSectionTitle();
				gbc.gridy=0;
				layout.setConstraints(titleLbl,gbc);
				add(titleLbl);
			}
		}

		/**
		 * Children are stacked vertically, so their heights are summed, each with its cell's
		 * insets and pads.
		 */
		private int getEstimatedHeight()	{
			int height=0;
			Component[] lines=this.getComponents();
			for (int i=0;i < lines.length;i++)	{
				if (lines[i] instanceof StyledItem)	{
					StyledItem item=(StyledItem)lines[i];
					height+=item.getEstimatedHeight(); 
				}
				else	{			
					height+=lines[i].getPreferredSize().height;
				}
				GridBagConstraints gbc=((GridBagLayout)this.getLayout()).getConstraints(lines[i]);
				height+=(gbc.insets.top+gbc.insets.bottom+gbc.ipadx+gbc.ipady); 
			}
			return height;
		}
	}	
}

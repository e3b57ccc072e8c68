/*
 * Edits the display styles of a selection of concept-map entities and reports the edits as style
 * keys with new values. setGraphicalEntities records which kinds of entity (concept, linking
 * phrase, connection) are selected. It loads the first entity's effective styles into _initial and
 * shows them in the controls. On OK, collectChanges compares each control with _initial and writes
 * one key per changed property and per selected kind into _keys and _values. The caller reads bOk,
 * _keys and _values once the dialog is hidden.
 */
package nlk.cmap;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.I18N;
import nlk.base.ExtColor;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.StyleSheet;
import nlk.util.WholeNumberField;

/**
 * The styles dialog: font, colours, shape, line and size of the selected concepts, linking
 * phrases and connections. It starts from the styles of the first selected concept or linking
 * phrase, else of the first selected connection; on OK,
 * _keys and _values hold one key and value per changed property and per kind of entity
 * selected ("nlk.base.graphicalconcept.text.color" ...).
 */
public class CMapEditStylesDLG extends CoreDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * prefixOf returns these very String objects, so the code compares prefixes with == instead of
	 * equals.
	 */
	protected static final String CONCEPT = "nlk.base.graphicalconcept";
	protected static final String LINKINGPHRASE = "nlk.base.graphicallinkingphrase";
	protected static final String CONNECTION = "nlk.base.graphicalconnection";
	/** the properties of nodes; connections have only the line ones */
	protected static final String[] NODE_PROPS = { "text.font.name", "text.font.size", "text.font.style", "text.color",
		"background.color", "border.shape", "line.color", "line.thickness", "line.type", "width", "height" };
	protected static final String[] LINE_PROPS = { "line.color", "line.thickness", "line.type" };
	/**
	 * The shape combo lists these in this order, so a combo index maps straight to a shape value
	 * and back through indexOf.
	 */
	protected static final Integer[] SHAPES = { new Integer(0), new Integer(GraphicalNode.SHAPE_RECTANGLE),
		new Integer(GraphicalNode.SHAPE_ROUNDED_RECTANGLE), new Integer(GraphicalNode.SHAPE_OVAL) };
	/**
	 * Same index-to-value pairing for the line-type combo.
	 */
	protected static final Integer[] LINE_TYPES = { new Integer(GraphicalEntity.LINE_SOLID), new Integer(GraphicalEntity.LINE_DASHED),
		new Integer(GraphicalEntity.LINE_DOTTED), new Integer(GraphicalEntity.LINE_DASH_DOT), new Integer(GraphicalEntity.LINE_LONG_DASH) };

	/** true when the user closed the dialog with OK */
	public boolean bOk = false;
	/**
	 * Both arrays stay empty until OK is pressed; entry i of _keys pairs with entry i of _values.
	 */
	public String[] _keys = new String[0];
	public Object[] _values = new Object[0];

	protected I18N _i18N = new I18N("nlk.cmap.encodings.CMapEditMod");
	/**
	 * Distinct prefixes of the selected entities, in the order first met.
	 */
	protected Vector _prefixes = new Vector();
	/** property to the value shown when the dialog opened */
	protected java.util.Hashtable _initial = new java.util.Hashtable();

	/**
	 * Lists the font families installed on this machine, so a stored font name outside that list
	 * cannot be selected.
	 */
	protected JComboBox _fontName = new JComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
	protected WholeNumberField _fontSize = new WholeNumberField(12, 3);
	protected JCheckBox _bold;
	protected JCheckBox _italic;
	protected ColorButton _textColor;
	protected ColorButton _fillColor;
	protected JCheckBox _fillTransparent;
	protected JComboBox _shape = new JComboBox();
	protected ColorButton _lineColor;
	protected WholeNumberField _lineThickness = new WholeNumberField(1, 3);
	protected JComboBox _lineType = new JComboBox();
	protected WholeNumberField _width = new WholeNumberField(0, 4);
	protected WholeNumberField _height = new WholeNumberField(0, 4);
	protected JPanel _nodePanel;

	public CMapEditStylesDLG(CoreWnd parent, String title, boolean modal) {
		super(parent, title, modal);
		_bold = new JCheckBox(_i18N.getString("Styles_DLG_Bold"));
		_italic = new JCheckBox(_i18N.getString("Styles_DLG_Italic"));
		_textColor = new ColorButton(_i18N.getString("Styles_DLG_Text_Color"));
		_fillColor = new ColorButton(_i18N.getString("Styles_DLG_Fill_Color"));
		_fillTransparent = new JCheckBox(_i18N.getString("Styles_DLG_Transparent"));
		_lineColor = new ColorButton(_i18N.getString("Styles_DLG_Line_Color"));
		// Each label comes from an I18N key ending in the shape's integer value, e.g.
		// "Styles_DLG_Shape_" followed by SHAPES[1].
		for (int i = 0; i < SHAPES.length; i++)
			_shape.addItem(_i18N.getString("Styles_DLG_Shape_" + SHAPES[i]));
		for (int i = 0; i < LINE_TYPES.length; i++)
			_lineType.addItem(_i18N.getString("Styles_DLG_Line_Type_" + LINE_TYPES[i]));

		// Only this panel is hidden when no node is selected; the line panel always stays visible
		// because connections and nodes both use line properties.
		_nodePanel = new JPanel(new GridLayout(0, 1));
		_nodePanel.add(row("Styles_DLG_Font", new java.awt.Component[] { _fontName, _fontSize, _bold, _italic, _textColor }));
		_nodePanel.add(row("Styles_DLG_Fill", new java.awt.Component[] { _fillColor, _fillTransparent }));
		_nodePanel.add(row("Styles_DLG_Shape", new java.awt.Component[] { _shape }));
		_nodePanel.add(row("Styles_DLG_Size", new java.awt.Component[] { new JLabel(_i18N.getString("Styles_DLG_Width")), _width,
			new JLabel(_i18N.getString("Styles_DLG_Height")), _height }));
		JPanel linePanel = row("Styles_DLG_Line", new java.awt.Component[] { _lineColor, _lineThickness, _lineType });

		JButton ok = new JButton(_i18N.getString("Styles_DLG_OK"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Changes are collected before bOk is set and the dialog hidden, so a caller woken
				// by the modal dialog closing finds _keys and _values already filled.
				collectChanges();
				bOk = true;
				setVisible(false);
			}
		});
		JButton cancel = new JButton(_i18N.getString("Styles_DLG_Cancel"));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				bOk = false;
				setVisible(false);
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		// Enter in the dialog acts as OK.
		getRootPane().setDefaultButton(ok);

		JPanel main = new JPanel(new BorderLayout());
		main.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		main.add(_nodePanel, BorderLayout.CENTER);
		main.add(linePanel, BorderLayout.SOUTH);
		getContentPane().add(main, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	protected JPanel row(String titleKey, java.awt.Component[] comps) {
		JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p.setBorder(BorderFactory.createTitledBorder(_i18N.getString(titleKey)));
		for (int i = 0; i < comps.length; i++)
			p.add(comps[i]);
		return p;
	}

	/**
	 * Sets the entities to edit. The controls show the styles of the first concept or linking
	 * phrase, else of the first connection; the node
	 * controls are shown only when a concept or linking phrase is among them.
	 */
	public void setGraphicalEntities(Vector ges) {
		// Entities of other types get a null prefix and are skipped, both here and in the later
		// cast.
		_prefixes.removeAllElements();
		GraphicalEntity first = null;
		for (int i = 0; i < ges.size(); i++) {
			String prefix = prefixOf(ges.elementAt(i));
			if (prefix == null)
				continue;
			// A node wins over a connection: with [connection, concept], first is the connection
			// at i=0, then at i=1 prefixOf(first) is CONNECTION and CONCEPT differs, so first
			// becomes the concept.
			if (first == null || (prefixOf(first) == CONNECTION && prefix != CONNECTION))
				first = (GraphicalEntity) ges.elementAt(i);
			if (!_prefixes.contains(prefix))
				_prefixes.addElement(prefix);
		}
		// Clearing matters because the dialog may be reused; stale values would otherwise count as
		// starting values.
		_initial.clear();
		boolean hasNodes = _prefixes.contains(CONCEPT) || _prefixes.contains(LINKINGPHRASE);
		_nodePanel.setVisible(hasNodes);
		if (first != null) {
			String prefix = prefixOf(first);
			String[] props = prefix == CONNECTION ? LINE_PROPS : NODE_PROPS;
			for (int i = 0; i < props.length; i++) {
				Object v = styleOf(first, prefix, props[i]);
				if (v != null)
					_initial.put(props[i], v);
			}
			// A node's actual size takes the place of any width or height style, but only when its
			// width is above 0.
			if (first instanceof GraphicalNode && ((GraphicalNode) first).getWidth() > 0) {
				_initial.put("width", new Integer(((GraphicalNode) first).getWidth()));
				_initial.put("height", new Integer(((GraphicalNode) first).getHeight()));
			}
		}
		// Controls are filled and the dialog packed after the node panel's visibility is set, so
		// the packed size fits the panels shown.
		showValues();
		pack();
		centerOnCoreWnd();
	}

	protected static String prefixOf(Object ge) {
		if (ge instanceof GraphicalConcept)
			return CONCEPT;
		if (ge instanceof GraphicalLinkingPhrase)
			return LINKINGPHRASE;
		if (ge instanceof GraphicalConnection)
			return CONNECTION;
		return null;
	}

	/** The entity's own style, else the default one. */
	protected static Object styleOf(GraphicalEntity ge, String prefix, String prop) {
		// E.g. CONCEPT with "text.color" gives "nlk.base.graphicalconcept.text.color".
		String key = prefix + "." + prop;
		StyleSheet ss = ge.getStyleSheet();
		// StyleSheet.get already walks the sheet's parent chain; the steps below add the map's
		// sheet and then CMapEditMod.defaultStyleSheet as further fallbacks.
		Object v = ss == null ? null : ss.get(key);
		if (v == null && ge.getGraphicalConceptMapRef() != null && ge.getGraphicalConceptMapRef().getStyleSheet() != null)
			v = ge.getGraphicalConceptMapRef().getStyleSheet().get(key);
		if (v == null && CMapEditMod.defaultStyleSheet != null)
			v = CMapEditMod.defaultStyleSheet.get(key);
		return v;
	}

	protected int intOf(String prop, int def) {
		Object v = _initial.get(prop);
		// A missing or non-numeric value falls back to def.
		return v instanceof Number ? ((Number) v).intValue() : def;
	}

	protected void showValues() {
		Object name = _initial.get("text.font.name");
		// A name that is not a String, or no name at all, selects "SansSerif".
		_fontName.setSelectedItem(name instanceof String ? name : "SansSerif");
		_fontSize.setValue(intOf("text.font.size", 12));
		int style = intOf("text.font.style", Font.PLAIN);
		// The style is a bit set: Font.BOLD | Font.ITALIC checks both boxes, Font.PLAIN neither.
		_bold.setSelected((style & Font.BOLD) != 0);
		_italic.setSelected((style & Font.ITALIC) != 0);
		_textColor.setColor(colorOf("text.color", Color.black));
		Object fill = _initial.get("background.color");
		// Transparency is only known when the stored colour is an ExtColor; a plain value leaves
		// the box clear.
		_fillTransparent.setSelected(fill instanceof ExtColor && ((ExtColor) fill).isTransparent());
		_fillColor.setColor(colorOf("background.color", Color.white));
		// An unknown shape value makes indexOf return 0, the first entry.
		_shape.setSelectedIndex(indexOf(SHAPES, intOf("border.shape", GraphicalNode.SHAPE_ROUNDED_RECTANGLE)));
		_lineColor.setColor(colorOf("line.color", Color.black));
		_lineThickness.setValue(intOf("line.thickness", 1));
		_lineType.setSelectedIndex(indexOf(LINE_TYPES, intOf("line.type", GraphicalEntity.LINE_SOLID)));
		_width.setValue(intOf("width", 0));
		_height.setValue(intOf("height", 0));
	}

	protected Color colorOf(String prop, Color def) {
		Object v = _initial.get(prop);
		return v instanceof Color ? (Color) v : def;
	}

	protected static int indexOf(Integer[] values, int v) {
		for (int i = 0; i < values.length; i++)
			if (values[i].intValue() == v)
				return i;
		return 0;
	}

	/** The value each property has in the controls now. */
	protected Object currentValue(String prop) {
		if (prop.equals("text.font.name"))
			return _fontName.getSelectedItem();
		// Sizes below 1 (e.g. a typed 0) are reported as 1; the thickness below uses the same
		// floor.
		if (prop.equals("text.font.size"))
			return new Integer(Math.max(1, _fontSize.getValue()));
		if (prop.equals("text.font.style"))
			return new Integer((_bold.isSelected() ? Font.BOLD : 0) | (_italic.isSelected() ? Font.ITALIC : 0));
		if (prop.equals("text.color"))
			return new ExtColor(_textColor.getColor());
		if (prop.equals("background.color")) {
			ExtColor c = new ExtColor(_fillColor.getColor());
			c.setTransparent(_fillTransparent.isSelected());
			return c;
		}
		if (prop.equals("border.shape"))
			return SHAPES[Math.max(0, _shape.getSelectedIndex())];
		if (prop.equals("line.color"))
			return new ExtColor(_lineColor.getColor());
		if (prop.equals("line.thickness"))
			return new Integer(Math.max(1, _lineThickness.getValue()));
		if (prop.equals("line.type"))
			return LINE_TYPES[Math.max(0, _lineType.getSelectedIndex())];
		// A width or height of 0 returns null, which isChanged treats as unchanged, so no size key
		// is written.
		if (prop.equals("width"))
			return _width.getValue() > 0 ? new Integer(_width.getValue()) : null;
		if (prop.equals("height"))
			return _height.getValue() > 0 ? new Integer(_height.getValue()) : null;
		return null;
	}

	/** True when the control shows another value than the one the dialog opened with. */
	protected boolean isChanged(String prop, Object now) {
		if (now == null)
			return false;
		// A property with no starting style has a null before, so any value now counts as changed,
		// even the default the control was filled with.
		Object before = _initial.get(prop);
		// ExtColors differ when their RGB or their transparency differs, so ticking Transparent
		// alone counts as a change.
		if (before instanceof ExtColor && now instanceof ExtColor)
			return ((ExtColor) before).getRGB() != ((ExtColor) now).getRGB()
				|| ((ExtColor) before).isTransparent() != ((ExtColor) now).isTransparent();
		// Plain colours compare by RGB value only.
		if (before instanceof Color && now instanceof Color)
			return ((Color) before).getRGB() != ((Color) now).getRGB();
		return !now.equals(before);
	}

	/** Fills _keys and _values with the changed properties, for every kind selected. */
	protected void collectChanges() {
		Vector keys = new Vector(), values = new Vector();
		// Each kind is judged against the same _initial taken from the first entity; e.g. with a
		// concept and a connection selected, a new line colour yields both
		// "nlk.base.graphicalconcept.line.color" and "nlk.base.graphicalconnection.line.color".
		for (int p = 0; p < _prefixes.size(); p++) {
			String prefix = (String) _prefixes.elementAt(p);
			// Connections are checked only for the line properties; concepts and linking phrases
			// for all of NODE_PROPS.
			String[] props = prefix == CONNECTION ? LINE_PROPS : NODE_PROPS;
			for (int i = 0; i < props.length; i++) {
				Object now = currentValue(props[i]);
				if (isChanged(props[i], now)) {
					keys.addElement(prefix + "." + props[i]);
					values.addElement(now);
				}
			}
		}
		// The typed array gives callers String[] instead of Object[].
		_keys = (String[]) keys.toArray(new String[keys.size()]);
		_values = values.toArray();
	}

	/** A button showing a colour; a click opens the colour chooser. */
	protected class ColorButton extends JButton {
		private static final long serialVersionUID = 1L;
		protected Color _color = Color.black;

		public ColorButton(final String text) {
			super(text);
			addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The chooser opens at the current colour; a null result means it was
					// cancelled, and the colour stays as it was.
					Color c = JColorChooser.showDialog(CMapEditStylesDLG.this, text, _color);
					if (c != null)
						setColor(c);
				}
			});
		}

		public Color getColor() {
			return _color;
		}

		public void setColor(Color c) {
			_color = c;
			// A new icon is set so the button repaints with the new colour.
			setIcon(new javax.swing.Icon() {
				public void paintIcon(java.awt.Component comp, java.awt.Graphics g, int x, int y) {
					g.setColor(_color);
					g.fillRect(x, y, 12, 12);
					g.setColor(Color.gray);
					// drawRect covers width+1 pixels, so the 12-pixel square with its outline
					// spans 13, matching the icon size below.
					g.drawRect(x, y, 12, 12);
				}

				public int getIconWidth() {
					return 13;
				}

				public int getIconHeight() {
					return 13;
				}
			});
		}
	}
}

package nlk.netConfig;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import core.base.Module;
import core.util.I18N;

import edu.uwf.net.proxy.ProxyManager;

import nlk.util.CMapSettings;

/**
 * The proxy tab of the profile: a field for each proxy setting (HTTP, HTTPS and SOCKS hosts
 * and ports, hosts reached directly). A change is kept in the settings and applied at once.
 */
public class ProxyPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private Module _module;
	private CMapSettings _settings;

	public ProxyPanel(Module module, CMapSettings settings) {
		super(new GridBagLayout());
		_module = module;
		_settings = settings;
		I18N i18n = new I18N("nlk.netConfig.encodings.ProxyPanel");
		setBorder(BorderFactory.createTitledBorder(i18n.getString("title")));
		for (int i = 0; i < ProxyManager.KEYS.length; i++) {
			final String key = ProxyManager.KEYS[i];
			Object value = settings.get(key);
			// A missing setting shows as an empty field. The 20 is the field's width in columns.
			final JTextField fld = new JTextField(value == null ? "" : value.toString(), 20);
			fld.getDocument().addDocumentListener(new DocumentListener() {
				public void insertUpdate(DocumentEvent e) {
					// Every keystroke stores the whole text and applies the settings, so partly
					// typed hosts are applied as well.
					keep(key, fld.getText());
				}

				public void removeUpdate(DocumentEvent e) {
					keep(key, fld.getText());
				}

				public void changedUpdate(DocumentEvent e) {
					keep(key, fld.getText());
				}
			});
			GridBagConstraints c = new GridBagConstraints();
			// Row i holds the key's label, then its field in column 1, which takes all the extra
			// width.
			c.gridy = i;
			c.anchor = GridBagConstraints.EAST;
			c.insets = new Insets(3, 5, 3, 5);
			add(new JLabel(i18n.getString(key)), c);
			c.gridx = 1;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			add(fld, c);
		}
	}

	/** Keeps a proxy setting and applies the settings. */
	void keep(String key, String value) {
		// Text that is empty or only spaces stores null, so the setting reads as unset. Other text
		// is stored trimmed.
		_settings.put(key, value.trim().length() == 0 ? null : value.trim());
		// The settings are applied only when the module is a NetConfigMod with a proxy manager.
		// Otherwise they are only kept.
		ProxyManager pm = _module instanceof NetConfigMod ? ((NetConfigMod) _module).proxyManager() : null;
		if (pm != null)
			pm.apply();
	}
}

package nlk.base;

import static org.junit.Assert.*;

import java.util.Locale;

import org.junit.Test;

/** A new resource is in the user's locale, and the list the save dialog offers has it. */
public class LocaleListTest {
	@Test
	public void aNewResourceIsInTheUsersLocaleWhichTheListOffers() {
		// The default locale belongs to the whole JVM, so it is put back in finally, even on a
		// failed assertion.
		Locale was = Locale.getDefault();
		try {
			for (Locale l : new Locale[] { Locale.UK, Locale.FRENCH }) {
				Locale.setDefault(l);
				assertEquals(l, new ResourceInfo("m", "", "", "", new MIMEType("x-cmap/x-storable")).getLocale());
				assertTrue(LocaleList.getLocaleList().contains(l));
			}
		} finally {
			Locale.setDefault(was);
		}
	}
}

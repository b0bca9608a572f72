/*
 * Feeds a fixed XML answer through the JDK SAX parser with AdInfoParser as the handler, then reads
 * back every field it collected: motion_id, sec and each ad's id and URLs.
 */
package jp.gardetia.adroute.util;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import jp.gardetia.adroute.entity.ImageAdEntity;

import org.junit.Test;
import org.xml.sax.InputSource;

public class AdInfoParserTest {

	@Test
	public void parserReadsEachField () throws Exception {
		// The click_url text has spaces around it and an escaped &amp;. The expected value shows
		// the parser trims the text, and SAX hands over the & already decoded.
		String xml = "<response><motion_id>4</motion_id><sec>20</sec><ads><ad><id>9</id>"
				+ "<resource_url>http://ads.example/img/9.png</resource_url>"
				+ "<click_url> http://ads.example/click.php?id=9&amp;k=x </click_url>"
				+ "<imp_url>http://imp.ads.example/imp.php?aid=9</imp_url></ad></ads></response>";
		AdInfoParser parser = AdInfoParser.newInstance();
		// The getters are read only after parse returns, because the handler fills them during
		// parsing.
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), parser);

		assertEquals(4, parser.getMotionId());
		assertEquals(20, parser.getSec());
		assertEquals(1, parser.getAds().size());
		ImageAdEntity ad = parser.getAds().get(0);
		assertEquals(9, ad.getAdId());
		assertEquals("http://ads.example/img/9.png", ad.getResourceUrl());
		assertEquals("http://ads.example/click.php?id=9&k=x", ad.getClickUrl());
		assertEquals("http://imp.ads.example/imp.php?aid=9", ad.getImpUrl());
	}
}

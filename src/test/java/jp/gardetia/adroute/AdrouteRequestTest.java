/*
 * Checks AdrouteRequest.getRequest against the ad server started by StubAdServer. Both tests build
 * the same request, and the fixed name order runs the unreachable case before any answer has been
 * received.
 */
package jp.gardetia.adroute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import jp.gardetia.adroute.entity.ImageAdEntity;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * AdrouteRequestはシングルトン: 届かない場合を先に確かめる(名前順)
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdrouteRequestTest {

	@Before
	public void setUp () throws Exception {
		StubAdServer.start();
	}

	@Test
	public void getRequestFailsWhenTheServerCannotBeReached () throws Exception {
		// Binding port 0 takes a free port, and closing it at once leaves that port with no
		// listener, so the proxy connection set next is refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		assertFalse(AdrouteRequest.getRequest(77, 160, false).isComplete());
	}

	@Test
	public void getRequestGivesTheAnswersAdsSecAndMotionId () {
		// setUp has pointed the proxy back at the stub server, which undoes the closed port of the
		// earlier test. The expected numbers are the mid 77 rows of stubs/ads.txt.
		AdrouteRequest request = AdrouteRequest.getRequest(77, 160, false);
		assertTrue(request.isComplete());
		assertEquals(3, request.getMotionId());
		assertEquals(1, request.getSec());
		assertEquals(2, request.getAds().size());
		ImageAdEntity ad = request.getAds().get(1);
		assertEquals(2, ad.getAdId());
		assertEquals("http://ads.example/img/small.png", ad.getResourceUrl());
	}
}

/*
 * Holds the ad-server base URLs. AdrouteRequest picks ACTUAL_DOMAIN or TEST_DOMAIN by the isTest
 * flag and appends the request path; the impression domains follow the same live and test split.
 */
package jp.gardetia.adroute.config;

public class AdrouteConst {
	/** ドメイン情報 */
	public static class AdrouteDomain {
		/** 実環境の広告ドメイン */
		public static final String ACTUAL_DOMAIN = "http://ads.example";
		/** テスト環境の広告ドメイン */
		public static final String TEST_DOMAIN = "http://test.ads.example";

		/** 実環境のインプレッションドメイン */
		public static final String ACTUAL_IMP_DOMAIN = "http://imp.ads.example";
		/** テスト環境のインプレッションドメイン */
		public static final String TEST_IMP_DOMAIN = "http://test.imp.ads.example";
	}
}

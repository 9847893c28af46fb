/*
 * Compile-time string constants for the app: API identifiers, old and current portal and
 * image-bucket hosts, store and policy links, and the keys of the app's tabs.
 */
package com.zalroria.arsenalfc.helpers

object Constants {

    // app settings
    const val API_APP_ID: String = "com.example.arsenalfc"
    const val API_TAG: String = "arsenal"
    const val API_REGION: String = "en"

    // app links
    const val BASE_URL_OLD: String = "http://oldportal.example"
    /**
     * Bucket values are bare host names with no scheme, unlike the URL constants around them.
     */
    const val BUCKET_IMAGE_OLD: String = "cdn.oldportal.example"
    const val BASE_URL: String = "http://portal.example"
    const val BUCKET_IMAGE: String = "cdn.portal.example"
    const val APP_WEB_URL: String = "http://portal.example/app/arsenalfc"

    const val PLAY_STORE_MOBILE_URL: String = "https://play.google.com/store/apps/details?id=com.example.arsenalfc"
    const val PRIVACY_POLICY_URL: String = "http://portal.example/policy"

    // app tabs
    const val TAB_CLUB_NEWS: String = API_TAG
    /**
     * TAB_CLUB_NEWS reuses API_TAG, so changing the tag also changes that tab key.
     */
    const val TAB_SETTINGS: String = "settings"
    const val TAB_NEWS: String = "football news"
    const val TAB_PREMIER_LEAGUE: String = "premier league"
    const val TAB_ENGLAND_NATIONAL_TEAM_NEWS: String = "england football team"
    const val TAB_TRANSFERS_NEWS: String = "transfers"

}

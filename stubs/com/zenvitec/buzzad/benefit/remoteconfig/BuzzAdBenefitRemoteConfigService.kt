// Stand-in for the benefit SDK's remote-config service: the calls complete at once and the BuzzBanner key
// pair is the one it was given, empty by default.
package com.zenvitec.buzzad.benefit.remoteconfig

import io.reactivex.Completable
import io.reactivex.Single

class BuzzAdBenefitRemoteConfigService(private val bannerAppKey: String = "", private val bannerSecret: String = "") {
    fun fetchRemoteConfigs(): Completable = Completable.complete()
    fun fetchBuzzBenefitWebThemeMode(): Completable = Completable.complete()
    fun fetchBuzzBenefitWebThemeColor(): Completable = Completable.complete()
    fun getBannerAppKeyToSecret(): Single<Pair<String, String>> = Single.just(bannerAppKey to bannerSecret)
}

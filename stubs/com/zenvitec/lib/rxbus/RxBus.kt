// Stand-in for the benefit SDK's event bus: events posted go to every current subscriber of their class.
package com.zenvitec.lib.rxbus

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

object RxBus {
    private val events = PublishSubject.create<Any>().toSerialized()

    fun <T : Any> register(eventClass: Class<T>): Observable<T> = events.ofType(eventClass)

    fun post(event: Any) = events.onNext(event)
}

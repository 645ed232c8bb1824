// Stand-in for Huawei's task API (com.huawei.hmf.tasks), which HMS location calls return. A task
// here is already complete with its result; success listeners are called with it at once.
package com.huawei.hmf.tasks

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T?)
}

class Task<T>(private val result: T?) {
    fun addOnSuccessListener(listener: OnSuccessListener<T>): Task<T> {
        listener.onSuccess(result)
        return this
    }
}

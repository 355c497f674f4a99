package com.rallavik.credix.ui.admin

import com.rallavik.credix.data.network.dto.LevelOutDto

class LevelAdminItemType(private val items: List<LevelOutDto>) : (Int) -> Any? {
    // Every row shares the default content type.
    override fun invoke(index: Int): Any? {
        // The lookup is kept so an out-of-range index still throws, as it does in the key and
        // content lambdas.
        items[index]
        return null
    }
}

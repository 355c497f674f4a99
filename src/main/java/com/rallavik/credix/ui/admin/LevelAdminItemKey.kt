/*
 * Turns a two-argument key function into a per-index key lambda that also passes in the level at
 * that index.
 */
package com.rallavik.credix.ui.admin

import com.rallavik.credix.data.network.dto.LevelOutDto

class LevelAdminItemKey(
    private val key: (Int, LevelOutDto?) -> Any,
    private val items: List<LevelOutDto>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}

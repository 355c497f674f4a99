package com.rallavik.credix.data

import com.rallavik.credix.data.local.TokenStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The session saved on the device outlives the store that saved it. */
@RunWith(RobolectricTestRunner::class)
class TokenStoreTest {

    @Test
    fun sessionIsKeptAcrossInstances() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        TokenStore(context).saveSession("acceso", "refresco", "vendedor", "vendedor")
        // A later save without an identifier (refresh, claim) keeps the stored one.
        TokenStore(context).saveSession("acceso2", "refresco", "vendedor")

        // A fresh instance over the same context must read what the earlier instances wrote.
        val otra = TokenStore(context)

        assertEquals("acceso2", otra.accessToken.first())
        assertEquals("refresco", otra.refreshToken.first())
        assertEquals("vendedor", otra.role.first())
        // The identifier from the first save survives the second save, which passed none.
        assertEquals("vendedor", otra.identifierOnce())
    }
}

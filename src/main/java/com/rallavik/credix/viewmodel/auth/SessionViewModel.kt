package com.rallavik.credix.viewmodel.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.rallavik.credix.data.local.HuellaTokenStore
import com.rallavik.credix.data.local.TokenStore
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Estado global de sesión, derivado del token de acceso y del rol guardados.
 */
class SessionViewModel(
  private val tokenStore: TokenStore,
  private val huellaStore: HuellaTokenStore,
) : ViewModel() {

  /**
   * Stays Loading until both stored values arrive, then follows every change to either. The
   * upstream is kept alive for 5 s after the last subscriber leaves, so a brief gap such as a
   * rotation does not restart it.
   */
  val state: StateFlow<SessionUiState> = combine(
    tokenStore.accessToken,
    tokenStore.role,
  ) { token, role ->
    when {
      // A blank token or a blank role both count as logged out, so LoggedIn always carries a
      // non-blank role.
      token.isNullOrBlank() -> SessionUiState.LoggedOut
      role.isNullOrBlank() -> SessionUiState.LoggedOut
      else -> SessionUiState.LoggedIn(role = role)
    }
  }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), SessionUiState.Loading)

  fun logout() {
    viewModelScope.launch {
      // Both clears run in order inside one coroutine. The fingerprint data goes first, so the
      // login screen never finds it active.
      // Borra también los datos guardados para el acceso por huella.
      huellaStore.borrarTodo()
      // Once the token is cleared, the state switches to LoggedOut on its own.
      tokenStore.clear()
    }
  }

  class Factory(
    private val tokenStore: TokenStore,
    private val huellaStore: HuellaTokenStore,
  ) : ViewModelProvider.Factory {
    /**
     * The cast is unchecked: any requested modelClass gets a SessionViewModel.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
      SessionViewModel(tokenStore, huellaStore) as T
  }
}
